/*
 * Robolectric test of the invite flow on the chat screen. A refused invitation request shows the
 * common error toast and leaves the user free to invite again. A successful one shows the waiting
 * panel with its cancel button and a countdown. When the server peer pushes
 * "game_invitation_success" for the same session, the chat starts the battle activity, fills the
 * BattleSession singleton with the game, room and opponent, and finishes itself.
 */
package com.lanmera.message.chat.view;

import android.content.Intent;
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
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.MockResponse;

import static com.lanmera.message.MessageTestSupport.invitation;
import static com.lanmera.message.MessageTestSupport.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ChatInviteTest {

    private TestApp.Backend backend;

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    @Test
    public void invitesToThePickedGameCountsDownAndStartsItOnceAccepted() throws Exception {
        backend = TestApp.startBackend();
        MessageTestSupport.signIn(backend, MessageTestSupport.user("8", "Bo", 3));
        MessageTestSupport.games(backend);
        backend.reply("/user/detail", MessageTestSupport.user("8", "Bo", 3));
        ChatActivity chat = Screens.open("xgame://migo.com/chat?otherId=8", ChatActivity.class);
        View picker = chat.findViewById(R.id.game_picker_view);
        TestApp.waitFor(() -> MessageTestSupport.shownTexts(picker).contains("Darts")
                && "Bo".equals(((TextView) chat.findViewById(R.id.nick_name_text_view)).getText().toString()));

        // a refused request tells so and lets the user invite again
        backend.reply("/message/invitation", new MockResponse().setResponseCode(500));
        chat.findViewById(R.id.invite_game_text_view).performClick();
        // Taking the request blocks until it reaches the backend, so the toast check follows the
        // real failure.
        backend.take("/message/invitation");
        TestApp.waitFor(() -> chat.getString(R.string.chat_hint_error_common).equals(ShadowToast.getTextOfLatestToast()));

        // the server made the invitation a second and a half ago
        long now = System.currentTimeMillis() - 1500;
        backend.reply("/message/invitation", "{\"code\":200,\"data\":" + record("s1", 7, 4, now) + "}");
        chat.findViewById(R.id.invite_game_text_view).performClick();
        // The second request posts the game id, the other user's id and the friend flag as a form
        // body.
        assertEquals("gameId=3&otherUserId=8&isFriend=true", backend.take("/message/invitation").getBody().readUtf8());
        View inviting = chat.findViewById(R.id.game_inviting_layout);
        TestApp.waitFor(() -> inviting.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.cancel_inviting_game_text_view).getVisibility());
        // Accept/decline controls are only for received invitations, so they stay gone for one the
        // user sent.
        assertEquals(View.GONE, chat.findViewById(R.id.accept_or_decline_game_layout).getVisibility());
        TextView countDown = (TextView) chat.findViewById(R.id.count_down_text_view);
        // Against a 30 s window, an invitation 1.5 s old leaves at most 28 whole seconds. The
        // lower bound of 20 gives slack for a slow run.
        int secondsLeft = Integer.parseInt(countDown.getText().toString());
        assertTrue(secondsLeft + " s left", secondsLeft <= 28 && secondsLeft >= 20);

        // The success push carries the same session s1 and timestamp as the invitation reply.
        new Peer("1000").push(invitation("game_invitation_success", record("s1", 7, 6, now)));
        // A one-element array lets the lambda store the started intent, since a lambda cannot
        // assign a local variable.
        Intent[] game = new Intent[1];
        TestApp.waitFor(() -> (game[0] = Screens.nextStarted()) != null);
        assertEquals("com.lanmera.game.battle.game.BattlePortraitModeActivity", game[0].getComponent().getClassName());
        BattleSession session = BattleSession.getInstance();
        assertEquals("Darts", session.getGameName());
        // The game URL comes from the game list served by the backend's loopback address.
        assertEquals("http://127.0.0.1/darts", session.getGameUrl());
        assertEquals("room-s1", session.getRoomId());
        assertEquals("Bo", session.getOpponent().getName());
        // The chat finishes itself once the game screen has been started.
        assertTrue(chat.isFinishing());
    }
}
