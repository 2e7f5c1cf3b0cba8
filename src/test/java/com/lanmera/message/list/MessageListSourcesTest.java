/*
 * Robolectric test of how the message list merges four sources into rows ordered newest first. The
 * sources are a stored official message, a friend's chat, a single strangers row built from a
 * stranger's chat and match opponents, and a friend-request summary. Each row shows its title,
 * latest text and unread count. Tapping a row opens the official messages, the stranger list or
 * the friend requests, depending on its kind. A reload treats the request count already seen as a
 * baseline, and still completes when the match reply has no data.
 */
package com.lanmera.message.list;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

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

import static com.lanmera.message.MessageTestSupport.rowText;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MessageListSourcesTest {

    private TestApp.Backend backend;

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    @Test
    public void mergesTheFourSourcesNewestFirstWithUnreadCountsAndOpensEachKind() throws Exception {
        backend = TestApp.startBackend();
        MessageTestSupport.signIn(backend, MessageTestSupport.user("8", "Bo", 3));
        long now = System.currentTimeMillis();
        // The summary reports two requests stamped three hours back, and names Cy as the latest
        // sender. That gives the "Cy wants to be your friend" row with count 2, placed last as the
        // oldest.
        backend.reply("/user/invitedTitle", "{\"code\":200,\"data\":{\"numOfFriends\":2,\"time\":" + (now - 3 * 3600000)
                + ",\"friendInfo\":{\"nickname\":\"Cy\"}}}");
        // The match opponent Di feeds the strangers source and adds no row of his own.
        backend.reply("/record/matchOpponents", "{\"code\":200,\"data\":{\"userInfos\":[{\"id\":9,\"nickname\":\"Di\","
                + "\"matchTime\":" + (now - 2 * 3600000) + "}]}}");
        // Ed's detail has relative 0, so his chat is folded into the strangers row rather than
        // given a row of its own.
        backend.reply("/user/detail", MessageTestSupport.user("10", "Ed", 0));
        new Peer("8").say("hi", 60);
        new Peer("10").say("yo", 3600);
        new Peer("1000").push("{\"type\":\"official_message\",\"title\":\"Migo\",\"content\":\"Season starts\"}");
        // Waiting for the official message to be stored before the screen opens ensures the first
        // load finds it.
        MessageTestSupport.waitForOfficialMessages(1);

        MessageListActivity screen = Screens.open("xgame://migo.com/messages", MessageListActivity.class);
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.grid_recycler_view);
        TestApp.waitFor(() -> list.getAdapter().getItemCount() == 4);
        String[][] rows = {
                {screen.getString(R.string.app_name_caps), "Season starts", "1"},
                {"Bo", "hi", "1"},
                {screen.getString(R.string.message_list_stranger_title), "yo", "1"},
                {screen.getString(R.string.friend_requests), "Cy wants to be your friend", "2"}};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(rows[i][0], rowText(list, i, R.id.tv_msg_title));
            assertEquals(rows[i][1], rowText(list, i, R.id.tv_msg_content));
            assertEquals(rows[i][2], rowText(list, i, R.id.tv_msg_count));
        }

        list.getLayoutManager().findViewByPosition(0).performClick();
        assertEquals("com.lanmera.message.official.view.OfficialMessageActivity",
                Screens.nextStarted().getComponent().getClassName());
        list.getLayoutManager().findViewByPosition(2).performClick();
        // The stranger row passes its unread count, 1, to the screen it opens.
        assertEquals("count=1", Screens.nextStarted().getData().getQuery());
        list.getLayoutManager().findViewByPosition(3).performClick();
        assertEquals("com.lanmera.friends.view.FriendRequestsActivity", Screens.nextStarted().getComponent().getClassName());
        // Opening the friend requests hides that row's count, and the current total of 2 becomes
        // the baseline.
        TestApp.waitFor(() -> list.getLayoutManager().findViewByPosition(3).findViewById(R.id.tv_msg_count)
                .getVisibility() == View.GONE);

        // the two requests seen are the baseline: of three at the next reload (pull down) one is new
        backend.reply("/user/invitedTitle", "{\"code\":200,\"data\":{\"numOfFriends\":3,\"time\":" + (now - 3 * 3600000)
                + ",\"friendInfo\":{\"nickname\":\"Gus\"}}}");
        // a match answer without data still lets the reload finish
        backend.reply("/record/matchOpponents", "{\"code\":200}");
        // With 3 requests now against the baseline of 2, the row shows 3 − 2 = 1.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(
                screen.findViewById(R.id.refresh_load_layout), "mListener").onRefresh();
        TestApp.waitFor(() -> rowText(list, 3, R.id.tv_msg_content).startsWith("Gus"));
        assertEquals("1", rowText(list, 3, R.id.tv_msg_count));
        // The refresh indicator stops even though the match source returned no data.
        TestApp.waitFor(() -> !((SwipeRefreshLayout) screen.findViewById(R.id.refresh_load_layout)).isRefreshing());
    }
}
