/*
 * Covers two ways a match ends without a battle. In the first round, a back press finishes the
 * screen and sends /match/cancel with the gameId, and no toast appears. In the second, no opponent
 * within 20 seconds finishes the screen with the match_fail toast and a cancel request. Each round
 * opens the route through Router and builds the started intent with Robolectric, so the test holds
 * a controller it can take through the lifecycle.
 */
package com.lanmera.game.battle.match;

import android.os.Looper;

import com.lanmera.app.Screens;
import com.lanmera.app.TestApp;
import com.lanmera.game.BattleTestSupport;
import com.lanmera.migo.R;
import com.lanmera.router.core.Router;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MatchFailureTest {

    private TestApp.Backend backend;

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    /**
     * Router records the started intent in Screens; building it with an ActivityController lets
     * the test drive pause, stop and destroy.
     */
    private ActivityController<MatchActivity> openMatch() {
        Router.open("xgame://migo.com/battle/match?gameId=5&scene=2");
        return Robolectric.buildActivity(MatchActivity.class, Screens.nextStarted()).setup();
    }

    @Test
    public void backCancelsTheMatchAndNoOpponentInTwentySecondsSaysSo() throws Exception {
        backend = TestApp.startBackend();
        BattleTestSupport.signIn();
        BattleTestSupport.listGame(backend, 5, 1, 1);
        backend.reply("/v1/servers", BattleTestSupport.SERVERS);
        // One servers reply is queued for each of the two match screens.
        backend.reply("/v1/servers", BattleTestSupport.SERVERS);

        ActivityController<MatchActivity> first = openMatch();
        // Waits until the first poll has reached the backend, so the cancel follows a running
        // match.
        backend.take("/match/match");
        first.get().onBackPressed();
        assertTrue(first.get().isFinishing());
        assertEquals("5", backend.take("/match/cancel").getRequestUrl().queryParameter("gameId"));
        // Destroys the first screen so the next assertion also covers anything raised during
        // teardown.
        first.pause().stop().destroy();
        assertNull(ShadowToast.getLatestToast());

        final MatchActivity second = openMatch().get();
        backend.take("/match/match");
        // 21 seconds passes the 20-second limit; finishing may happen on another thread, hence
        // waitFor.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        TestApp.waitFor(second::isFinishing);
        assertEquals(second.getString(R.string.match_fail), ShadowToast.getTextOfLatestToast());
        backend.take("/match/cancel");
    }
}
