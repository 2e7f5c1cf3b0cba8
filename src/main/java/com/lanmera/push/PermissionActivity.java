/*
 * Runs a short-lived activity that asks for the permissions passed in its "permissions" extra and,
 * when any is granted, registers for push before finishing.
 */
package com.lanmera.push;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

public class PermissionActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= 23) {
            requestMyPermissions();
        }
    }

    private void requestMyPermissions() {
        // The extra must be present; XGameMessageReceiver sets it when it starts this activity.
        String[] permissions = getIntent().getStringArrayExtra("permissions");
        for (int i = 0; i < permissions.length; i++) {
            if (checkSelfPermission(permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                // If any permission is missing, the whole array is requested at once under code 1,
                // and finishing waits for the result callback.
                requestPermissions(permissions,
                        1);
                return;
            }
        }
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        if (requestCode == 1) {
            // One granted permission out of several is enough to trigger registration.
            boolean grant = false;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    grant = true;
                }
            }
            if (grant) {
                Log.w("PermissionActivity", "Permissions granted:");
                PushHelper.registerPush(getApplicationContext());
            }
            finish();
        }
    }
}
