package com.lanmera.common.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.lanmera.app.XgameApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Scaling, saving and encoding of pictures. A null format means JPEG.
 */
public class BitmapUtils {

    /**
     * Scales to the exact size.
     */
    public static Bitmap resize(Bitmap source, int width, int height) {
        return Bitmap.createScaledBitmap(source, width, height, true);
    }

    /**
     * Scales down, keeping the aspect ratio, so that the picture fits in maxWidth x maxHeight.
     */
    public static Bitmap scaleBitmap(Bitmap source, double maxWidth, double maxHeight) {
        double scale = Math.min(maxWidth / source.getWidth(), maxHeight / source.getHeight());
        if (scale >= 1) {
            return source;
        }
        return Bitmap.createScaledBitmap(source, (int) Math.round(source.getWidth() * scale),
                (int) Math.round(source.getHeight() * scale), true);
    }

    /**
     * Writes the picture to dir (the app cache when null) as fileName (a new name when null) and
     * returns its path, or null when it cannot be written.
     */
    public static String saveBitmap(String dir, Bitmap bitmap, String fileName, int quality) {
        File folder = dir != null ? new File(dir) : XgameApplication.getAppContext().getCacheDir();
        File file = new File(folder, fileName != null ? fileName : "img_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = null;
        try {
            folder.mkdirs();
            out = new FileOutputStream(file);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out) ? file.getAbsolutePath() : null;
        } catch (IOException e) {
            Logger.error(e);
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Base64 of the compressed picture, after the prefix when one is given.
     */
    public static String bitmapToBase64(Bitmap.CompressFormat format, Bitmap bitmap, String prefix, int quality) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(format != null ? format : Bitmap.CompressFormat.JPEG, quality, out);
        String base64 = Base64Utils.encode(out.toByteArray());
        return prefix != null ? prefix + base64 : base64;
    }

    /**
     * bitmapToBase64 of the image file at path; null when it is not a readable picture.
     */
    public static String imageToBase64(String path, Bitmap.CompressFormat format, String prefix) {
        return bitmapToBase64(format, BitmapFactory.decodeFile(path), prefix, 100);
    }

    /**
     * The file path of a picture picked from the gallery, or null.
     */
    public static String getImagePath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
