/*
 * Drives two game invitations from Bo in an open chat with him. Each invitation arrives as a
 * server notice that a peer client with id 1000 pushes. The first is declined, and the test checks
 * the reject request's form body, the hidden bar and the reworded chat row. The second is
 * accepted, which posts to the success endpoint and starts the portrait battle screen in the
 * invitation's room. The order matters: the games reply must be set before the chat opens, and the
 * success reply before the accept click.
 */
package com.lanmera.message.chat.view;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lanmera.app.Screens;
import com.lanmera.app.TestApp;
import com.lanmera.game.session.BattleSession;
import com.lanmera.message.MessageTestSupport;
import com.lanmera.message.MessageTestSupport.Peer;
import com.lanmera.migo.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.lanmera.message.MessageTestSupport.invitation;
import static com.lanmera.message.MessageTestSupport.record;
import static com.lanmera.message.MessageTestSupport.shownTexts;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ChatInvitationAnswerTest {

    private TestApp.Backend backend;

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    @Test
    public void declinesOneInvitationAndAcceptsTheNextWhichStartsTheGame() throws Exception {
        backend = TestApp.startBackend();
        MessageTestSupport.signIn(backend, MessageTestSupport.user("8", "Bo", 3));
        // Answers the home data with the Darts game (id 3), which the invitation's gameId refers
        // to.
        MessageTestSupport.games(backend);
        backend.reply("/user/detail", MessageTestSupport.user("8", "Bo", 3));
        ChatActivity chat = Screens.open("xgame://migo.com/chat?otherId=8", ChatActivity.class);
        RecyclerView list = (RecyclerView) chat.findViewById(R.id.message_list);
        View inviting = chat.findViewById(R.id.game_inviting_layout);
        TestApp.waitFor(() -> "Bo".equals(((TextView) chat.findViewById(R.id.nick_name_text_view)).getText().toString()));
        Peer server = new Peer("1000");

        // Record s1 has Bo (8) as the inviter, status 4 and a creation time one second ago.
        server.push(invitation("game_invitation", record("s1", 8, 4, System.currentTimeMillis() - 1000)));
        TestApp.waitFor(() -> inviting.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.accept_or_decline_game_layout).getVisibility());
        // User 7 did not send the invitation, so the bar offers accept and decline and hides
        // cancel.
        assertEquals(View.GONE, chat.findViewById(R.id.cancel_inviting_game_text_view).getVisibility());
        assertEquals("Bo invites you to play Darts", shownTexts(list, 1));
        chat.findViewById(R.id.decline_inviting_game_text_view).performClick();
        // The reject is posted form-encoded with the game, session and other user.
        assertEquals("gameId=3&sessionId=s1&otherUserId=8", backend.take("/message/reject").getBody().readUtf8());
        // After a decline the bar becomes INVISIBLE and not GONE.
        assertEquals(View.INVISIBLE, inviting.getVisibility());
        assertEquals("You declined the invitation from Bo", shownTexts(list, 1));

        server.push(invitation("game_invitation", record("s2", 8, 4, System.currentTimeMillis() - 1000)));
        TestApp.waitFor(() -> inviting.getVisibility() == View.VISIBLE);
        // Registered before the click, so the success post gets its empty answer when it is sent.
        backend.reply("/message/success", "");
        chat.findViewById(R.id.accept_inviting_game_text_view).performClick();
        assertEquals("gameId=3&sessionId=s2&otherUserId=8", backend.take("/message/success").getBody().readUtf8());
        // A one-slot array, so the lambda can store the intent it polls for.
        Intent[] game = new Intent[1];
        TestApp.waitFor(() -> (game[0] = Screens.nextStarted()) != null);
        assertEquals("com.lanmera.game.battle.game.BattlePortraitModeActivity", game[0].getComponent().getClassName());
        // The battle session takes its room id from the record, room- followed by the session id.
        assertEquals("room-s2", BattleSession.getInstance().getRoomId());
    }
}
