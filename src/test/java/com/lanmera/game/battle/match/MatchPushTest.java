/*
 * A match_success pass-through message from ImMessageDispatcher completes matching before the poll
 * answers. The push fills in the peer name and BattleSession at once, including the opponent's
 * friend flag. The poll already in flight returns the same match 3 seconds later. The test waits
 * past that and checks that exactly one poll and one /match/battle request were made, so the late
 * answer neither restarts polling nor enters the battle a second time.
 */
package com.lanmera.game.battle.match;

import android.os.Looper;
import android.widget.TextView;

import com.lanmera.app.Screens;
import com.lanmera.app.TestApp;
import com.lanmera.game.BattleTestSupport;
import com.lanmera.game.session.BattleSession;
import com.lanmera.message.dispatch.ImMessageDispatcher;
import com.lanmera.migo.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MatchPushTest {

    private TestApp.Backend backend;

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    @Test
    public void aPushedMatchEndsPollingFillsTheSessionAndEntersTheBattleOnce() throws Exception {
        backend = TestApp.startBackend();
        BattleTestSupport.signIn();
        BattleTestSupport.listGame(backend, 5, 1, 1);
        backend.reply("/v1/servers", BattleTestSupport.SERVERS);
        // the poll in flight when the push comes answers the same match a moment later
        backend.reply("/match/match", new MockResponse().setBody(BattleTestSupport.MATCHED)
                .setHeadersDelay(3, TimeUnit.SECONDS));
        final MatchActivity match = Screens.open("xgame://migo.com/battle/match?gameId=5&scene=2", MatchActivity.class);
        // Blocks until the first poll reaches the backend, so it is still in flight when the push
        // arrives.
        backend.take("/match/match");

        // The push content is MATCHED's data object, sent as a JSON string.
        String result = new JSONObject(BattleTestSupport.MATCHED).getJSONObject("data").toString();
        ImMessageDispatcher.getInstance().sendPassThroughMessage(
                new JSONObject().put("type", "match_success").put("content", result).toString());
        // Drains the main looper so the dispatched message is handled before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Bo", ((TextView) match.findViewById(R.id.match_peer_name)).getText().toString());
        assertEquals("r9", BattleSession.getInstance().getRoomId());
        assertEquals(42, BattleSession.getInstance().getOpponent().getUserId());
        assertEquals(true, BattleSession.getInstance().getOpponent().isFriend());

        // A real sleep lets the poll's 3-second delayed reply arrive, then looper time lets the
        // app react to it.
        Thread.sleep(3500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        backend.take("/match/battle");
        // A further wait and idle give any duplicate battle request or new poll the chance to show
        // up in the counts.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, backend.count("/match/match"));
        assertEquals(1, backend.count("/match/battle"));
    }
}
