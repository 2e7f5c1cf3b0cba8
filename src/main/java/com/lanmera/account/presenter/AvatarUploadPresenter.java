package com.lanmera.account.presenter;

import android.content.Context;

import com.lanmera.account.model.LoginModelImpl;
import com.lanmera.account.status.AccountStatusReporter;
import com.lanmera.account.view.LoadingView;
import com.lanmera.account.view.StatusListener;
import com.lanmera.common.util.Logger;

import java.util.Map;

/**
 * Uploads a new avatar for the signed-in user through LoginModelImpl (upload, then the profile
 * change) and tells the attached view the outcome: hideLoading when the profile was saved,
 * showLoading with the error when a step failed. While paused, the outcome waits for resume.
 */
public class AvatarUploadPresenter implements StatusListener {

    private static final int STATUS_SAVED = 2;
    private static final int STATUS_FAILED = 3;

    private final LoginModelImpl model = new LoginModelImpl();
    private final int requestCode;
    private LoadingView view;
    private boolean paused;
    private int pendingStatus;
    private String pendingMessage;

    /**
     * requestCode tags this presenter's uploads in the log.
     */
    public AvatarUploadPresenter(Context context, int requestCode) {
        this.requestCode = requestCode;
    }

    public void attachView(LoadingView view) {
        this.view = view;
        AccountStatusReporter.addListener(this);
    }

    public void uploadAvatar(String path, Map<String, String> data) {
        Logger.info("AvatarUpload", "upload " + requestCode + ": " + path);
        pendingMessage = null;
        model.uploadAvatar(path, data);
    }

    public void resume() {
        paused = false;
        if (pendingStatus != 0) {
            int status = pendingStatus;
            pendingStatus = 0;
            deliver(status);
        }
    }

    public void pause() {
        paused = true;
    }

    public void destroy() {
        AccountStatusReporter.removeListener(this);
        view = null;
    }

    @Override
    public void onStatusChanged(int status) {
        if (status != STATUS_SAVED && status != STATUS_FAILED) {
            return;
        }
        if (paused) {
            pendingStatus = status;
        } else {
            deliver(status);
        }
    }

    private void deliver(int status) {
        if (view == null) {
            return;
        }
        if (status == STATUS_SAVED) {
            view.hideLoading();
        } else {
            view.showLoading(pendingMessage);
        }
    }

    @Override
    public void onStatusMessage(int errorType, String msg) {
        pendingMessage = msg;
    }

    @Override
    public void onStatusCleared(int status) {
        pendingStatus = 0;
    }
}
