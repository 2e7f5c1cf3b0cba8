/*
 * Opens the home screen with a pop-up answer that has not been shown yet. Checks that the prize
 * dialog appears, closes on a tap on its content and starts the answer's schema.
 */
package com.lanmera.championship.util;

import android.app.Dialog;

import com.lanmera.app.Screens;
import com.lanmera.app.TestApp;
import com.lanmera.home.HomeTestSupport;
import com.lanmera.migo.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class PrizeDialogManagerTest {

    private TestApp.Backend backend;

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    @Test
    public void homeShowsThePrizePopUpAndATapOpensItsPage() throws Exception {
        backend = TestApp.startBackend();
        HomeTestSupport.signIn("{\"id\":7,\"nickname\":\"Asha\"}");
        // Home's main data is answered so the home screen can load.
        backend.reply("/intl/home/maindata", HomeTestSupport.mainData(HomeTestSupport.GAME_LUDO, "", ""));
        backend.reply("/migo/championships/popUp", "{\"code\":200,\"data\":{\"isShown\":false,"
                + "\"background\":\"http://127.0.0.1:9/prize.png\",\"schema\":\"xgame://migo.com/rank/all?id=5\"}}");
        HomeTestSupport.openHome();

        // Another dialog may be the latest one first, so the test waits until it is a PrizeDialog.
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog() instanceof PrizeDialog);
        Dialog prize = ShadowDialog.getLatestDialog();
        prize.findViewById(R.id.content).performClick();
        assertFalse(prize.isShowing());
        // The schema is started as given, query included.
        assertEquals("xgame://migo.com/rank/all?id=5", Screens.nextStarted().getDataString());
    }
}
