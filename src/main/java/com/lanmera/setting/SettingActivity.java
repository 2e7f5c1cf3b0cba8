/*
 * Builds the settings screen: seven row views, each given a title and the shared click listener,
 * plus a logout button. onCreate binds the views and calls onUploadFailed, which starts a
 * background cache-size read, finds the new-badge icons and sets up the rows. onResume then shows
 * or hides the report badge according to ReplyRedPoint. Row clicks route through Router or
 * ReportRouter, or open the clear-cache dialog, the update check or the logout dialog; three of
 * them also send a click event. The update check refreshes client settings through AppConfig and
 * shows the update dialog when a newer version exists.
 */
package com.lanmera.setting;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanmera.app.XgameApplication;
import com.lanmera.base.AppConfig;
import com.lanmera.base.model.ClientSettings;
import com.lanmera.common.util.FileSizeUtils;
import com.lanmera.common.util.Logger;
import com.lanmera.common.util.SharedPrefs;
import com.lanmera.common.util.ThreadUtils;
import com.lanmera.migo.R;
import com.lanmera.preload.PreloadManager;
import com.lanmera.router.core.Router;
import com.lanmera.setting.listener.ReplyRedPoint;
import com.lanmera.statistic.StatisticReporter;
import com.lanmera.statistic.event.PageViewReport;
import com.lanmera.statistic.event.ReachReport;
import com.lanmera.ui.activity.ToolbarActivity;
import com.lanmera.update.AppUpdateHelper;
import com.lanmera.update.AppUpdateModel;
import com.lanmera.update.dialog.UpdateDialog;
import com.lanmera.usercenter.login.LoginHelper;
import com.lanmera.util.ReportRouter;
import com.lanmera.util.dialog.AlertDialog;

import java.util.Map;

public class SettingActivity extends ToolbarActivity {
    /**
     * Badge inside the upgrade row. bindItem shows it when the latest version differs from the
     * stored one, and tapping the row hides it.
     */
    private ImageView upgradeNewIcon;
    /**
     * Badge inside the report row; onResume sets its visibility each time the page resumes.
     */
    private ImageView reportNewIcon;
    private String gamesDir;
    /**
     * Last known cache size in bytes. It is 0 until the background read posts its result and again
     * after clearing, and at 0 the clear row shows a toast instead of the dialog.
     */
    private long cacheSize = 0L;

    @BindView(R.id.item_feedback)
    View mItemFeedback;

    @BindView(R.id.item_permission)
    View mItemPermission;

    @BindView(R.id.item_clear_cache)
    View mItemCache;

    @BindView(R.id.item_about_us)
    View mItemAbout;

    @BindView(R.id.item_upgrade)
    View mItemUpgrade;

    @BindView(R.id.btn_login_exit)
    TextView mLoginExit;

    @BindView(R.id.item_blacklist)
    View mItemBlackList;

    @BindView(R.id.item_report)
    View mItemReport;

    /**
     * Views must be bound before onUploadFailed, which reads them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_india);
        ButterKnife.bind(this);

        gamesDir = getFilesDir().getPath() + "/games";
        setTitleRes(R.string.setting);
        onUploadFailed();
    }

    /**
     * Runs after onCreate, so reportNewIcon is already found. Checking here updates the badge
     * every time the page returns to the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (ReplyRedPoint.isRedPointVisible()) {
            reportNewIcon.setVisibility(View.VISIBLE);
        } else {
            reportNewIcon.setVisibility(View.GONE);
        }

    }

    @Override
    protected PageViewReport getStatisticPage() {
        return new PageViewReport("设置页");
    }

    /**
     * The cache size is read off the main thread and posted back through mItemCache, so
     * setCacheSize updates the view on the UI thread. Both badge icons are found before bindItem
     * runs, because bindItem hides every badge and may show upgradeNewIcon.
     */
    private void onUploadFailed() {

        ThreadUtils.runInBackground(new Runnable() {

            public void run() {
                final long totalSize = PreloadManager.getInstance().getTotalSize();
                mItemCache.post(new Runnable() {

                    public void run() {
                        setCacheSize(totalSize);
                    }

                });
            }

        });
        mLoginExit.setOnClickListener(itemClickListener);
        upgradeNewIcon = (ImageView) mItemUpgrade.findViewById(R.id.new_icon);
        reportNewIcon = (ImageView) mItemReport.findViewById(R.id.new_icon);

        bindItem(mItemFeedback, R.string.setting_item_feedback);
        bindItem(mItemPermission, R.string.setting_item_permission);
        bindItem(mItemCache, R.string.setting_item_clear_cache);
        bindItem(mItemAbout, R.string.setting_item_about_us);
        bindItem(mItemUpgrade, R.string.setting_item_upgrade);
        bindItem(mItemBlackList,R.string.blacklist_management);
        bindItem(mItemReport,R.string.report_setting_title);
    }


