/*
 * Opens a chat with friend 8 (Bo) after storing 21 of his messages, one minute apart. It checks
 * the header, the newest page of history, loading the older page by a pull, and the time tip
 * before a late message. Last it checks that typed text reaches the peer client and shows as a new
 * row.
 */
package com.lanmera.message.chat.view;

import android.support.v4.widget.SwipeRefreshLayout;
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

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

import static com.lanmera.message.MessageTestSupport.shownTexts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    private TestApp.Backend backend;

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    @Test
    public void showsTheFriendAndThePagedHistoryAndCarriesTextBothWays() throws Exception {
        backend = TestApp.startBackend();
        MessageTestSupport.signIn(backend, MessageTestSupport.user("8", "Bo", 3));
        Peer bo = new Peer("8");
        for (int i = 1; i <= 21; i++) {
            // m1 is stored 29 minutes ago and m21 9 minutes ago, one minute apart, so no time tip
            // falls between them.
            MessageTestSupport.stored("8", "m" + i, (30 - i) * 60);
        }
        backend.reply("/user/detail", MessageTestSupport.user("8", "Bo", 3));

        ChatActivity chat = Screens.open("xgame://migo.com/chat?otherId=8", ChatActivity.class);
        RecyclerView list = (RecyclerView) chat.findViewById(R.id.message_list);
        TextView name = (TextView) chat.findViewById(R.id.nick_name_text_view);
        // The first page holds the 20 newest messages, m2 to m21, at positions 1 to 20 after one
        // leading row, so 21 items in all.
        TestApp.waitFor(() -> "Bo".equals(name.getText().toString()) && list.getAdapter().getItemCount() == 21);
        assertEquals(View.GONE, chat.findViewById(R.id.add_layout).getVisibility());
        assertEquals(R.drawable.online_state, shadowOf(((ImageView) chat.findViewById(R.id.img_chat_user_online_state))
                .getDrawable()).getCreatedFromResId());
        assertEquals("m2", shownTexts(list, 1));
        assertEquals("m21", shownTexts(list, 20));

        // pulling down loads the older page above the shown one
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(
                chat.findViewById(R.id.swipe_refresh_layout), "mListener").onRefresh();
        TestApp.waitFor(() -> list.getAdapter().getItemCount() == 22);
        // Only m1 was older, so the list grows by one and m1 takes position 1.
        assertEquals("m1", shownTexts(list, 1));

        // a time tip goes before a message that comes more than three minutes after the last one
        bo.say("again");
        // "again" comes 9 minutes after m21, so a tip row and the message are both added: 22 + 2 =
        // 24.
        TestApp.waitFor(() -> list.getAdapter().getItemCount() == 24);
        assertEquals("again", shownTexts(list, 23));

        EditText input = (EditText) chat.findViewById(R.id.chat_edit_text);
        input.setText("hello");
        chat.findViewById(R.id.send_content_view).performClick();
        assertEquals("", input.getText().toString());
        // The input is cleared as soon as send is clicked; the wait is for Bo's client to receive
        // the text.
        TestApp.waitFor(() -> bo.received().equals(Collections.singletonList("hello")));
        // "hello" follows "again" by well under three minutes, so it adds one row and no tip.
        assertEquals(25, list.getAdapter().getItemCount());
        assertEquals("hello", shownTexts(list, 24));
    }
}
