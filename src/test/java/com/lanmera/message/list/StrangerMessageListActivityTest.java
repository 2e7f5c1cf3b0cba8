/*
 * Robolectric test of the stranger list, reached by tapping the strangers row in the message list.
 * Ed's chat and Ed's match entry become a single row, followed by the opponent Di, ordered by
 * recency. A message from a new stranger is added at the top, and tapping a match-only row opens a
 * chat with that user.
 */
package com.lanmera.message.list;

import android.support.v7.widget.RecyclerView;

import com.lanmera.app.Screens;
import com.lanmera.app.TestApp;
import com.lanmera.message.MessageTestSupport;
import com.lanmera.message.MessageTestSupport.Peer;
import com.lanmera.migo.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.lanmera.message.MessageTestSupport.rowText;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StrangerMessageListActivityTest {

    private TestApp.Backend backend;

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    @Test
    public void listsStrangerChatsAndMatchedOpponentsOnceNewestFirst() throws Exception {
        backend = TestApp.startBackend();
        MessageTestSupport.signIn(backend, MessageTestSupport.user("8", "Bo", 3));
        long now = System.currentTimeMillis();
        // Ed was matched 30 minutes ago and Di 2 hours ago, so Di sorts below Ed.
        backend.reply("/record/matchOpponents", "{\"code\":200,\"data\":{\"userInfos\":["
                + "{\"id\":10,\"nickname\":\"Ed\",\"matchTime\":" + (now - 1800000) + "},"
                + "{\"id\":9,\"nickname\":\"Di\",\"matchTime\":" + (now - 7200000) + "}]}}");
        // Three detail replies for Ed cover the detail requests made on both screens.
        for (int i = 0; i < 3; i++) {
            backend.reply("/user/detail", MessageTestSupport.user("10", "Ed", 0));
        }
        new Peer("10").say("yo", 3600);
        new Peer("8").say("hi");

        MessageListActivity centre = Screens.open("xgame://migo.com/messages", MessageListActivity.class);
        RecyclerView centreList = (RecyclerView) centre.findViewById(R.id.grid_recycler_view);
        // The two rows are Bo's chat and the strangers row. Row 1 is the strangers row.
        TestApp.waitFor(() -> centreList.getAdapter().getItemCount() == 2);
        centreList.getLayoutManager().findViewByPosition(1).performClick();
        StrangerMessageListActivity screen = Screens.start(Screens.nextStarted(), StrangerMessageListActivity.class);
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.stranger_recycler_view);
        // Only two rows, because Ed's chat and match entry share one row.
        TestApp.waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("Ed", rowText(list, 0, R.id.tv_msg_title));
        assertEquals("yo", rowText(list, 0, R.id.tv_msg_content));
        assertEquals("1", rowText(list, 0, R.id.tv_msg_count));
        assertEquals("Di", rowText(list, 1, R.id.tv_msg_title));

        new Peer("11").say("hello");
        TestApp.waitFor(() -> list.getAdapter().getItemCount() == 3);
        // The new stranger's row goes to the top, pushing Di down to position 2.
        assertEquals("hello", rowText(list, 0, R.id.tv_msg_content));
        list.getLayoutManager().findViewByPosition(2).performClick();
        // A match-only row opens the chat with the opponent's id as otherId.
        assertEquals("otherId=9", Screens.nextStarted().getData().getQuery());
    }
}
