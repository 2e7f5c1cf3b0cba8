/*
 * Uploads local images one at a time on a background thread. Each path is compressed to base64 and
 * posted through the setting service as the "file" field, and the returned imageUrl values are
 * joined into one string. Back on the main thread, that string goes to a weakly held callback, and
 * an empty string is reported as failure.
 */
package com.lanmera.setting.api;

import android.os.AsyncTask;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.lanmera.base.ServiceLocator;
import com.lanmera.base.api.Pack;
import com.lanmera.common.util.Logger;
import com.lanmera.util.ImageCompressor;

import java.lang.ref.WeakReference;
import java.util.Map;

public class UploadImagesTask extends AsyncTask<String[],Void, String> {
    public interface UploadCallback {
        void onUploaded(String url);

        void onUploadFailed();
    }
    /**
     * Because the reference is weak, if the callback has been collected by the time the task ends,
     * neither callback method runs.
     */
    private WeakReference<UploadCallback> callbackRef;

    public UploadImagesTask(UploadCallback callback) {
        this.callbackRef = new WeakReference<>(callback);
    }

    @Override
    protected String doInBackground(String[] ... strings) {
        return uploadImages(strings);
    }

    protected String uploadImages(String [] ...strings) {
        // 逐张上传图片，返回的地址以 "|" 连接
        String[] paths = strings[0];
        StringBuilder urls = new StringBuilder();
        int count = paths == null ? 0 : paths.length;
        if (paths != null && count > 0) {
            // One map is reused for every request and cleared before each put, so it holds only
            // the current image.
            Map<String, String> map = new ArrayMap<>();
            for (int i = 0; i < count; i++) {
                String targetLogoUrl = new ImageCompressor.Builder()
                        .setSourceUri(paths[i])
                        .setMode(ImageCompressor.Builder.MODE_BASE64)
                        .build()
                        .compressWithConfig().base64Data;

                // A path that cannot be compressed is logged and skipped, so the result can hold
                // fewer URLs than there were paths.
                if (targetLogoUrl == null) {
                    Logger.log("UploadImagesTask", "imgToBase64 error");
                } else {
                    map.clear();
                    map.put("file", targetLogoUrl);
                    // Any exception from the request or from reading imageUrl is caught here, so
                    // one failed image does not stop the rest.
                    try {
                        Pack<JsonObject> result = ServiceLocator.getSettingService()
                                .uploadImages(map)
                                .execute();
                        // Only code 200 with non-null data adds a URL. For example, three paths
                        // where the second upload fails give "a|c".
                        if (result.code == 200) {
                            Logger.log("UploadImagesTask", "uploadAvatar succcess");
                            if (result.data != null) {
                                // Each URL after the first is preceded by "|", so an image that
                                // fails leaves no empty piece, even the last one.
                                if (urls.length() > 0) {
                                    urls.append("|");
                                }
                                urls.append(result.data.get("imageUrl").getAsString());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.log("UploadImagesTask", "uploadAvatar Exception");
                    }
                }
            }
        }
        Logger.log("UploadImagesTask", urls.toString());
        return urls.toString();
    }

    protected void notifyResult(String url) {
        super.onPostExecute(url);
        if (callbackRef != null && callbackRef.get() != null) {
            // Partial success still goes to onUploaded, with only the URLs that succeeded.
            if (TextUtils.isEmpty(url)) {
                callbackRef.get().onUploadFailed();
            } else {
                callbackRef.get().onUploaded(url);
            }
        }
    }

    @Override
    protected void onPostExecute(String url) {
        notifyResult(url);
    }
}
