/*
 * Shows an update prompt whose layout follows AppUpdateHelper.isForceUpdate. A forced update shows
 * quit and upgrade buttons, no close icon, and cannot be cancelled; otherwise it shows one upgrade
 * button and a close icon. Each click reports a statistics event and notifies the UpdateListener,
 * and the upgrade buttons then open the app's store page. show and dismiss also notify the
 * listener, and show reports a page view.
 */
package com.lanmera.update.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmera.app.ChannelUtil;
import com.lanmera.migo.R;
import com.lanmera.statistic.StatisticReporter;
import com.lanmera.statistic.event.PageViewReport;
import com.lanmera.statistic.event.ReachReport;
import com.lanmera.update.AppUpdateHelper;
import com.lanmera.update.AppUpdateModel;

import java.util.HashMap;
import java.util.Map;

public class UpdateDialog extends Dialog implements View.OnClickListener {

    /**
     * Used only to build the store URI in getMarketUrl.
     */
    private Context context;
    private TextView forceQuitView;
    private TextView forceUpgradeView;
    private TextView normalUpgradeView;
    private TextView titleView;
    private ImageView closeButton;
    private AppUpdateModel updateModel;
    private UpdateListener listener;

    /**
     * Set once in the constructor; it picks the visible buttons, whether the dialog can be
     * cancelled, and the page names in reports.
     */
    private boolean forceUpdate;

    public UpdateDialog(Context context, AppUpdateModel updateModel, UpdateListener closeDialog) {
        this(context, R.style.BaseTransparentDialog);
        this.context = context;
        this.updateModel = updateModel;
        this.listener = closeDialog;
        // Must come before initDialog, because bindViews and setCancelable read forceUpdate.
        forceUpdate = AppUpdateHelper.isForceUpdate(this.updateModel);
        initDialog();
    }

    /**
     * Builds only the themed base dialog; its content comes from initDialog, which the other
     * constructor calls.
     */
    public UpdateDialog(Context context, int theme) {
        super(context, theme);
    }

    public void initDialog() {
        View root = LayoutInflater.from(getContext()).inflate(R.layout.widge_update_dialog, null);
        bindViews(root);
        // Android requires this window feature to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(root);
        // Taps outside never dismiss either kind of prompt.
        setCanceledOnTouchOutside(false);
        setCancelable(!forceUpdate);
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes the back key, so back does not close the prompt whether
                // or not it is cancelable.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }

                return false;
            }
        });

    }

    private void bindViews(View root) {
        forceQuitView = (TextView) root.findViewById(R.id.txt_force_quit);
        forceUpgradeView = (TextView) root.findViewById(R.id.txt_force_upgrade);
        normalUpgradeView = (TextView) root.findViewById(R.id.txt_normal_upgrade);
        titleView = (TextView) root.findViewById(R.id.txt_upgrade_title);
        closeButton = (ImageView) root.findViewById(R.id.iv_close);
        if (forceUpdate) {
            normalUpgradeView.setVisibility(View.GONE);
            forceQuitView.setVisibility(View.VISIBLE);
            forceUpgradeView.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.GONE);
        } else {
            forceQuitView.setVisibility(View.GONE);
            forceUpgradeView.setVisibility(View.GONE);
            normalUpgradeView.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.VISIBLE);
        }

        // All four views get the listener, but only the visible ones can be clicked.
        normalUpgradeView.setOnClickListener(this);
        forceUpgradeView.setOnClickListener(this);
        forceQuitView.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    private void openMarket() {
        Intent i = new Intent(Intent.ACTION_VIEW);
        // The market scheme with this app's package name targets its store listing.
        i.setData(Uri.parse("market://details?id=" + getContext().getPackageName()));
        getContext().startActivity(i);
    }

    @Override
    public void onClick(View v) {
        // Without a listener no button does anything, not even dismiss or open the store.
        if (listener == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.iv_close:
                trackClick("推荐升级弹窗关闭按钮", "推荐升级弹窗");
                // The close icon does not dismiss by itself; it passes this dialog and the model
                // to the listener.
                listener.onCloseDialog(this, updateModel);
                break;
            case R.id.txt_force_quit:
                // Dismissing first means the listener's onDismiss runs before onForceQuit.
                dismiss();
                trackClick("强制升级弹窗取消按钮", "强制升级弹窗");
                listener.onForceQuit();
                break;
            case R.id.txt_force_upgrade:
                // Order: dismiss, report the click, notify the listener, then open the store.
                dismiss();
                trackClick("强制升级弹窗升级按钮", "强制升级弹窗");
                listener.onUpgradeClick(forceUpdate);
                // 跳转到GP
                openMarket();
                break;
            case R.id.txt_normal_upgrade:
                dismiss();
                trackClick("推荐升级弹窗升级按钮", "推荐升级弹窗");
                listener.onUpgradeClick(forceUpdate);
                // 跳转到GP
                openMarket();
                break;
            default:
                break;
        }
    }

    private String getMarketUrl() {
        // Sent as the title of each click report.
        return "market://details?id=" + context.getPackageName();
    }

    @Override
    public void show() {
        // The window is shown before the listener and the page-view report are notified.
        super.show();
        if (listener != null) {
            listener.onShow();
        }
        trackShow();
    }

    @Override
    public void dismiss() {
        // Runs for every dismissal, including those made by the button handlers.
        super.dismiss();
        if (listener != null) {
            listener.onDismiss();
        }
    }

    private void trackShow() {
        StatisticReporter.report(new PageViewReport(forceUpdate ? "强制升级弹窗" : "推荐升级弹窗"));
    }

    private void trackClick(String pageName, String extra) {
        // The page id always follows forceUpdate, while pageName and extra come from the call
        // site.
        String pageId = forceUpdate ? "强制升级弹窗" : "推荐升级弹窗";
        ReachReport.Builder builder = new ReachReport.Builder();
        builder.withExtra1(pageId)
                .withPageName(pageName)
                .withExtra2(extra)
                .withElementType("btn")
                .withEventType("CLICK")
                .withTitle(getMarketUrl())
                .withExtras(buildStatParams());
        StatisticReporter.report(new ReachReport(builder));
    }

    private Map<String, String> buildStatParams() {
        // Reports the running version beside the offered latestVersion.
        Map<String, String> params = new HashMap<>(3);
        params.put("version_now", ChannelUtil.getVersionName());
        params.put("version_new", updateModel.latestVersion);
        return params;
    }


    /**
     * 监听弹框各个按钮的点击回调
     */
    public interface UpdateListener {
        void onForceQuit();

        void onCloseDialog(Dialog dialog, AppUpdateModel model);

        void onUpgradeClick(boolean isForceUpdate);

        void onShow();

        void onDismiss();
    }
}
