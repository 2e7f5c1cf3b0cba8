/*
 * Checks the blacklist screen's negative paths. The dialog is no longer showing once the list
 * appears, tapping a row's name sends no unblock request, and an unblock the backend refuses
 * leaves both the row and the blacklist entry in place.
 */
package com.lanmera.setting;

import android.support.v7.widget.RecyclerView;

import com.lanmera.app.Screens;
import com.lanmera.app.TestApp;
import com.lanmera.migo.R;
import com.lanmera.setting.listener.BlacklistManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BlackListRulesTest {

    private TestApp.Backend backend;

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    @Test
    public void onlyTheUnblockButtonUnblocksAndARefusedUnblockKeepsTheRow() throws Exception {
        backend = TestApp.startBackend();
        SettingTestSupport.logIn(7);
        backend.reply("/user/black/list", "{\"code\":200,\"data\":[{\"nickname\":\"Ravi\",\"accountId\":\"21\"}]}");
        BlackListActivity screen = Screens.open("xgame://migo.com/blacklist", BlackListActivity.class);
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.rv_blacklist);
        TestApp.waitFor(() -> list.getChildCount() == 1);
        // Once the row is shown, the latest dialog is no longer on screen.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        SettingTestSupport.tap(list.getChildAt(0).findViewById(R.id.tv_user_name));
        // The always-true wait lets any work queued by the tap run before the request count is
        // checked.
        TestApp.waitFor(() -> true);
        assertEquals(0, backend.count("/user/black/remove"));

        // A code 500 body is a refusal carried inside a normal HTTP reply. The dialog closing
        // marks the request as finished, after which the row and the entry must still be there.
        backend.reply("/user/black/remove", "{\"code\":500,\"msg\":\"busy\"}");
        SettingTestSupport.tap(list.getChildAt(0).findViewById(R.id.tv_black));
        // Taking the request confirms that the unblock tap did reach the backend.
        backend.take("/user/black/remove");
        TestApp.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, list.getChildCount());
        assertTrue(BlacklistManager.getInstance().isBlack("21"));
    }
}