    @Override
    public boolean isToolbarEnabled() {
        return false;
    }

    /**
     * First resets the row to title set, badge and detail hidden and arrow shown, then adjusts by
     * id. The cache row shows its detail in place of the arrow. The upgrade row shows
     * latestVersion as detail when a newer version exists. Example: if newer_version already
     * stores that same version the badge stays hidden, and any other stored value shows it.
     */
    private void bindItem(View itemView, int titleRes) {
        TextView nameView = (TextView) itemView.findViewById(R.id.name);
        TextView detailView = (TextView) itemView.findViewById(R.id.detail);
        ImageView moreIcon = (ImageView) itemView.findViewById(R.id.more);

        nameView.setText(titleRes);
        itemView.findViewById(R.id.new_icon).setVisibility(View.GONE);
        detailView.setVisibility(View.GONE);
        moreIcon.setVisibility(View.VISIBLE);
        switch (itemView.getId()) {
            case R.id.item_clear_cache:
                detailView.setVisibility(View.VISIBLE);
                moreIcon.setVisibility(View.GONE);
                break;
            case R.id.item_upgrade:
                final ClientSettings settings = AppConfig.getClientSettings();
                if (settings != null && settings.updateSettings != null && AppUpdateHelper.hasNewerVersion(settings.updateSettings)) {
                    detailView.setVisibility(View.VISIBLE);
                    detailView.setText(settings.updateSettings.latestVersion);
                    if (!SharedPrefs.getString(this, "settings", "newer_version", "").equals(settings.updateSettings.latestVersion)) {
                        upgradeNewIcon.setVisibility(View.VISIBLE);
                    }
                }
                break;
        }
        itemView.setOnClickListener(itemClickListener);
    }

    /**
     * Hides the progress shown by the upgrade click whether the request succeeds or fails.
     * setupNavigation runs only if the page is neither finishing nor destroyed; a failure shows a
     * toast built with the application context.
     */
    private void setupToolbar() {

        AppConfig.requestClientSettings(new AppConfig.ClientSettingsListener() {
            @Override
            public void onSuccess(ClientSettings settings) {
                hideLoading2();
                if (!isFinishing() && !isDestroyed()) {
                    setupNavigation();
                }
            }

            @Override
            public void onFailure() {
                hideLoading2();
                final Context context = XgameApplication.getInstance();
                Toast.makeText(context, getString(R.string.request_upgrade_failed), Toast.LENGTH_LONG).show();
            }
        }, false);
    }

