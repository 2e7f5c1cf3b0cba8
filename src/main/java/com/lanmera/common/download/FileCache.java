/*
 * Keeps downloaded files on disk under a hash of their URL and notifies the FileCallback stored
 * for that URL, if any, on the main thread. request either posts the existing path or queues the
 * URL with a Downloader on a single-thread executor, which calls save. Downloads therefore run one
 * after another off the main thread. save streams the body into a .tmp file and renames it, so a
 * partial download never appears under the final name.
 */
package com.lanmera.common.download;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lanmera.common.net.HttpClientFactory;
import com.lanmera.common.util.HashUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import okhttp3.Request;
import okhttp3.Response;

public class FileCache {

    public interface FileCallback {
        void onFileReady(String path);
    }

    private String cacheDir;

    private Handler handler;

    private Map<String, FileCallback> listeners;

    /**
     * URLs handed to the downloader and not yet finished; save removes one entry for its URL in
     * its finally block whatever the outcome.
     */
    private List<String> pending;

    private Downloader<DownloadResult> downloader;

    /**
     * Files are kept in cacheDir. Fetches run one at a time on a background thread, and listeners
     * are told on the main thread.
     */
    public FileCache(String cacheDir) {
        this.cacheDir = cacheDir;
        handler = new Handler(Looper.getMainLooper());
        listeners = new ConcurrentHashMap<>();
        pending = Collections.synchronizedList(new ArrayList<String>());
        downloader = new Downloader<>(new DownloadCallback<DownloadResult>() {
            @Override
            public void onResult(DownloadResult result) {
                save(((UrlRequest) result).getUrl());
            }
        }, Executors.newSingleThreadExecutor());
    }

    /**
     * Downloads the URL into cacheDir under the hash of the URL and tells its listener the path.
     * A failed download leaves no file behind.
     */
    private void save(String url) {
        // request uses the same hash of the URL bytes, so both agree on the file name.
        final String key = HashUtil.hash(url.getBytes());
        File dir = new File(cacheDir);
        File file = new File(dir, key);
        File tmp = new File(dir, key + ".tmp");
        try {
            dir.mkdirs();
            // Blocking call; it runs on the downloader's background thread, not the main thread.
            Response response = HttpClientFactory.getClient().newCall(new Request.Builder().url(url).build()).execute();
            try {
                // A non-2xx status or missing body returns early; the finally blocks still close
                // the response, delete the .tmp file and remove the URL from pending.
                if (!response.isSuccessful() || response.body() == null) {
                    return;
                }
                InputStream in = response.body().byteStream();
                OutputStream out = new FileOutputStream(tmp);
                try {
                    byte[] buf = new byte[8192];
                    int len;
                    while ((len = in.read(buf)) != -1) {
                        out.write(buf, 0, len);
                    }
                } finally {
                    out.close();
                }
            } finally {
                response.close();
            }
            // The file appears under its final name only after the stream is fully written and
            // closed; a failed rename notifies no listener.
            if (!tmp.renameTo(file)) {
                return;
            }
            final FileCallback listener = listeners.get(url);
            if (listener != null) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFileReady(getPath(key));
                    }
                });
            }
        } catch (IOException | IllegalArgumentException e) {
            // the file is fetched again on the next request
        } finally {
            // Runs on every path; after a successful rename the .tmp file no longer exists and
            // delete does nothing.
            tmp.delete();
            pending.remove(url);
        }
    }

    private void post(Runnable runnable) {
        handler.post(runnable);
    }

    /**
     * path is a name relative to cacheDir, such as a URL hash; null or empty gives false.
     */
    public boolean exists(String path) {
        return !TextUtils.isEmpty(path) && new File(cacheDir + File.separator + path).exists();
    }

    public void request(String url) {
        if (!TextUtils.isEmpty(url)) {
            final String key = HashUtil.hash(url.getBytes());
            // A cached file skips the download and posts its path to the URL's listener, if one is
            // stored.
            if (exists(key)) {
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
                // There is no check against pending, so requesting the same URL twice before it
                // finishes queues two downloads that run one after the other.
                pending.add(url);
                downloader.fetch(url);
            }
        }
    }

    /**
     * Returns cacheDir joined with path when that file exists, otherwise null.
     */
    public String getPath(String path) {
        return exists(path) ? cacheDir + File.separator + path : null;
    }
}
