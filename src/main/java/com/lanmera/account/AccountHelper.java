package com.lanmera.account;

import android.app.Activity;

import com.lanmera.im.listener2.ContactService;

/**
 * Account-side clean-up for activities that the app watchdog sees go.
 */
public class AccountHelper {

    /**
     * Drops the friends' online-state listeners that the activity registered, whatever its base
     * class, so none of them calls into it after destroy.
     */
    public static void onActivityDestroyed(Activity activity) {
        ContactService.getInstance().removeActivityListeners(activity);
    }
}
