package com.lanmera.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import java.io.File;

/**
 * Where downloads go, and copying a picture into the gallery.
 */
public class StorageUtils {

    /**
     * The app's external "download" folder, or its internal one when there is no external storage.
     */
    public static String getDownloadDir(Context context) {
        File dir = context.getExternalFilesDir("download");
        if (dir == null) {
            dir = new File(context.getFilesDir(), "download");
        }
        return dir.getAbsolutePath();
    }

    /**
     * Inserts the image file into the device's pictures under the given title; false when it fails.
     */
    public static boolean saveToGallery(Context context, String path, String title, String description) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        return bitmap != null
                && MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, title, description) != null;
    }
}
