/*
 * Robolectric test of the chat screen's game-invitation panel, covering an invitation the user
 * sends and then cancels, and an invitation from the other user that runs out unanswered. It
 * starts a mock backend, signs in with Bo (id 8) and queues replies for the calls the chat makes,
 * then opens the chat through its deep link. Both halves check the same things: what reaches the
 * backend, the visibility of the inviting layout, and the notice row appended to the message list.
 */
package com.lanmera.message.chat.view;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lanmera.app.Screens;
import com.lanmera.app.TestApp;
import com.lanmera.message.MessageTestSupport;
import com.lanmera.message.MessageTestSupport.Peer;
import com.lanmera.migo.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static com.lanmera.message.MessageTestSupport.invitation;
import static com.lanmera.message.MessageTestSupport.record;
import static com.lanmera.message.MessageTestSupport.shownTexts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatInviteCancelTest {

    private TestApp.Backend backend;

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    @Test
    public void cancelsOwnInvitationAndExpiresAnUnansweredOneAfterThirtySeconds() throws Exception {
        backend = TestApp.startBackend();
        MessageTestSupport.signIn(backend, MessageTestSupport.user("8", "Bo", 3));
        MessageTestSupport.games(backend);
        backend.reply("/user/detail", MessageTestSupport.user("8", "Bo", 3));
        ChatActivity chat = Screens.open("xgame://migo.com/chat?otherId=8", ChatActivity.class);
        RecyclerView list = (RecyclerView) chat.findViewById(R.id.message_list);
        View inviting = chat.findViewById(R.id.game_inviting_layout);
        View picker = chat.findViewById(R.id.game_picker_view);
        // Waiting for both the picker's "Darts" entry and Bo's nickname means the game list and
        // user detail replies have been used before the invite button is clicked.
        TestApp.waitFor(() -> MessageTestSupport.shownTexts(picker).contains("Darts")
                && "Bo".equals(((TextView) chat.findViewById(R.id.nick_name_text_view)).getText().toString()));

        // The reply must be queued before the click. Its session id s1 is what the cancel request
        // has to carry later.
        backend.reply("/message/invitation", "{\"code\":200,\"data\":" + record("s1", 7, 4, System.currentTimeMillis()) + "}");
        chat.findViewById(R.id.invite_game_text_view).performClick();
        TestApp.waitFor(() -> inviting.getVisibility() == View.VISIBLE);
        chat.findViewById(R.id.cancel_inviting_game_text_view).performClick();
        // The cancel request is posted as a form body with the session id from the invitation
        // reply and the other user's id 8.
        assertEquals("gameId=3&sessionId=s1&otherUserId=8", backend.take("/message/cancel").getBody().readUtf8());
        assertEquals(View.INVISIBLE, inviting.getVisibility());
        // Row 1 of the list holds the cancel notice. The assertion compares the row's shown text.
        assertEquals("You cancelled the invitation", shownTexts(list, 1));

        // Bo's invitation was made 27 s ago: it expires unanswered within a few seconds
        new Peer("1000").push(invitation("game_invitation", record("s2", 8, 4, System.currentTimeMillis() - 27000)));
        // The push comes through the server peer "1000", and the same inviting panel becomes
        // visible for the incoming invitation.
        TestApp.waitFor(() -> inviting.getVisibility() == View.VISIBLE);
        // The invitation is 27 s old, so 30000 − 27000 = 3000 ms remain. Each poll advances the
        // main looper by 100 ms of fake time, so about 30 polls run out the window without real
        // waiting.
        TestApp.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return inviting.getVisibility() == View.INVISIBLE;
        });
        assertEquals("The invitation from Bo has expired", shownTexts(list, 2));
        // Expiry posts no reject request to the backend.
        assertEquals(0, backend.count("/message/reject"));
    }
}
