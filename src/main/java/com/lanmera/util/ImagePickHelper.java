/*
 * Launches the system image picker and the cropping screen, each returning its result to the given
 * request code.
 */
package com.lanmera.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import com.lanmera.migo.R;
import com.lanmera.ui.activity.CropperActivity;

public class ImagePickHelper {

    public static void startCropper(Activity activity, Uri uri, int requestCode) {
        Intent intent = new Intent(activity, CropperActivity.class);

        Bundle bundle = new Bundle();
        // A null or empty URI shows an error toast and starts nothing.
        String target = uri != null ? uri.toString() : null;
        if (TextUtils.isEmpty(target)) {
            Toast.makeText(activity, R.string.cropper_error_toast, Toast.LENGTH_SHORT).show();
            return;
        }
        bundle.putString("uri", target);
        // The URI travels as a string under "uri", with "type" fixed at 0.
        bundle.putInt("type", 0);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void pickImage(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK,
                null);
        intent.setDataAndType(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, requestCode);
    }
}
