package com.lanmera.utils;

import android.content.Context;
import android.provider.MediaStore;

import com.lanmera.common.util.Logger;

import java.io.File;
import java.io.FileNotFoundException;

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
        try {
            return MediaStore.Images.Media.insertImage(context.getContentResolver(), path, title, description) != null;
        } catch (FileNotFoundException e) {
            Logger.error(e);
            return false;
        }
    }
}
