/*
 * Robolectric test of the official messages screen. One message is inserted straight into the DAO
 * and another is pushed through the server peer, then the screen lists both. A time header appears
 * where the gap from the previous message exceeds three minutes, and the unread count is cleared.
 * A message pushed while the screen is open is appended, stored and also counted as read. A row's
 * button opens its link in CommonWebViewActivity.
 */
package com.lanmera.message.official.view;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lanmera.app.Screens;
import com.lanmera.app.TestApp;
import com.lanmera.message.MessageTestSupport;
import com.lanmera.message.MessageTestSupport.Peer;
import com.lanmera.message.official.OfficialMessageManager;
import com.lanmera.message.official.model.OfficialMessage;
import com.lanmera.migo.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.lanmera.message.MessageTestSupport.shownTexts;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class OfficialMessageActivityTest {

    private TestApp.Backend backend;

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    /**
     * Runs the unread count query on the manager's executor and blocks until it returns.
     */
    private static int unread() throws Exception {
        return OfficialMessageManager.getExecutor().submit(() -> OfficialMessageManager.getMessageDao().getUnreadCount()).get();
    }

    @Test
    public void showsTheStoredMessagesAsReadAppendsLiveOnesAndOpensTheirLinks() throws Exception {
        backend = TestApp.startBackend();
        MessageTestSupport.signIn(backend);
        // one kept from ten minutes ago, one pushed now
        OfficialMessage earlier = new OfficialMessage();
        earlier.id = "o1";
        earlier.content = "Welcome";
        // Ten minutes earlier puts a gap of more than three minutes before the pushed message, so
        // a time header is added above it.
        earlier.createTime = System.currentTimeMillis() - 600000;
        // get() waits for the insert, so the stored row exists before the push.
        OfficialMessageManager.getExecutor().submit(() -> OfficialMessageManager.getMessageDao().insert(earlier)).get();
        Peer server = new Peer("1000");
        server.push("{\"type\":\"official_message\",\"content\":\"Season 2 is here\",\"btnContent\":\"Open\","
                + "\"intent\":\"http://127.0.0.1/season\"}");
        // Waiting for two stored messages ensures the screen's first load sees both.
        MessageTestSupport.waitForOfficialMessages(2);

        OfficialMessageActivity screen = Screens.open("xgame://migo.com/message/official", OfficialMessageActivity.class);
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.message_recycler_view);
        TestApp.waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("Welcome", shownTexts(list, 0));
        // the time shows over a message that came more than three minutes after the one before
        String second = shownTexts(list, 1);
        // The row's texts are joined with "|". Three parts means time header, content and button
        // text.
        assertEquals(second, 3, second.split("\\|").length);
        assertEquals("Season 2 is here|Open", second.substring(second.indexOf('|') + 1));
        // Opening the screen marks both stored messages read.
        TestApp.waitFor(() -> unread() == 0);

        server.push("{\"type\":\"official_message\",\"content\":\"Live news\"}");
        TestApp.waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("Live news", shownTexts(list, 2));
        // The live message is stored as well, and because the screen is showing it, the unread
        // count stays 0.
        MessageTestSupport.waitForOfficialMessages(3);
        TestApp.waitFor(() -> unread() == 0);

        View row = list.getLayoutManager().findViewByPosition(1);
        row.findViewById(R.id.click_text_view).performClick();
        Intent web = Screens.nextStarted();
        assertEquals("com.lanmera.ui.activity.CommonWebViewActivity", web.getComponent().getClassName());
        // The pushed "intent" value is passed on unchanged as the web screen's data.
        assertEquals("http://127.0.0.1/season", web.getDataString());
    }
}
