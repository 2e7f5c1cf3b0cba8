/*
 * Walks the settings screen against the fake backend. It first writes a 3 KB cache file, loads
 * client settings with a newer version and sets the report red point. It then checks that the
 * screen shows the cache size and badges, clears the cache after confirming, and re-checks for an
 * upgrade. It also checks that each row opens its screen, that seeing the report history removes
 * that badge on resume, and that logging out after confirming goes to login. The
 * ActivityController is kept so the screen can be paused and resumed later.
 */
package com.lanmera.setting;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lanmera.account.AccountManager;
import com.lanmera.app.TestApp;
import com.lanmera.base.AppConfig;
import com.lanmera.migo.R;
import com.lanmera.preloadcache.CacheFiles;
import com.lanmera.router.core.Router;
import com.lanmera.setting.listener.ReplyRedPoint;
import com.lanmera.ui.activity.AboutUsActivity;
import com.lanmera.update.dialog.UpdateDialog;
import com.lanmera.usercenter.login.activity.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private TestApp.Backend backend;
    private SettingActivity screen;

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    @Test
    public void settingsShowCacheAndBadgesOpenEachRowAndLogOutAfterConfirming() throws Exception {
        backend = TestApp.startBackend();
        SettingTestSupport.logIn(7);
        File cached = new File(CacheFiles.getFullPath("game1/index.html"));
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            // 3 × 1024 bytes, shown below as "3.0KB".
            out.write(new byte[3 * 1024]);
        }
        // the start loaded settings with a newer version; a reply is waiting in the report history
        backend.reply("/settings", "{\"updateSettings\":{\"latestVersion\":\"2.0\",\"minVersion\":\"1.0\"}}");
        // Settings load asynchronously; the test waits so the screen sees latest version 2.0,
        // newer than the app.
        AppConfig.requestClientSettings();
        TestApp.waitFor(() -> AppConfig.getClientSettings() != null);
        ReplyRedPoint.setRedPointVisible(true);

        // The route starts the settings screen; its intent is taken from the started queue and
        // built here.
        Router.open("xgame://migo.com/settings");
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class,
                SettingTestSupport.nextScreen(SettingActivity.class)).setup();
        screen = settings.get();

        TextView cacheSize = (TextView) screen.findViewById(R.id.item_clear_cache).findViewById(R.id.detail);
        // The size label fills in after a wait, not during setup.
        TestApp.waitFor(() -> "3.0KB".equals(cacheSize.getText().toString()));
        assertEquals("2.0", ((TextView) row(R.id.item_upgrade).findViewById(R.id.detail)).getText().toString());
        assertEquals(View.VISIBLE, badge(R.id.item_upgrade));
        assertEquals(View.VISIBLE, badge(R.id.item_report));
        assertEquals(View.GONE, badge(R.id.item_feedback));

        row(R.id.item_clear_cache).performClick();
        SettingTestSupport.confirmLatestDialog();
        // The label drops to "0B" at once, while the file itself is removed later, hence the wait.
        assertEquals("0B", cacheSize.getText().toString());
        TestApp.waitFor(() -> !cached.exists());

        // Tapping the upgrade row fetches settings again, so a second answer is queued first.
        backend.reply("/settings", "{\"updateSettings\":{\"latestVersion\":\"2.0\",\"minVersion\":\"1.0\"}}");
        ShadowDialog.reset();
        row(R.id.item_upgrade).performClick();
        // The badge turns invisible as soon as the row is tapped, before the update dialog shows.
        assertEquals(View.INVISIBLE, badge(R.id.item_upgrade));
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        ShadowDialog.getLatestDialog().dismiss();

        opens(R.id.item_feedback, FeedbackActivity.class);
        opens(R.id.item_permission, PermissionActivity.class);
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class,
                opens(R.id.item_about_us, AboutUsActivity.class)).setup().get();
        assertTrue(((TextView) about.findViewById(R.id.tv_version)).getText().toString().contains("1.9.0"));
        opens(R.id.item_blacklist, BlackListActivity.class);
        // the report history was seen, so the badge goes when the settings come back
        Robolectric.buildActivity(ReportListActivity.class, opens(R.id.item_report, ReportListActivity.class)).setup();
        // The pause and resume cycle makes the screen recheck the report badge after the history
        // was opened.
        settings.pause().resume();
        assertEquals(View.GONE, badge(R.id.item_report));

        // Logging out needs the confirmation dialog; the account then reports logged out, and
        // login opens.
        screen.findViewById(R.id.btn_login_exit).performClick();
        SettingTestSupport.confirmLatestDialog();
        assertFalse(AccountManager.getInstance().isLoggedIn());
        SettingTestSupport.nextScreen(LoginActivity.class);
        assertTrue(screen.isFinishing());
    }

    private View row(int id) {
        return screen.findViewById(id);
    }

    /**
     * Visibility of the new-item badge inside a settings row.
     */
    private int badge(int rowId) {
        return row(rowId).findViewById(R.id.new_icon).getVisibility();
    }

    /**
     * Clicks a row and returns the started intent after checking that it targets the given screen.
     */
    private Intent opens(int rowId, Class<?> type) throws Exception {
        row(rowId).performClick();
        return SettingTestSupport.nextScreen(type);
    }
}
