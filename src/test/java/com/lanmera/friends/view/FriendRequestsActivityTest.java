/*
 * Drives the friend-requests screen. Each request row shows its source label, and a missing
 * nickname falls back to the unknown string. A request already accepted shows "already added" in
 * place of the accept button. Accepting a request sends /friend/accept and turns the row into
 * "already added". The user is then a friend in FriendManager, and a friend message from the user
 * to the new friend, timed by the server's updateTime, is stored in the chat store.
 */
package com.lanmera.friends.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lanmera.app.Screens;
import com.lanmera.app.TestApp;
import com.lanmera.friends.manager.FriendManager;
import com.lanmera.im.protocol.message.type.BaseSavableImMessage;
import com.lanmera.im.protocol.message.type.FriendMessage;
import com.lanmera.migo.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FriendRequestsActivityTest {

    private TestApp.Backend backend;

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    @Test
    public void acceptingARequestMakesAFriendWithAMessageInTheChatStore() throws Exception {
        backend = TestApp.startBackend();
        FriendsTestSupport.signIn(backend, 7, "Me");
        // Kim has relative 2 and source 1, so her row can be accepted. The other request has no
        // nickname, relative 3 and source 3, so it is already accepted.
        backend.reply("/user/invitedList", "{\"code\":200,\"data\":{\"list\":["
                + "{\"accountId\":\"21\",\"nickname\":\"Kim\",\"relative\":2,\"source\":1},"
                + "{\"accountId\":\"22\",\"relative\":3,\"source\":3}]}}");

        FriendRequestsActivity screen = Screens.open("xgame://migo.com/message/friend_request", FriendRequestsActivity.class);
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.friend_request_recycler_view);
        TestApp.waitFor(() -> list.getChildCount() == 2);
        View kim = FriendsTestSupport.row(list, R.id.nick_name_text_view, "Kim");
        // Source 1 is shown as the search label.
        assertEquals(screen.getString(R.string.friend_source_search), text(kim, R.id.sub_title_text_view));
        assertEquals(screen.getString(R.string.accept), text(kim, R.id.operate_text_view));
        // A request without a nickname is found by the unknown-name string.
        View unnamed = FriendsTestSupport.row(list, R.id.nick_name_text_view, screen.getString(R.string.unkown));
        assertEquals(screen.getString(R.string.friend_source_profile), text(unnamed, R.id.sub_title_text_view));
        assertEquals(screen.getString(R.string.already_add), text(unnamed, R.id.status_text_view));
        // An accepted request hides its accept button and shows the status text instead.
        assertEquals(View.GONE, unnamed.findViewById(R.id.operate_text_view).getVisibility());

        // accept: the server makes us friends
        backend.reply("/friend/accept", "{\"userId\":7,\"friendId\":21,\"status\":3,\"updateTime\":1700000000000}");
        // A user-detail reply is queued for Kim as well, to be served after the accept.
        backend.reply("/user/detail", "{\"accountId\":\"21\",\"nickname\":\"Kim\",\"relative\":3}");
        kim.findViewById(R.id.operate_text_view).performClick();
        // The accept request names the friend in the accountId query parameter.
        assertEquals("21", backend.take("/friend/accept").getRequestUrl().queryParameter("accountId"));
        // The row updates only after the accept reply is handled, so the hidden button is waited
        // for.
        TestApp.waitFor(() -> kim.findViewById(R.id.operate_text_view).getVisibility() == View.GONE);
        assertEquals(screen.getString(R.string.already_add), text(kim, R.id.status_text_view));
        assertTrue(FriendManager.getInstance().isFriend("21"));

        // a friend message from me, "accepted", is in the chat store
        BaseSavableImMessage[] stored = new BaseSavableImMessage[1];
        // The result is stored in an array because a lambda can only capture effectively final
        // locals. Each poll queries the store on another thread.
        TestApp.waitFor(() -> (stored[0] = FriendsTestSupport.lastMessage("7", "21")) != null);
        BaseSavableImMessage message = stored[0];
        assertTrue(message instanceof FriendMessage);
        // The message must be of the pass type, sent by user 7 and received by user 21.
        assertEquals(FriendMessage.DETAIL_TYPE_PASS, ((FriendMessage) message).getDetailType());
        assertEquals("7", message.getSenderId());
        assertEquals("21", message.getReceiverId());
        assertEquals(1700000000000L, message.getCreateTime());
    }

    /**
     * Returns null for a view that is not visible, so an assertion on a hidden text fails instead
     * of matching stale text.
     */
    private static String text(View row, int id) {
        TextView view = (TextView) row.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }
}
