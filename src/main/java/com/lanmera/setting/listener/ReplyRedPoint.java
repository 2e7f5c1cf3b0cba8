/*
 * Tracks unread official replies to the user's reports with SharedPrefs flags. checkReplyRedPoint
 * fetches the report list and checks each report's latest reply id against the one stored for that
 * report. When the latest is larger, it sets a per-report flag and the global settings red-point
 * flag. The other methods read or reset those flags. Per-report keys join the user id, a fixed
 * text and the report id, so each account keeps its own record.
 */
package com.lanmera.setting.listener;

import com.lanmera.account.AccountManager;
import com.lanmera.app.XgameApplication;
import com.lanmera.base.ServiceLocator;
import com.lanmera.base.mvp.result.PackHandler;
import com.lanmera.common.util.SharedPrefs;
import com.lanmera.common.util.ThreadUtils;
import com.lanmera.setting.bean.ReportInfo;

import java.util.List;

/**
 * 回复检查
 *
 */
public class ReplyRedPoint {
    /**
     * 回复红点标记
     */
    public static void checkReplyRedPoint() {
        // Captured once per call. It is used for the request and for the latest-reply key, even if
        // the account changes before the response arrives.
        final String userId = String.valueOf(AccountManager.getInstance().getUserId());
        PackHandler handler = new PackHandler<List<ReportInfo>>() {
            @Override
            protected void onSuccess2(List<ReportInfo> list) {
                handleReports(list);
            }

            protected void handleReports(final List<ReportInfo> reports) {
                // The per-report prefs reads and writes are moved to a background thread.
                ThreadUtils.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        if(reports != null) {
                            int size = reports.size();
                            for (int i = 0; i < size; i++) {
                                ReportInfo report = reports.get(i);
                                int latestReplyId = report.latestReplyId;
                                long reportId = report.id;
                                //将数据持久化保存，在最新一条回复大于原有保存回复的情况下，显示红点。
                                long currentUserId = AccountManager.getInstance().getUserId();
                                // Zero or less means the report has no reply, and its keys are
                                // left untouched.
                                if(latestReplyId > 0) {
                                    String latestReplySPkey = userId + "sp_key_latest_reply_id_suffix" + reportId;
                                    String replyCheckStatusSPkey =  currentUserId + "sp_key_reply_is_checked" + reportId;
                                    // Defaults to 0, so the first reply ever seen for a report
                                    // counts as new.
                                    int savedReplyId = SharedPrefs.getInt(XgameApplication.
                                            getContext(), latestReplySPkey, 0);
                                    // Example: stored 5 and latest 7 sets both flags and stores 7;
                                    // a later run with latest 7 sets nothing. Flags are only
                                    // raised here, never cleared.
                                    if(latestReplyId > savedReplyId) {
                                        //有未查看的新回复
                                        SharedPrefs.putBoolean(XgameApplication.getContext(), replyCheckStatusSPkey, true);
                                        //有回复的话，对应显示红点
                                        SharedPrefs.putBoolean(XgameApplication.
                                                getContext(), "sp_key_setting_show_red_point", true);
                                    }
                                    // Written every time, even when smaller than the stored id, so
                                    // a later larger id raises the flags again.
                                    SharedPrefs.putInt(XgameApplication.getContext(), latestReplySPkey, latestReplyId);
                                }
                            }
                        }
                    }
                });
            }

            // Failures and completion are ignored, and no flag changes.
            @Override
            protected void onError(String errorMsg) {
            }

            @Override
            protected void onFinish() {
            }
        };
        ServiceLocator.getSettingService().getReportList(userId).enqueue(handler);
    }

    /**
     * 是否显示红点
     */
    public static boolean isRedPointVisible() {
        // False until a check or setRedPointVisible sets it.
        return SharedPrefs.getBoolean(XgameApplication.getContext(), "sp_key_setting_show_red_point", false);
    }

    /**
     * 设置红点显示
     */
    public static void setRedPointVisible(boolean visible) {
        SharedPrefs.putBoolean(XgameApplication.getContext(), "sp_key_setting_show_red_point", visible);
    }

    /**
     * 查询是否是新回复
     */
    public static boolean isReplyChecked(long reportId) {
        // True means a new reply was flagged and not yet reset by markReplyUnchecked; false by
        // default.
        String replyCheckKey = AccountManager.getInstance().getUserId() +  "sp_key_reply_is_checked" + reportId;
        return SharedPrefs.getBoolean(XgameApplication.getContext(), replyCheckKey, false);
    }

    /**
     * 查看回复内容，标记为已查看
     */
    public static void markReplyUnchecked(long reportId) {
        // Clears only this report's flag; the global red point stays until
        // setRedPointVisible(false).
        String replyCheckKey = AccountManager.getInstance().getUserId() +  "sp_key_reply_is_checked" + reportId;
        SharedPrefs.putBoolean(XgameApplication.getContext(), replyCheckKey, false);
    }
}
