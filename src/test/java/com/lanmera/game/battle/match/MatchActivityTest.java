/*
 * The match screen polls /match/match until a reply carries a match. The first queued reply,
 * status 0, keeps the screen on "matching". The second, MATCHED, fills in both players' names and
 * gives BattleSession the room, the voice room and the opponent. Only after 2 more seconds of
 * looper time does the screen hide its content view and report the battle through /match/battle.
 */
package com.lanmera.game.battle.match;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lanmera.app.Screens;
import com.lanmera.app.TestApp;
import com.lanmera.game.BattleTestSupport;
import com.lanmera.game.session.BattleSession;
import com.lanmera.migo.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MatchActivityTest {

    private TestApp.Backend backend;

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    @Test
    public void pollsUntilMatchedShowsBothPlayersThenTheBattleAndTellsTheServer() throws Exception {
        backend = TestApp.startBackend();
        BattleTestSupport.signIn();
        BattleTestSupport.listGame(backend, 5, 1, 1);
        backend.reply("/v1/servers", BattleTestSupport.SERVERS);
        // Replies are served in queue order; status 0 means no match yet, which forces a second
        // poll.
        backend.reply("/match/match", "{\"code\":200,\"data\":{\"status\":0}}");
        backend.reply("/match/match", BattleTestSupport.MATCHED);

        final MatchActivity match = Screens.open("xgame://migo.com/battle/match?gameId=5&scene=2", MatchActivity.class);
        final TextView status = match.findViewById(R.id.match_status);
        assertEquals(match.getString(R.string.match_status_matching), status.getText().toString());
        assertEquals("Asha", ((TextView) match.findViewById(R.id.match_self_name)).getText().toString());
        assertEquals("Blocks", ((TextView) match.findViewById(R.id.game_name)).getText().toString());

        // Polling runs off the main thread, so the test waits on the status text instead of idling
        // the looper.
        TestApp.waitFor(() -> match.getString(R.string.match_status_matched).equals(status.getText().toString()));
        // Two polls, one for each queued reply.
        assertEquals(2, backend.count("/match/match"));
        RecordedRequest poll = backend.take("/match/match");
        assertEquals("5", poll.getRequestUrl().queryParameter("gameId"));
        assertEquals("Bo", ((TextView) match.findViewById(R.id.match_peer_name)).getText().toString());
        BattleSession session = BattleSession.getInstance();
        assertEquals("r9", session.getRoomId());
        // Voice room id 77 and opponent 42 come from the MATCHED reply.
        assertEquals(77, session.getLianMaiRoomId());
        assertEquals(42, session.getOpponent().getUserId());
        assertEquals(View.VISIBLE, match.findViewById(R.id.content).getVisibility());
        // No battle request has been sent yet at the moment of matching.
        assertEquals(0, backend.count("/match/battle"));

        // Two seconds of looper time move the screen from the match display into the battle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, match.findViewById(R.id.content).getVisibility());
        assertEquals("5", backend.take("/match/battle").getRequestUrl().queryParameter("gameId"));
    }
}
