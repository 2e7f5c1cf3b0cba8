/*
 * Passes friend lookup results on to an activity held only through a WeakReference, so the
 * callback does not keep that activity alive. Each result is dropped unless the activity still
 * exists and is neither finishing nor destroyed. Subclasses override the empty dispatch methods
 * and reach the activity through getActivity.
 */
package com.lanmera.friends.callback;

import android.app.Activity;

import com.lanmera.friends.model.Friend;

import java.lang.ref.WeakReference;

/**
 * A callback that uses a weak reference to keep the activity that calls it. So
 * it won't leak the activity.
 */
public class ActivityFriendCallback<T extends Activity> implements FriendCallback {

    protected WeakReference<T> activityRef;

    public ActivityFriendCallback(T activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public void onFriendLoaded(Friend friend) {
        if (isActivityAlive()) {
            dispatchFriendLoaded(friend);
        }
    }

    @Override
    public void onFriendNotFound() {
        if (isActivityAlive()) {
            dispatchFriendNotFound();
        }
    }

    /**
     * Empty hook for subclasses to override; it runs only after isActivityAlive has passed.
     */
    public void dispatchFriendLoaded(Friend friend) {
    }

    public void dispatchFriendNotFound() {
    }

    public T getActivity() {
        return activityRef == null ? null : activityRef.get();
    }

    /**
     * Returns false once the activity has been collected, has begun finishing or has been
     * destroyed.
     */
    private boolean isActivityAlive() {
        return activityRef != null && activityRef.get() != null &&
                !activityRef.get().isFinishing() && !activityRef.get().isDestroyed();
    }
}
