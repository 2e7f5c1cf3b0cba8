/*
 * Checks the settings screen's paths that only tell the user something. With no cached files,
 * clearing shows a toast and no dialog. A failed settings request and an answer naming the current
 * version each show their own toast and no update dialog. Cancelling logout keeps the user signed
 * in and opens nothing. Each upgrade tap needs its settings answer queued first.
 */
package com.lanmera.setting;

import android.view.View;

import com.lanmera.account.AccountManager;
import com.lanmera.app.Screens;
import com.lanmera.app.TestApp;
import com.lanmera.migo.R;
import com.lanmera.update.dialog.UpdateDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.MockResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The app is version 1.9.0.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingRulesTest {

    private TestApp.Backend backend;
    private SettingActivity screen;

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    @Test
    public void emptyCacheFailedOrCurrentUpgradeAndCancelledLogoutOnlyTellTheUser() throws Exception {
        backend = TestApp.startBackend();
        SettingTestSupport.logIn(7);
        screen = Screens.open("xgame://migo.com/settings", SettingActivity.class);
        // No client settings were loaded, so the upgrade row has no badge.
        assertEquals(View.GONE, screen.findViewById(R.id.item_upgrade).findViewById(R.id.new_icon).getVisibility());

        screen.findViewById(R.id.item_clear_cache).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(screen.getString(R.string.no_cache_to_clean), ShadowToast.getTextOfLatestToast());

        // A server error gives the failure message.
        upgradeTells(new MockResponse().setResponseCode(500), R.string.request_upgrade_failed);
        // Latest version equal to the app's 1.9.0 counts as up to date.
        upgradeTells(new MockResponse().setBody("{\"updateSettings\":{\"latestVersion\":\"1.9.0\"}}"),
                R.string.already_updated);
        // the progress went away and no update dialog came
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(ShadowDialog.getLatestDialog() instanceof UpdateDialog);

        screen.findViewById(R.id.btn_login_exit).performClick();
        // The negative button cancels the logout.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_negative).performClick();
        assertTrue(AccountManager.getInstance().isLoggedIn());
        assertNull(Screens.nextStarted());
    }

    /**
     * Resets the toast record so the wait below only matches the toast from this tap, queues the
     * answer, taps the upgrade row and compares the message.
     */
    private void upgradeTells(MockResponse answer, int message) throws Exception {
        ShadowToast.reset();
        backend.reply("/settings", answer);
        screen.findViewById(R.id.item_upgrade).performClick();
        TestApp.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(screen.getString(message), ShadowToast.getTextOfLatestToast());
    }
}
