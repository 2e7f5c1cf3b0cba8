/*
 * Shows at most one loading dialog at a time over an activity held through a weak reference. Every
 * showLoading variant dismisses the current dialog before building a new one. updateLoading only
 * changes the message of the dialog already built, and all calls do nothing once the activity is
 * collected or finishing.
 */
package com.lanmera.account.view;

import android.app.Activity;

import com.lanmera.common.widget.LoadingDialog;

import java.lang.ref.WeakReference;

public class LoadingDialogHelper {

    public LoadingDialogHelper(Activity activity) {
        this.activityRef = new WeakReference<Activity>(activity);
    }

    private LoadingDialog.LoadingDialogBuilder dialog;
    /**
     * Weak, so a helper that outlives the activity does not keep it in memory.
     */
    private WeakReference<Activity> activityRef;

    public void showLoading(int msg) {
        if (activityRef.get() != null) {
            if (!isActivityAlive()) {
                return;
            }

            // Dismiss first: the field is about to be replaced, and a dialog left showing could no
            // longer be dismissed through this helper.
            dismissLoading();
            dialog = new LoadingDialog.LoadingDialogBuilder(activityRef.get(), msg);
            dialog.create().show();
        }
    }

    private boolean isActivityAlive() {
        if (this.activityRef.get() == null || this.activityRef.get().isFinishing()) {
            return false;
        }
        return true;
    }

    public void showLoading(String msg) {
        if (activityRef.get() != null) {
            if (!isActivityAlive()) {
                return;
            }
            dismissLoading();
            dialog = new LoadingDialog.LoadingDialogBuilder(activityRef.get(), msg);
            dialog.create().show();
        }
    }

    public void updateLoading(String msg) {
        if (activityRef.get() != null) {
            if (!isActivityAlive()) {
                return;
            }
            // Creates no dialog; before any showLoading call this does nothing.
            if (dialog != null) {
                dialog.updateMessage(msg);
            }
        }
    }

    public void showLoading() {
        if (activityRef.get() != null) {
            if (!isActivityAlive()) {
                return;
            }
            dismissLoading();
            dialog = new LoadingDialog.LoadingDialogBuilder(activityRef.get());
            dialog.create().show();
        }
    }

    public void dismissLoading() {
        // The builder is kept after dismissing, so a later updateLoading still reaches it.
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
