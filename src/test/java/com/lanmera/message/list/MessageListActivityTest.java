/*
 * Robolectric test of the message list screen. With no conversations it shows the invite layout,
 * whose button starts InviteActivity. A message from friend Bo replaces that with one row showing
 * his name, the text and an unread count of 1. Tapping the row starts the chat with otherId=8.
 * After the chat has shown its messages, a reload hides the row's count. The toolbar's contact
 * action starts ContactsActivity.
 */
package com.lanmera.message.list;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.lanmera.app.Screens;
import com.lanmera.app.TestApp;
import com.lanmera.message.MessageTestSupport;
import com.lanmera.message.MessageTestSupport.Peer;
import com.lanmera.message.chat.view.ChatActivity;
import com.lanmera.migo.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import static com.lanmera.message.MessageTestSupport.rowText;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MessageListActivityTest {

    private TestApp.Backend backend;

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    @Test
    public void showsTheInviteButtonWhenEmptyAndAFriendsChatOnceItArrives() throws Exception {
        backend = TestApp.startBackend();
        MessageTestSupport.signIn(backend, MessageTestSupport.user("8", "Bo", 3));
        Peer bo = new Peer("8");

        MessageListActivity screen = Screens.open("xgame://migo.com/messages", MessageListActivity.class);
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.grid_recycler_view);
        View invite = screen.findViewById(R.id.add_friend_layout);
        // The invite layout only becomes visible after the list has loaded empty, so the wait
        // comes before the click.
        TestApp.waitFor(() -> invite.getVisibility() == View.VISIBLE);
        screen.findViewById(R.id.add_btn).performClick();
        assertEquals("com.lanmera.friends.view.InviteActivity", Screens.nextStarted().getComponent().getClassName());

        bo.say("hi there");
        // Both conditions are needed because the row appears and the invite layout hides as parts
        // of the same reload.
        TestApp.waitFor(() -> list.getAdapter().getItemCount() == 1 && invite.getVisibility() == View.GONE);
        assertEquals("Bo", rowText(list, 0, R.id.tv_msg_title));
        assertEquals("hi there", rowText(list, 0, R.id.tv_msg_content));
        assertEquals("1", rowText(list, 0, R.id.tv_msg_count));

        // reading the chat clears the row's unread count at the next reload (pull down)
        list.getLayoutManager().findViewByPosition(0).performClick();
        Intent chatIntent = Screens.nextStarted();
        assertEquals("otherId=8", chatIntent.getData().getQuery());
        // The captured intent is started by hand. Waiting for two items shows the chat has loaded
        // Bo's conversation, which is what marks it read.
        RecyclerView chatList = (RecyclerView) Screens.start(chatIntent, ChatActivity.class).findViewById(R.id.message_list);
        TestApp.waitFor(() -> chatList.getAdapter().getItemCount() == 2);
        // The refresh listener is read from the layout's mListener field and called directly, as a
        // pull-down would call it.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(
                screen.findViewById(R.id.refresh_load_layout), "mListener").onRefresh();
        // The count view goes GONE when the reloaded unread count is zero.
        TestApp.waitFor(() -> list.getLayoutManager().findViewByPosition(0).findViewById(R.id.tv_msg_count)
                .getVisibility() == View.GONE);

        ((Toolbar) screen.findViewById(R.id.base_tool_bar)).getMenu()
                .performIdentifierAction(R.id.action_friend_contact, 0);
        // The menu action is fired by its id, without opening the overflow menu.
        assertEquals("com.lanmera.friends.view.ContactsActivity", Screens.nextStarted().getComponent().getClassName());
    }
}
