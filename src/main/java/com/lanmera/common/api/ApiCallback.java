package com.lanmera.common.api;

import android.app.Activity;

import com.lanmera.ui.activity.BaseActivity;

import java.lang.ref.WeakReference;

/**
 * An ApiCallback2 for screens. It holds its activity weakly; with setCheckActivity(true) nothing is
 * delivered once that activity is finishing or gone. A result passes down one chain, so a subclass
 * overrides whichever step it names:
 * success: onSuccess(T) -> onSuccess(T, true) -> onResponse -> onLoaded;
 * failure: onFailure(T) -> onFailure(T, answered) -> onLoadFailed -> onError,
 * where answered tells whether the server sent an error body (false when no answer came).
 * With setShowLoading(true) the activity's loading indicator shows until the result arrives.
 */
public abstract class ApiCallback<T> implements ApiCallback2<T> {

    private final WeakReference<Activity> activityRef;
    private boolean checkActivity;
    private boolean showLoading;

    public ApiCallback() {
        this(null);
    }

    public ApiCallback(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    public Activity getActivity() {
        return activityRef.get();
    }

    public void setCheckActivity(boolean checkActivity) {
        this.checkActivity = checkActivity;
    }

    /**
     * Shows the activity's loading indicator now, when it is a BaseActivity, until the result.
     */
    public void setShowLoading(boolean show) {
        showLoading = show;
        Activity activity = getActivity();
        if (show && activity instanceof BaseActivity) {
            ((BaseActivity) activity).showLoading2();
        }
    }

    private void hideLoading() {
        Activity activity = getActivity();
        if (showLoading && activity instanceof BaseActivity) {
            ((BaseActivity) activity).hideLoading2();
        }
    }

    private boolean isDelivered() {
        hideLoading();
        Activity activity = getActivity();
        return !checkActivity || (activity != null && !activity.isFinishing() && !activity.isDestroyed());
    }

    @Override
    public void onSuccess(T result) {
        if (isDelivered()) {
            onSuccess(result, true);
        }
    }

    @Override
    public void onFailure(T error) {
        if (isDelivered()) {
            onFailure(error, error != null);
        }
    }

    public void onSuccess(T result, boolean completed) {
        onResponse(result, completed);
    }

    public void onResponse(T result, boolean completed) {
        onLoaded(result, completed);
    }

    public void onLoaded(T result, boolean completed) {
    }

    public void onFailure(T error, boolean answered) {
        onLoadFailed(error, answered);
    }

    public void onLoadFailed(T error, boolean answered) {
        onError(error);
    }

    public void onError(T error) {
    }
}
