/*
 * Requests a permission through PermissionUtils and drives the library's permission screen by
 * hand. First the system asks for a rationale, which shows an explanation dialog naming the phone
 * permission. Its positive button starts a second screen, whose request is then denied. The denial
 * reaches the callback and a second dialog leading to settings is shown.
 */
package com.lanmera.util;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.lanmera.migo.R;
import com.yanzhenjie.permission.PermissionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PermissionUtilsTest {

    private Activity activity;
    /**
     * Holds what onDenied reports; it stays empty unless that callback runs.
     */
    private final List<String> denied = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Runs the permission screen that the request started; rationale tells whether the system
     * wants an explanation first.
     */
    private PermissionActivity runPermissionScreen(boolean rationale) {
        // Each call reads the host's next started intent, so the second call picks up the request
        // started again by the rationale's positive button.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<PermissionActivity> controller = Robolectric.buildActivity(PermissionActivity.class, intent);
        // Set before setup() runs the screen's lifecycle, so the screen sees the chosen rationale
        // answer from the start.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, rationale);
        return controller.setup().get();
    }

    @Test
    public void rationaleThenSettingsDialogWhenThePhonePermissionIsRefused() {
        PermissionUtils.requestPermission(activity, 1, false, new PermissionUtils.PermissionCallback() {
            @Override
            public void onGranted(List<String> permissions) {
            }

            @Override
            public void onDenied(List<String> permissions) {
                denied.addAll(permissions);
            }
        });

        runPermissionScreen(true);
        Dialog rationale = ShadowDialog.getLatestDialog();
        assertTrue(rationale.isShowing());
        String message = ((TextView) rationale.findViewById(R.id.tv_msg)).getText().toString();
        assertTrue(message, message.contains(activity.getString(R.string.grant_permission_read_phone)));

        rationale.findViewById(R.id.btn_positive).performClick();
        PermissionActivity request = runPermissionScreen(false);
        // Delivers a denial for the request code the screen actually used, as the system would
        // after a refusal.
        request.onRequestPermissionsResult(shadowOf(request).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_DENIED});

        assertEquals("[" + Manifest.permission.READ_PHONE_STATE + "]", denied.toString());
        Dialog settings = ShadowDialog.getLatestDialog();
        // A new dialog, not the rationale, whose positive button reads as the go-to-settings
        // string.
        assertTrue(settings != rationale && settings.isShowing());
        assertEquals(activity.getString(R.string.go_setting),
                ((TextView) settings.findViewById(R.id.btn_positive)).getText().toString());
    }
}
