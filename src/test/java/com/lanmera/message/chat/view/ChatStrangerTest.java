/*
 * Robolectric test of the chat screen with users who are not friends. For a stranger (relative 0)
 * the add button sends one request, then reads "Request sent" and ignores further clicks. The more
 * menu opens a RemoveOrReportDialog. After a blacklist notice, a sent message stays in the list
 * marked failed, with a refusal notice under it. A user with relative 2 is offered "Accept" and
 * shows the offline icon. A failed add request leaves the button ready to send again.
 */
package com.lanmera.message.chat.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmera.app.Screens;
import com.lanmera.app.TestApp;
import com.lanmera.message.MessageTestSupport;
import com.lanmera.message.MessageTestSupport.Peer;
import com.lanmera.migo.R;
import com.lanmera.util.dialog.RemoveOrReportDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import okhttp3.mockwebserver.MockResponse;

import static com.lanmera.message.MessageTestSupport.shownTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatStrangerTest {

    private TestApp.Backend backend;

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    /**
     * Three identical detail replies are queued, so up to three detail requests made while the
     * chat opens get the same answer. The method returns only after the nickname shows, meaning
     * the detail has been applied.
     */
    private ChatActivity openChat(String id, String nickname, int relative) throws Exception {
        for (int i = 0; i < 3; i++) {
            backend.reply("/user/detail", MessageTestSupport.user(id, nickname, relative));
        }
        ChatActivity chat = Screens.open("xgame://migo.com/chat?otherId=" + id, ChatActivity.class);
        TestApp.waitFor(() -> nickname.equals(((TextView) chat.findViewById(R.id.nick_name_text_view)).getText().toString()));
        return chat;
    }

    @Test
    public void offersAddOrAcceptToStrangersTheMoreMenuAndRefusesToSendWhenBlocked() throws Exception {
        backend = TestApp.startBackend();
        MessageTestSupport.signIn(backend);
        Peer ed = new Peer("10");

        ChatActivity chat = openChat("10", "Ed", 0);
        TextView add = (TextView) chat.findViewById(R.id.add_friend_text_view);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.add_layout).getVisibility());
        assertEquals("Add friend", add.getText().toString());
        // The reply status 1 turns the button into "Request sent".
        backend.reply("/friend/add", "{\"userId\":7,\"friendId\":10,\"status\":1}");
        add.performClick();
        // The add request goes as a query carrying the stranger's id and source 2.
        assertEquals("/friend/add?accountId=10&source=2", backend.take("/friend/add").getPath());
        TestApp.waitFor(() -> "Request sent".equals(add.getText().toString()));
        add.performClick();
        // The count stays at 1, so a click after "Request sent" sends nothing.
        assertEquals(1, backend.count("/friend/add"));

        chat.findViewById(R.id.txt_chat_menu).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof RemoveOrReportDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        // Ed puts this user on his blacklist: a message to him is kept here, marked failed
        new Peer("1000").push("{\"type\":\"blacklist_add_notice\",\"reqUserId\":\"10\"}");
        TestApp.waitFor(() -> com.lanmera.friends.FriendManager.getInstance().isBlocked("10"));
        RecyclerView list = (RecyclerView) chat.findViewById(R.id.message_list);
        ((EditText) chat.findViewById(R.id.chat_edit_text)).setText("hey");
        chat.findViewById(R.id.send_content_view).performClick();
        // Three items: row 1 is the sent "hey" and row 2 the refusal notice.
        TestApp.waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals(View.VISIBLE, list.getLayoutManager().findViewByPosition(1).findViewById(R.id.send_failure_view)
                .getVisibility());
        assertEquals(chat.getString(R.string.message_send_but_refuse), shownTexts(list, 2));
        // Ed's peer got nothing, so the message was kept locally and never delivered.
        assertTrue(ed.received().isEmpty());

        ChatActivity other = openChat("11", "Fay", 2);
        TextView accept = (TextView) other.findViewById(R.id.add_friend_text_view);
        assertEquals("Accept", accept.getText().toString());
        assertEquals(R.drawable.unonline_state, shadowOf(((ImageView) other.findViewById(R.id.img_chat_user_online_state))
                .getDrawable()).getCreatedFromResId());
        // Status 3 in the accept reply is what removes the add layout.
        backend.reply("/friend/accept", "{\"userId\":7,\"friendId\":11,\"status\":3,\"updateTime\":1000}");
        accept.performClick();
        assertEquals("/friend/accept?accountId=11", backend.take("/friend/accept").getPath());
        TestApp.waitFor(() -> other.findViewById(R.id.add_layout).getVisibility() == View.GONE);

        // a request that fails without an answer leaves the button offering to add, and it asks again
        TextView retry = (TextView) openChat("12", "Gus", 0).findViewById(R.id.add_friend_text_view);
        // A 500 reply with no usable body makes this add request fail.
        backend.reply("/friend/add", new MockResponse().setResponseCode(500));
        retry.performClick();
        backend.take("/friend/add");
        // Waiting for the answers lets the failure reach the screen before the button text is
        // read.
        TestApp.waitForAnswers();
        assertEquals("Add friend", retry.getText().toString());
        retry.performClick();
        // The second click sends a full new request for Gus's id 12.
        assertEquals("/friend/add?accountId=12&source=2", backend.take("/friend/add").getPath());
    }
}
