/*
 * Decides whether to show the update dialog for an AppUpdateModel. checkAndShow first needs the
 * running version to be older than latestVersion. It then shows UpdateDialog when minVersion
 * forces the update, when no recent dismissal of this same latestVersion is stored, or when the
 * caller insists. saveDismissRecord writes the "version-millis" value that shouldShowDialog reads
 * back under the same preference key.
 */
package com.lanmera.update;

import android.content.Context;
import android.text.TextUtils;

import com.lanmera.app.ChannelUtil;
import com.lanmera.common.util.Logger;
import com.lanmera.common.util.SharedPrefs;
import com.lanmera.update.dialog.UpdateDialog;
import com.lanmera.util.BirthdayUtils;

public class AppUpdateHelper {

    /**
     * Shared-preferences key whose value is the dismissed latestVersion and the dismissal time in
     * epoch milliseconds, joined by "-".
     */
    private static final String DIALOG_INFO = "update_dialog_close_info";

    /**
     * @param model updateModel
     * @return 是否强制升级
     */
    public static boolean isForceUpdate(AppUpdateModel model) {
        // 最低兼容版本不为空，并且当前版本小于最低兼容版本强制升级
        return model != null && !BirthdayUtils.isNullString(model.minVersion)
                && compareVersions(ChannelUtil.getVersionName(), model.minVersion) < 0;
    }

    /**
     * @param model 是否有新版本
     * @return true or false
     */
    public static boolean hasNewerVersion(AppUpdateModel model) {
        // Versions compare part by part as numbers, so "1.10.0" is newer than "1.9.0". model and
        // latestVersion must be non-null.
        return compareVersions(ChannelUtil.getVersionName(), model.latestVersion) < 0;
    }

    /**
     * Compares dotted versions part by part as numbers; a missing or non-numeric part counts as 0.
     */
    private static int compareVersions(String a, String b) {
        // Example: "1.9" against "1.10.0" compares 1 with 1, then 9 with 10 and returns -1, so the
        // first is older; "1.2" against "1.2.0" returns 0.
        String[] left = a.split("\\.");
        String[] right = b.split("\\.");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            int diff = BirthdayUtils.parseInt(i < left.length ? left[i] : "0")
                    - BirthdayUtils.parseInt(i < right.length ? right[i] : "0");
            if (diff != 0) {
                // The first differing part decides, and callers use only the sign of the
                // difference.
                return diff;
            }
        }
        return 0;
    }

    public static boolean shouldShowDialog(Context context, AppUpdateModel model) {
        boolean shouldShow = true;
        // 1、关闭时记录刷新时间refreshTime，如果上次关闭时间与now的毫秒差大于refreshTime就显示
        String closeInfo = SharedPrefs.getString(context, DIALOG_INFO, "");
        if (!TextUtils.isEmpty(closeInfo)) {
            // infos[0] is the stored version and infos[1] the dismissal time. A record for a
            // different version is ignored, so a newer release shows at once.
            String[] infos = closeInfo.split("-");
            if (infos[0].equals(model.latestVersion)) {
                long dismissTime = Long.valueOf(infos[1]);
                long timeDiff = System.currentTimeMillis() - dismissTime;
                // The cast to long comes before the multiplication: 30 days is 2,592,000,000 ms,
                // which is beyond the int range.
                long refreshTime = (long) model.refreshTime * 24 * 60 * 60 * 1000;//毫秒
                // Hidden while the last dismissal is no older than refreshTime days; with
                // refreshTime 0 it stays hidden only if no time has passed.
                if (timeDiff <= refreshTime) {
                    shouldShow = false;
                }
            }
        }

        return shouldShow;
    }

    public static void saveDismissRecord(Context context, AppUpdateModel model) {
        // Overwrites any earlier record, so only the latest dismissal counts.
        SharedPrefs.putString(context, DIALOG_INFO, model.latestVersion + "-" + System.currentTimeMillis());
    }

    /**
     * @param context     context
     * @param model       升级model
     * @param showAnyway  无论如何都显示弹框
     * @param closeDialog 弹框点关闭的listener
     */
    public static void checkAndShow(Context context, AppUpdateModel model, boolean showAnyway, UpdateDialog.UpdateListener closeDialog) {
        // A null model shows nothing.
        if (model == null) {
            return;
        }
        // 1、判断是否有更新
        if (hasNewerVersion(model)) {
            Logger.info("AppUpdateHelper", model.toString());
            // 2、强制更新，或者满足定时条件，或者强制显示
            if (isForceUpdate(model) || shouldShowDialog(context, model) || showAnyway) {
                new UpdateDialog(context, model, closeDialog).show();
            }
        }
    }

    public static void showUpdateDialog(Context context, AppUpdateModel model, UpdateDialog.UpdateListener closeDialog) {
        // Keeps the dismissal window in effect, since showAnyway is false.
        checkAndShow(context, model, false, closeDialog);
    }
}
