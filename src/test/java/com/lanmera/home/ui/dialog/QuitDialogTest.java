/*
 * Drives the home screen under Robolectric to check the back key. With the side menu open, back
 * only closes it and no dialog appears. With the menu closed, back shows the quit dialog. The back
 * helper resets the recorded dialogs before each press, so getLatestDialog reports only a dialog
 * that press opened. Cancel and close dismiss the dialog and leave the screen running. Quit
 * dismisses it, finishes the screen and starts an exit route, whose home screen finishes itself as
 * soon as it is created.
 */
package com.lanmera.home.ui.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.lanmera.app.Screens;
import com.lanmera.app.TestApp;
import com.lanmera.home.HomeTestSupport;
import com.lanmera.home.ui.act.HomeActivity;
import com.lanmera.migo.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class QuitDialogTest {

    /**
     * Started in the test body rather than in a setup method, and closed by tearDown after each
     * test.
     */
    private TestApp.Backend backend;

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    /**
     * Presses back on the home screen and returns the quit dialog it shows.
     */
    private static Dialog back(HomeActivity home) {
        // Without the reset, a dialog from an earlier press would still count as the latest, and
        // the checks below could inspect the wrong dialog.
        ShadowDialog.reset();
        home.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Both the type and the visibility must hold, so a dialog of another kind, or one already
        // dismissed, fails here.
        assertTrue(dialog instanceof QuitDialog && dialog.isShowing());
        return dialog;
    }

    @Test
    public void backClosesTheMenuThenAsksAndQuitFinishesTheApp() throws Exception {
        backend = TestApp.startBackend();
        HomeTestSupport.signIn("{\"id\":7,\"nickname\":\"Asha\"}");
        HomeActivity home = HomeTestSupport.openHome();
        DrawerLayout drawer = home.findViewById(R.id.wrapper_layout);
        View menu = home.findViewById(R.id.root_view);

        // Clicking the avatar is what opens the drawer menu, as the next assertion requires.
        home.findViewById(R.id.iv_avatar).performClick();
        assertTrue(drawer.isDrawerOpen(menu));
        // Reset first, so that a null latest dialog proves this back press opened none and only
        // closed the menu.
        ShadowDialog.reset();
        home.onBackPressed();
        assertFalse(drawer.isDrawerOpen(menu));
        assertNull(ShadowDialog.getLatestDialog());

        // The menu is closed now, so this press must ask to quit.
        Dialog quit = back(home);
        quit.findViewById(R.id.txt_cancel).performClick();
        assertFalse(quit.isShowing());
        quit = back(home);
        quit.findViewById(R.id.iv_close).performClick();
        assertFalse(quit.isShowing());
        // Neither cancel nor close may finish the screen; only the quit button does.
        assertFalse(home.isFinishing());

        quit = back(home);
        quit.findViewById(R.id.txt_quit).performClick();
        assertFalse(quit.isShowing());
        assertTrue(home.isFinishing());
        // the exit route finishes a home screen that it starts at once (the system then destroys it)
        Intent exit = Screens.nextStarted();
        assertEquals("xgame://migo.com/home#exit", exit.getDataString());
        ActivityController<HomeActivity> exiting = Robolectric.buildActivity(HomeActivity.class, exit).create();
        assertTrue(exiting.get().isFinishing());
        // Destroying the controller runs the rest of the lifecycle for the screen built from the
        // exit intent.
        exiting.destroy();
    }
}
