/*
 * Wraps runtime permission requests made through AndPermission and turns denials into explanatory
 * dialogs. A caller picks a permission group by a numeric type, and doRequestPermissions requests
 * it with code 1000 and reports the granted or denied list to the callback. On denial it either
 * re-requests once or, for permanently denied permissions, offers a dialog that opens the system
 * settings page. A static tri-state flag, pendingSettings, decides whether that settings dialog
 * may appear and is reset at the start of every request. Separate checks report whether one
 * permission, or both storage permissions, are held.
 */
package com.lanmera.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.util.ArraySet;
import android.text.TextUtils;
import android.view.View;

import com.lanmera.app.XgameApplication;
import com.lanmera.migo.R;
import com.lanmera.util.dialog.AlertDialog;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;
import com.yanzhenjie.permission.SettingService;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * 权限相关工具类
 */
public class PermissionUtils {

    /**
     * Every permission of the groups below except RECORD_AUDIO.
     */
    private static final String[] ALL_PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    private static final String[] PHONE_PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE
    };

    private static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    private static final String[] LOCATION_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    private static final String[] STORAGE_LOCATION_PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    private static final String[] AUDIO_STORAGE_PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * Receives the lists AndPermission reports; onDenied can be called twice when the retry is
     * also denied.
     */
    public interface PermissionCallback {
        void onGranted(List<String> permissions);
        void onDenied(List<String> permissions);
    }

    public static void requestPermission(Activity activity, int type, boolean isBindMobile, PermissionCallback callback) {
        // Passes isBindMobile as the cancelable argument and always allows one retry.
        doRequestPermissions(activity, isBindMobile, true, callback, getPermissionsByType(type));
    }

    /**
     * Maps type codes: 1 is phone state, 2 is storage plus location, 3 is storage, 4 is location
     * and 5 is audio plus storage; any other value returns null.
     */
    public static String[] getPermissionsByType(int type) {
        String[] permissions = null;

        switch (type) {
            case 5:
                permissions = AUDIO_STORAGE_PERMISSIONS;
                break;
            case 1:
                permissions = PHONE_PERMISSIONS;
                break;
            case 3:
                permissions = STORAGE_PERMISSIONS;
                break;
            case 4:
                permissions = LOCATION_PERMISSIONS;
                break;
            case 2:
                permissions = STORAGE_LOCATION_PERMISSIONS;
                break;
            default:
                break;
        }
        return permissions;
    }

    public static void doRequestPermissions(final Activity activity, boolean cancelable, final boolean isShouldRetry, final PermissionCallback callback, final String[] requestPermissions) {
        // 重置开启设置标志
        pendingSettings = null;
        // pendingSettings was just reset to null, which blocks the settings dialog until onFailed
        // sets it to true. This code is the one onSucceed checks and the settings page reuses.
        final int requestCode = 1000;
        AndPermission.with(activity).requestCode(requestCode).permission(requestPermissions).
                callback(new PermissionListener() {
                    @Override
                    public void onSucceed(int requestCode, List<String> grantedPermissions) {
                        // Grants are reported only for request code 1000.
                        switch (requestCode) {
                            case 1000:
                                if (callback != null) {
                                    callback.onGranted(grantedPermissions);
                                }
                                break;
                        }
                        // 回调后，接触开启系统设置标志
                        pendingSettings = false;
                    }

                    @Override
                    public void onFailed(int requestCode, List<String> deniedPermissions) {
                        // With no callback, a denial closes the activity.
                        if (callback != null) {
                            callback.onDenied(deniedPermissions);
                        } else {
                            activity.finish();
                        }

                        // 是否需要重试
                        if (isShouldRetry) {
                            // Permanently denied permissions get the settings dialog instead of a
                            // retry. Other denials are requested once more with isShouldRetry
                            // false, so a second denial neither retries again nor shows the
                            // rationale or settings dialogs.
                            if (!AndPermission.hasPermission((Context) activity, deniedPermissions)) {
                                // 开启设置页对话框
                                boolean isResolveWithSettings = AndPermission.hasAlwaysDeniedPermission(activity, deniedPermissions);
                                if (isResolveWithSettings) {
                                    pendingSettings = true;
                                    showSettingsDialog(activity, deniedPermissions);
                                } else {
                                    // 不开启设置页解决
                                    doRequestPermissions(activity, true, false, callback, requestPermissions);
                                }
                            }
                        }
                    }
                }).rationale(new RationaleListener() {
            @Override
            public void showRequestPermissionRationale(int requestCode, final Rationale executor) {
                // On the first attempt a non-cancelable dialog explains all requested permissions
                // before the request resumes; on the retry it resumes at once.
                if (isShouldRetry) {
                    List<String> rationaleList = Arrays.asList(requestPermissions);
                    new AlertDialog.Builder(activity)
                            .setMessage(buildRationaleMessage(activity, rationaleList))
                            .setCancelable(false)
                            .setPositiveButton(activity.getString(android.R.string.ok), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    executor.resume();
                                }
                            }).show();
                } else {
                    executor.resume();
                }
            }
        }).start();
    }

    // 控制开启系统权限设置页的标志
    private static Boolean pendingSettings;

    /**
     * 弹出设置对话框
     */
    private static void showSettingsDialog(final Activity activity, List<String> deniedPermissions) {
        // Shows nothing unless the flag is true, then clears it right after showing, so a second
        // call before the user taps is ignored. Tapping the button opens the settings page for
        // code 1000 and sets the flag back to true.
        if (pendingSettings == null || !pendingSettings) {
            return;
        }

        String rationale = buildRationaleMessage(activity, deniedPermissions);

        final SettingService settingPage = AndPermission.defineSettingDialog(activity, 1000);
        new AlertDialog.Builder(activity)
                .setMessage(rationale)
                .setCancelable(false)
                .setPositiveButton(activity.getString(R.string.go_setting), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        settingPage.execute();
                        pendingSettings = true;
                    }
                }).show();

        pendingSettings = false;
    }

    /**
     * 组装文案
     */
    private static String buildRationaleMessage(Context context, List<String> deniedPermissions) {
        // Returns an empty string for a null or empty list. Only phone state and the two storage
        // permissions have texts, and the ArraySet keeps one storage text when both are denied.
        // Location or audio alone yield just the start and end texts, and the order follows the
        // set's iteration, not necessarily the list.
        String rationale = "";
        if (deniedPermissions != null && deniedPermissions.size() > 0) {
            ArraySet<String> rationaleList = new ArraySet<>();
            for (String deniedPermission : deniedPermissions) {
                if (Manifest.permission.READ_PHONE_STATE.equalsIgnoreCase(deniedPermission)) {
                    rationaleList.add(context.getString(R.string.grant_permission_read_phone));
                } else if (Manifest.permission.READ_EXTERNAL_STORAGE.equalsIgnoreCase(deniedPermission) || Manifest.permission.WRITE_EXTERNAL_STORAGE.equalsIgnoreCase(deniedPermission)) {
                    rationaleList.add(context.getString(R.string.grant_permission_write_storage));
                }
            }

            StringBuilder sb = new StringBuilder();
            sb.append(context.getString(R.string.grant_permission_start));
            Iterator<String> iterator = rationaleList.iterator();
            while (iterator.hasNext()) {
                sb.append(iterator.next());
                if (iterator.hasNext()) {
                    sb.append("、");
                }
            }
            sb.append(context.getString(R.string.grant_permission_end));
            rationale = sb.toString();
        }
        return rationale;
    }

    /**
     * 是否已经获得权限
     */
    public static boolean isPermissionGranted(String permission) {
        // Empty or null names return false; the check goes through the application instance with
        // checkCallingOrSelfPermission.
        if (TextUtils.isEmpty(permission)) {
            return false;
        }
        Context context = XgameApplication.getInstance();
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 判断读写权限是否被允许
     */
    public static boolean hasStoragePermissions() {
        String writeStorage = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
        String readStorage = Manifest.permission.READ_EXTERNAL_STORAGE;
        //storage permission
        boolean hasStoragePermissions = PermissionUtils.isPermissionGranted(writeStorage);
        // Both storage permissions must be granted; read is only checked once write is.
        if (hasStoragePermissions) {
            hasStoragePermissions = PermissionUtils.isPermissionGranted(readStorage);
            if (hasStoragePermissions) {
                return true;
            }
        }
        return false;
    }
}
