/*
 * Opens the home screen several times in one run against one mock backend and counts pop-up
 * requests. An answer saying the pop-up was shown already, or a failed request, shows nothing and
 * leaves home asking again next time. A pop-up that does show closes with its home screen and
 * stops any later asking.
 */
package com.lanmera.championship.util;

import android.app.Dialog;
import android.os.Looper;

import com.lanmera.app.TestApp;
import com.lanmera.home.HomeTestSupport;
import com.lanmera.home.ui.act.HomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import okhttp3.mockwebserver.MockResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PrizePopUpRulesTest {

    private TestApp.Backend backend;

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    /**
     * Opens a home screen whose games load, and returns it once it has asked for the pop-up.
     */
    private ActivityController<HomeActivity> home() throws Exception {
        backend.reply("/intl/home/maindata", HomeTestSupport.mainData(HomeTestSupport.GAME_LUDO, "", ""));
        // Reset so the latest dialog belongs to this opening only.
        ShadowDialog.reset();
        ActivityController<HomeActivity> home = HomeTestSupport.homeController();
        // Returns once row 1 of the home list exists, after the main data has loaded.
        TestApp.waitFor(() -> HomeTestSupport.row(home.get(), 1) != null);
        return home;
    }

    /**
     * Waits until the path has had this many requests, gives the answer 300 ms to arrive, then
     * runs the main looper so its callbacks have acted.
     */
    private void waitForAnswer(String path, int requests) throws Exception {
        TestApp.waitFor(() -> backend.count(path) == requests);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void asksAgainUntilThePopUpIsShownOnceAndClosesItWithTheHomeScreen() throws Exception {
        backend = TestApp.startBackend();
        HomeTestSupport.signIn("{\"id\":7,\"nickname\":\"Asha\"}");
        String popUp = "/migo/championships/popUp";

        // shown already (says the server), then a failed request: no pop-up, asked again each time
        backend.reply(popUp, "{\"code\":200,\"data\":{\"isShown\":true}}");
        home();
        waitForAnswer(popUp, 1);
        backend.reply(popUp, new MockResponse().setResponseCode(500));
        home();
        waitForAnswer(popUp, 2);
        // Neither answer opened a prize dialog, and the second opening still asked.
        assertFalse(ShadowDialog.getLatestDialog() instanceof PrizeDialog);

        backend.reply(popUp, "{\"code\":200,\"data\":{\"isShown\":false,\"background\":\"http://127.0.0.1:9/p.png\","
                + "\"schema\":\"xgame://migo.com/rank/all\"}}");
        ActivityController<HomeActivity> showing = home();
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog() instanceof PrizeDialog);
        Dialog prize = ShadowDialog.getLatestDialog();
        assertTrue(prize.isShowing());
        // Destroying the home screen that shows the pop-up closes it.
        showing.pause().stop().destroy();
        assertFalse(prize.isShowing());

        // shown once in this run: no more asking
        home();
        Thread.sleep(500);
        // The fourth opening sends no request, so the count stays at 3 after half a second.
        assertEquals(3, backend.count(popUp));
    }
}
