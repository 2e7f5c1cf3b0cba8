/*
 * Exercises the blacklist screen against a local test backend: the list request, the rows built
 * from the reply, and unblocking from a row. Canned JSON replies are queued by path before the
 * screen asks for them. Because replies arrive asynchronously, the test waits on the
 * RecyclerView's child count before making its assertions.
 */
package com.lanmera.setting;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.lanmera.app.Screens;
import com.lanmera.app.TestApp;
import com.lanmera.migo.R;
import com.lanmera.setting.listener.BlacklistManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BlackListActivityTest {

    private TestApp.Backend backend;

    /**
     * Runs after the test whether it passes or fails, and shuts the backend down.
     */
    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    @Test
    public void blockedUsersAreListedAndUnblockingOneRemovesItsRow() throws Exception {
        backend = TestApp.startBackend();
        // Logs in as user 7 before the screen is opened, so the list request is made for a
        // signed-in user.
        SettingTestSupport.logIn(7);
        // 15 March 2024 at noon UTC
        backend.reply("/user/black/list", "{\"code\":200,\"data\":["
                + "{\"nickname\":\"Ravi\",\"accountId\":\"21\",\"time\":1710504000000},"
                + "{\"nickname\":\"Meena\",\"accountId\":\"22\",\"time\":1710504000000}]}");
        BlackListActivity screen = Screens.open("xgame://migo.com/blacklist", BlackListActivity.class);
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.rv_blacklist);
        TestApp.waitFor(() -> list.getChildCount() == 2);
        // The list request is expected to carry isActive=3.
        assertEquals("3", backend.take("/user/black/list").getRequestUrl().queryParameter("isActive"));
        assertEquals("Meena", text(list, 1, R.id.tv_user_name));
        // The millisecond time field is shown in the row as a dotted date string.
        assertTrue(text(list, 1, R.id.tv_black_time).contains("2024.03.15"));
        // Loading the list also registers each row's accountId with BlacklistManager.
        assertTrue(BlacklistManager.getInstance().isBlack("21"));

        backend.reply("/user/black/remove", "{\"code\":200,\"data\":{}}");
        // Unblocking the first row sends its accountId as targetUserId. On success the row is
        // removed and the id leaves BlacklistManager.
        SettingTestSupport.tap(list.getChildAt(0).findViewById(R.id.tv_black));
        assertEquals("21", backend.take("/user/black/remove").getRequestUrl().queryParameter("targetUserId"));
        TestApp.waitFor(() -> list.getChildCount() == 1);
        assertEquals("Meena", text(list, 0, R.id.tv_user_name));
        assertFalse(BlacklistManager.getInstance().isBlack("21"));
    }

    private static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }
}