    /**
     * Reads the client settings AppConfig now holds. Missing settings log an error and show the
     * failure toast, an up-to-date version shows the already-updated toast, and otherwise
     * AppUpdateHelper shows the update dialog.
     */
    private void setupNavigation() {
        final Context context = this;
        final ClientSettings settings = AppConfig.getClientSettings();
        if (settings == null || settings.updateSettings == null) {
            Logger.e("SettingActivity", "no valid setting info...");
            Toast.makeText(context, getString(R.string.request_upgrade_failed), Toast.LENGTH_LONG).show();
            return;
        }
        final AppUpdateModel appUpdateModel = settings.updateSettings;

        if (!AppUpdateHelper.hasNewerVersion(appUpdateModel)) { // 已经是最新版本
            Toast.makeText(context, getString(R.string.already_updated), Toast.LENGTH_LONG).show();
            return;
        } else {
            AppUpdateHelper.checkAndShow(context, appUpdateModel, true, new UpdateDialog.UpdateListener() {
                @Override
                public void onUpgradeClick(boolean success) {
                }

                @Override
                public void onCloseDialog(Dialog dialog, AppUpdateModel model) {
                    dialog.dismiss();
                    AppUpdateHelper.saveDismissRecord(SettingActivity.this, model);
                }

                @Override
                public void onForceQuit() {
                    finish();
                }

                @Override
                public void onShow() {

                }

                @Override
                public void onDismiss() {
                }
            });
    }

}

/**
 * Keeps the size for the clear-cache check and writes it, formatted, into the cache row's detail
 * text. Both callers run on the UI thread: the posted runnable and the dialog's confirm button.
 */
public void setCacheSize(long cacheSizeBytes) {
    cacheSize = cacheSizeBytes;
    TextView detailView = (TextView) mItemCache.findViewById(R.id.detail);
    String fileSize = FileSizeUtils.formatSize(cacheSizeBytes);
    detailView.setText(fileSize);
}

/**
 * Shared by every row and by the logout button; it picks the action by view id.
 */
private View.OnClickListener itemClickListener = new View.OnClickListener() {
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_feedback:
                trackItemClick("设置页反馈按钮",null);
                Router.open("demoapp://app.example/feedback");
                break;
            case R.id.item_permission:
                Router.open("demoapp://app.example/permission");
                break;
            case R.id.item_about_us:
                Router.open("demoapp://app.example/about_us");
                break;
            case R.id.item_clear_cache:
                // The check uses the stored size, so a tap before the background read posts its
                // result gets the no-cache toast.
                if (cacheSize > 0L) {
                    showClearCacheDialog();
                } else {
                    Toast.makeText(v.getContext(), R.string.no_cache_to_clean, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.item_upgrade:
                // A tap while the badge shows hides it and stores the latest version under
                // newer_version, so bindItem keeps the badge hidden next time. The update check
                // then starts with progress shown.
                if (upgradeNewIcon.getVisibility() == View.VISIBLE) {
                    upgradeNewIcon.setVisibility(View.INVISIBLE);
                    final ClientSettings settings = AppConfig.getClientSettings();
                    SharedPrefs.putString(SettingActivity.this, "settings", "newer_version", settings.updateSettings.latestVersion);
                }
                showLoading2();
                setupToolbar();
                break;
            case R.id.btn_login_exit:
                showLogoutDialog();
                break;
            case R.id.item_blacklist:
                trackItemClick("设置页黑名单按钮","跳转链接");
                ReportRouter.openBlacklist();
                break;
            case R.id.item_report:
                trackItemClick("设置页举报历史按钮","跳转链接");
                ReportRouter.openReportList();
                break;
            default:
                break;
        }
    }
};

/**
 * On confirm the shown size drops to 0 at once, and the cache is cleared on a background thread.
 * Cancel has no listener, so it does nothing further.
 */
private void showClearCacheDialog() {

    (new AlertDialog.Builder(this))
            .setMessage(getString(R.string.clear_cache_warning))
            .setReversedStyle(true)
            .setPositiveButton(R.string.sure_text, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    setCacheSize(0L);
                    ThreadUtils.runInBackground(new Runnable() {

                        public void run() {
                            PreloadManager.getInstance().clearAll();
                        }
                    });
                }

            })
            .setNegativeButton(R.string.cancel_text, null)
            .show();
}

/**
 * Confirming only calls LoginHelper.logout; this page is not finished here.
 */
private void showLogoutDialog() {
    (new AlertDialog.Builder(this))
            .setMessage(getString(R.string.exit_login_tip))
            .setReversedStyle(true)
            .setPositiveButton(R.string.sure_text, new View.OnClickListener() {
                public void onClick(View v) {
                    LoginHelper.logout();
                }
            })
            .setNegativeButton(R.string.cancel_text, null)
            .create()
            .show();
}


    /**
     * Builds a click event with the given page name and title. The title may be null, as for the
     * feedback row, and extras are passed as null. The event is sent through
     * StatisticReporter.report.
     */
    private void trackItemClick(String name,String event) {
    final ReachReport.Builder builder = new ReachReport.Builder();
    builder.withEventType("CLICK")
            .withPageId("")
            .withPageName(name)
            .withElementType("btn")
            .withExtra1("设置页")
            .withExtra2("设置页")
            .withTitle(event)
            .withExtras((Map) null);
    final ReachReport report = builder.build();
        StatisticReporter.report(report);
}
}
