/*
 * Offers a bottom sheet for blocking or reporting one user, and runs the block flow through a
 * confirmation dialog. The constructor builds the views and the bottom placement. setListener()
 * and setReportListener() attach the click handlers, so neither option responds until its setter
 * is called. Blocking dismisses the sheet, shows a CommonDialog, and on confirmation calls
 * BlacklistManager.addBlack(). On success the friend is demoted, local messages are deleted, the
 * blacklist is reloaded, the RemoveListener is notified and the chat activity is finished. Each
 * show and click sends a statistics report.
 */
package com.lanmera.util.dialog;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lanmera.app.XgameApplication;
import com.lanmera.common.db.AppDatabase;
import com.lanmera.common.util.Logger;
import com.lanmera.common.util.ThreadUtils;
import com.lanmera.friends.manager.FriendManager;
import com.lanmera.friends.model.Friend;
import com.lanmera.migo.R;
import com.lanmera.monitor.AppRunningWatchDog;
import com.lanmera.setting.api.SettingObserver;
import com.lanmera.setting.listener.BlacklistManager;
import com.lanmera.statistic.event.PageViewReport;
import com.lanmera.statistic.event.ReachReport;
import com.lanmera.statistic.StatisticReporter;
import com.lanmera.util.ReportRouter;

import java.util.HashMap;
import java.util.Map;

public class RemoveOrReportDialog extends Dialog {

    /**
     * The context used for strings, the confirmation dialog and the message database.
     */
    private Context context;
    private TextView defriendText;
    private TextView reportText;
    /**
     * Receives the outcomes of the block flow, and is set in setListener().
     */
    private RemoveListener listener = null;
    private RemoveListener pendingListener = null;
    private String userId;
    /**
     * Statistics label sent as extra1 of the sheet's click events.
     */
    private String source;

    public RemoveOrReportDialog(String userId, Context context, String source) {
        // The only public constructor, and it always applies the bottom-sheet theme.
        this(userId, context, R.style.BaseBottomDialog, source);
    }

    /**
     * Views are bound here, so the setters below can attach handlers right after construction.
     */
    private RemoveOrReportDialog(String userId, Context context, int theme, String source) {
        super(context, theme);
        this.context = context;
        this.userId = userId;
        this.source = source;
        setContentView(R.layout.dialog_recmove_and_report);
        bindViews();
        setCancelable(true);
        applyBottomStyle(this);
    }

    private void bindViews() {
        defriendText = (TextView) this.findViewById(R.id.txt_defriend);
        // 如果是favorite者，不能拉黑
        if (com.lanmera.friends.FriendManager.getInstance().isBlacklisted(userId)) {
            defriendText.setVisibility(View.GONE);
        }
        reportText = (TextView) this.findViewById(R.id.txt_report_friend);
    }

    private void applyBottomStyle(Dialog dialog) {
        Window window = dialog.getWindow();
        // Pins the sheet to the bottom edge at full screen width.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
    }

