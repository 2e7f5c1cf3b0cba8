/*
 * Entry screen that either finishes at once or starts the app. It proceeds only when it is the
 * task root, or when the launch URI fragment is 1. It then reports the page and waits for client
 * settings. Both the success and failure callbacks route to home or login depending on login
 * state, then finish.
 */
package com.lanmera.ui.activity;

import android.net.Uri;
import android.os.Bundle;

import com.lanmera.account.AccountManager;
import com.lanmera.base.AppConfig;
import com.lanmera.base.model.ClientSettings;
import com.lanmera.common.util.Logger;
import com.lanmera.router.core.Router;
import com.lanmera.statistic.StatisticReporter;

public class SplashActivity extends BaseActivity {
    private static final String TAG = SplashActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Uri intentUri = getIntent().getData();
        // Without a data URI the fragment is empty. A URI with no fragment gives null, which the
        // equals check below handles.
        String notForward = intentUri != null ? intentUri.getFragment() : "";

        // When this activity is not the task root, other activities sit below it in the task. This
        // copy then finishes, unless the fragment forces startup.
        if (isTaskRoot() || "1".equals(notForward)) {
            StatisticReporter.reportPageState("启动页", "READY", null);

            loadClientSettings();
        } else {
            finish();
        }
    }

    private void navigateNext() {
        if (AccountManager.getInstance().isLoggedIn()) {
            Router.open("xgame://migo.com/home");
        } else {
            Router.open("xgame://migo.com/login");
        }

        finish();
    }

    private void loadClientSettings() {
        AppConfig.requestClientSettings();

        // Success and failure both continue, so startup does not depend on the settings loading.
        // Each callback first checks that the activity is still alive.
        AppConfig.getClientSettings(new AppConfig.ClientSettingsListener() {
            @Override
            public void onSuccess(ClientSettings settings) {
                Logger.debug(TAG, "load ClientSettings success ");
                if (!isDestroyedOrFinishing()) {
                    navigateNext();
                }
            }

            @Override
            public void onFailure() {
                Logger.debug(TAG, "load ClientSettings fail ");
                if (!isDestroyedOrFinishing()) {
                    navigateNext();
                }
            }
        }, false);
    }
}
