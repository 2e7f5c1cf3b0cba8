package com.lanmera.common.download;

import android.os.Handler;
import android.text.TextUtils;

import com.lanmera.common.util.HashUtil;

import java.io.File;
import java.util.List;
import java.util.Map;

public class FileCache {

    public interface FileCallback {
        void onFileReady(String path);
    }

    private String cacheDir;

    private Handler handler;

    private Map<String, FileCallback> listeners;

    private List<String> pending;

    private Downloader<DownloadResult> downloader;

    private void post(Runnable runnable) {
        handler.post(runnable);
    }

    /**
     * The path is relative to cacheDir. An empty or null path counts as missing.
     */
    public boolean exists2(String path) {
        return !TextUtils.isEmpty(path) && new File(cacheDir + File.separator + path).exists();
    }

    /**
     * The file name is the hash of the URL bytes in the platform charset. Listeners are looked up
     * by the original URL, not the hash. A cached file notifies the listener through the handler
     * with its full path. Otherwise the URL is queued in pending and fetched. Empty URLs are
     * ignored.
     */
    public void request(String url) {
        if (!TextUtils.isEmpty(url)) {
            final String key = HashUtil.hash(url.getBytes());
            if (exists2(key)) {
                if (listeners != null && listeners.size() > 0) {
                    final FileCallback listener = listeners.get(url);
                    if (listener != null) {
                        post(new Runnable(){
                            @Override
                            public void run() {
                                listener.onFileReady(getPath(key));
                            }
                        });
                    }
                }
            } else {
                pending.add(url);
                downloader.fetch(url);
            }
        }
    }

    /**
     * Returns null when the file is not in cacheDir.
     */
    public String getPath(String path) {
        return exists2(path) ? cacheDir + File.separator + path : null;
    }
}
