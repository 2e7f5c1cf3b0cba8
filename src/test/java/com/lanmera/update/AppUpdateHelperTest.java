/*
 * Drives AppUpdateHelper.checkAndShow with hand-built update models on a plain Robolectric
 * activity and inspects the dialog it shows through ShadowDialog. The three scenarios run in one
 * test method, in a fixed order, sharing the activity and any dismiss records the listener saved.
 * ShadowDialog.reset between them makes a scenario's null check see only dialogs it opened itself.
 * The dialog's close button reaches the listener, whose onCloseDialog stores the record that later
 * checks for the same version respect.
 */
package com.lanmera.update;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.lanmera.migo.R;
import com.lanmera.update.dialog.UpdateDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app is version 1.9.0 (the manifest's versionName).
 */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateHelperTest {

    /**
     * A new, fully set-up activity for each run, hosting the dialogs and receiving the market
     * intent.
     */
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * refreshTime is 3 for every model, so a dismiss record saved on close still applies when the
     * same version is checked again straight after.
     */
    private static AppUpdateModel model(String latest, String min) {
        AppUpdateModel model = new AppUpdateModel();
        model.latestVersion = latest;
        model.minVersion = min;
        model.refreshTime = 3;
        return model;
    }

    /**
     * Does on close what a caller is expected to do: it dismisses the dialog and saves the dismiss
     * record that keeps the next check for that version silent. The other callbacks are left
     * empty.
     */
    private UpdateDialog.UpdateListener savingListener() {
        return new UpdateDialog.UpdateListener() {
            @Override
            public void onForceQuit() {
            }

            @Override
            public void onCloseDialog(Dialog dialog, AppUpdateModel model) {
                dialog.dismiss();
                AppUpdateHelper.saveDismissRecord(activity, model);
            }

            @Override
            public void onUpgradeClick(boolean isForceUpdate) {
            }

            @Override
            public void onShow() {
            }

            @Override
            public void onDismiss() {
            }
        };
    }

    @Test
    public void updateDialogFollowsTheVersionRules() {
        versionsCompareAsNumbersForForcedAndRecommended();
        // Clears the latest-dialog lookup so the next scenario's assertNull cannot pick up a
        // dialog left by this one.
        ShadowDialog.reset();
        noDialogWithoutANewerVersionAndNoneAgainAfterClose();
        ShadowDialog.reset();
        upgradeOpensTheMarketPage();
    }

    private void versionsCompareAsNumbersForForcedAndRecommended() {
        // 1.9.0 is below the minimum 1.10 as numbers (not as text): forced
        AppUpdateHelper.checkAndShow(activity, model("1.10.0", "1.10"), false, savingListener());
        // A forced dialog shows the forced-upgrade text and hides the close button, so it offers
        // no way to dismiss it.
        Dialog forced = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, forced.findViewById(R.id.txt_force_upgrade).getVisibility());
        assertEquals(View.GONE, forced.findViewById(R.id.iv_close).getVisibility());
        forced.dismiss();

        // 1.10.0 is newer than 1.9.0, and 1.9.0 is above the minimum 1.2: recommended only
        AppUpdateHelper.checkAndShow(activity, model("1.10.0", "1.2"), false, savingListener());
        Dialog recommended = ShadowDialog.getLatestDialog();
        assertTrue(recommended.isShowing());
        assertEquals(View.VISIBLE, recommended.findViewById(R.id.txt_normal_upgrade).getVisibility());
        assertEquals(View.GONE, recommended.findViewById(R.id.txt_force_upgrade).getVisibility());
        recommended.dismiss();
    }

    private void noDialogWithoutANewerVersionAndNoneAgainAfterClose() {
        // The latest version here equals the app's own version, so no dialog is expected at all.
        AppUpdateHelper.checkAndShow(activity, model("1.9.0", null), false, savingListener());
        assertNull(ShadowDialog.getLatestDialog());

        AppUpdateHelper.checkAndShow(activity, model("2.0", null), false, savingListener());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // This click goes through the listener's onCloseDialog, which both dismisses and records
        // the close for 2.0.
        dialog.findViewById(R.id.iv_close).performClick();
        assertTrue(!dialog.isShowing());
        ShadowDialog.reset();

        // closed for this version within its refresh time: not shown, unless asked anyway
        AppUpdateHelper.checkAndShow(activity, model("2.0", null), false, savingListener());
        assertNull(ShadowDialog.getLatestDialog());
        // With true as the third argument, the dialog shows even though 2.0 was just closed.
        AppUpdateHelper.checkAndShow(activity, model("2.0", null), true, savingListener());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    private void upgradeOpensTheMarketPage() {
        AppUpdateHelper.checkAndShow(activity, model("3.0", null), false, savingListener());
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_normal_upgrade).performClick();

        // The upgrade button is expected to start a market intent for the app's package id.
        Intent market = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=com.lanmera.migo", market.getDataString());

        // the dialog's page view and the click go to the statistics SDK
        String events = "";
        // Statistics calls are observed here only as log lines under the MiStat tag. They are
        // joined into one string and matched with (?s) patterns, so the matches can span lines.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MiStat")) {
            events += item.msg + "\n";
        }
        assertTrue(events, events.matches("(?s).*event PV .*action_path=推荐升级弹窗, action_type=READY.*"));
        assertTrue(events, events.matches("(?s).*event CLICK group=推荐升级弹窗升级按钮 .*target=market://details.*"));
    }
}