    /**
     * Must be called for the block option to respond, because its click handler is attached here
     * and not in the constructor. A click dismisses the sheet, reports the click, then shows the
     * confirmation dialog.
     */
    public void setListener(RemoveListener listener) {
        this.listener = listener;
        defriendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RemoveOrReportDialog.this.dismiss();
                reportBlockAction("拉黑");
                showDefriendConfirm();
            }
        });
    }

    /**
     * Sends a click event for a sheet button, tagged with source and the block-report type;
     * pageNme names the button.
     */
    private void reportBlockAction(String pageNme) {
        Map extras = new HashMap();
        extras.put("type", "拉黑举报");

        ReachReport report = new ReachReport.Builder().withPageName(pageNme).withExtra1(source)
                .withElementType("btn").withTitle("跳转链接").withExtra2("通用底部弹窗").withExtras(extras).build();
        StatisticReporter.report(report);
    }

    public void setReportListener(final View.OnClickListener reportListener) {
        // A null listener leaves the report option without a click handler. A click needs the user
        // in FriendManager. If the user is found, the sheet closes, the report page opens with
        // their nickname and avatar, and then the caller's listener runs. If not, only an error is
        // logged and the sheet stays open.
        if (reportListener != null) {
            reportText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reportBlockAction("举报");
                    Friend friend = FriendManager.getInstance().getFriend(userId);
                    if (friend != null) {
                        RemoveOrReportDialog.this.dismiss();
                        ReportRouter.open(userId, friend.getNickname(), friend.getAvatar());
                        reportListener.onClick(v);
                    } else {
                        Logger.e("RemoveOrReportDialog", "pull friend info is null!");
                    }
                }
            });
        }
    }

    /**
     * Cancel only reports the click and calls onCancelled(). Confirm dismisses and reports right
     * after the addBlack call returns. The block result reaches the listener only through the
     * observer.
     */
    private void showDefriendConfirm() {
        CommonDialog dialog = new CommonDialog(context);
        dialog.setTitleText(context.getString(R.string.title_sure_defriend))
                .setSubtitle(context.getString(R.string.subtitle_defriend))
                .setLeftButton(context.getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        reportClickStat("取消", userId, "确认拉黑");
                        if (listener != null) {
                            listener.onCancelled();
                        }
                    }
                })
                .setRightButton(context.getString(R.string.sure), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BlacklistManager.getInstance().addBlack(userId, 0, new SettingObserver() {
                            @Override
                            public void onSuccess2(Object result) {
                                // The result must be a JsonObject; any other type throws
                                // ClassCastException at this cast.
                                onRemoveSuccess((JsonObject) result);
                            }

                            public void onRemoveSuccess(JsonObject result) {
                                super.onSuccess2(result);
                                Logger.debug("RemoveOrReportDialog", "remove success userId is " + RemoveOrReportDialog.this.userId);
                                // The friend is demoted before any cleanup. The cleanup then runs
                                // in the Runnable handed to ThreadUtils.runInBackground, so
                                // onRemoved() is called from that Runnable after the messages are
                                // deleted and the blacklist reload is requested.
                                FriendManager.getInstance().demoteFriend(userId);
                                // Clear the local data of this user, refresh the blacklist and close any open chat
                                ThreadUtils.runInBackground(new Runnable() {
                                    @Override
                                    public void run() {
                                        Logger.debug("RemoveOrReportDialog", "delete " + AppDatabase.getInstance(RemoveOrReportDialog.this.context)
                                                .imMessageDao().deleteByUser(userId) + "data");
                                        BlacklistManager.getInstance().loadBlackList(3, null);
                                        if (listener != null) {
                                            listener.onRemoved();
                                        }
                                        // Finishes the activity registered under the chat
                                        // activity's class name, whichever user that chat shows.
                                        AppRunningWatchDog.getInstance((Application) XgameApplication.getAppContext()).finishActivity("com.lanmera.message.chat.view.ChatActivity");
                                    }
                                });
                            }

                            @Override
                            public void onError(String errorMessage) {
                                // On failure only onRemoveFailed() is called; the confirmation
                                // dialog has already been dismissed by then.
                                super.onError(errorMessage);
                                if (listener != null) {
                                    listener.onRemoveFailed();
                                }
                            }
                        });

                        dialog.dismiss();
                        reportClickStat("确认", userId, "确认拉黑");
                    }
                }).show();
        // Reported after the confirmation dialog's show() call.
        reportConfirmStat(userId, "拉黑确认");
    }

    /**
     * Sends a page-view event for the block confirmation, with the other user's id and titleName
     * as the type.
     */
    public static void reportConfirmStat(String friendId, String titleName) {
        PageViewReport report = new PageViewReport();
        report.setUrl("拉黑弹窗");
        report.setState("READY");
        Map extras = com.google.common.collect.Maps.newHashMap();
        extras.put("other_id", friendId);
        extras.put("type", titleName);
        report.setExtras(extras);
        StatisticReporter.report(report);
    }

    @Override
    public void show() {
        // Every call to show(), not only the first, reports a page view for the sheet.
        super.show();
        reportDialogShown();
    }

    private void reportDialogShown() {
        PageViewReport report = new PageViewReport();
        report.setUrl("通用底部弹窗");
        report.setState("READY");
        Map extras = com.google.common.collect.Maps.newHashMap();
        extras.put("type", "拉黑举报");
        report.setExtras(extras);
        StatisticReporter.report(report);
    }

    /**
     * Sends a click event inside the block confirmation, where title names the button and type
     * names the dialog. The map is created with capacity 8 but holds two entries.
     */
    public static void reportClickStat(String title, String friendId, String type) {
        Map extras = new HashMap(8);
        extras.put("other_id", friendId);
        extras.put("type", type);

        ReachReport mReachReport = new ReachReport.Builder()
                .withPageName(title)
                .withExtra1("拉黑弹窗")
                .withElementType("btn")
                .withTitle("跳转链接")
                .withExtra2("拉黑弹窗")
                .withExtras(extras).build();
        StatisticReporter.report(mReachReport);
    }

    /**
     * Outcomes of the block flow: onRemoved runs from the background task after cleanup,
     * onCancelled runs on cancel, and onRemoveFailed runs when addBlack reports an error.
     */
    public interface RemoveListener {
        void onRemoved();

        void onCancelled();

        void onRemoveFailed();
    }
}
