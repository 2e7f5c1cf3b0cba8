/*
 * Downloads an HTTP resource into a uniquely named file in the app's download directory. download
 * checks the directory and URL, then passes doDownload to TaskExecutor, which streams the response
 * body to disk and reports through the callback. init must run first, since download uses the
 * Context and Random it sets.
 */
package com.lanmera.download;

import android.content.Context;

import com.lanmera.common.util.FileUtils;
import com.lanmera.uri.UrlUtils;
import com.lanmera.utils.StorageUtils;
import com.lanmera.utils.TaskExecutor;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Random;

class HttpDownloader implements Downloader {

    private static int bufferSize = 1024 * 10;
    private static int HTTP_OK = 200;
    private static int EOF = -1;

    /**
     * Connect and read timeout, 5 * 1000 = 5000 ms each.
     */
    private static int connectTimeout = 5 * 1000;

    private Context context;
    private Random random;

    public void init(Context context) {
        this.context = context;
        random = new Random();
    }

    @Override
    public void download(final String url, final DownloadCallback callback) {
        String urlName = UrlUtils.getFileName(url);
        String downloadDir = StorageUtils.getDownloadDir(context);
        // Creation is attempted only for a non-empty directory; a createDirs failure aborts before
        // any network work.
        if (!UrlUtils.isEmpty(downloadDir) &&
                !FileUtils.createDirs(downloadDir)) {
            callback.onError(url, "create file fail!");
            return;
        }
        final String downloadFilePath = downloadDir + File.separator + buildFileName(urlName);
        // Errors up to here reach the callback on the caller's thread, before download returns.
        if (!UrlUtils.isValidUrl(url)) {
            callback.onError(url, "Invalid url");
            return;
        }
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                doDownload(url, downloadFilePath, callback);
            }
        });
    }

    private void doDownload(String url, String path, DownloadCallback callback) {
        URL downloadUrl;
        HttpURLConnection conn = null;
        FileOutputStream fos = null;
        BufferedInputStream mInStream = null;
        try {
            downloadUrl = new URL(url);
            conn = (HttpURLConnection) downloadUrl.openConnection();
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(connectTimeout);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.connect();
            int responseCode = conn.getResponseCode();
            // Only status 200 counts as success; other codes are reported with their number and
            // nothing is written.
            if (responseCode != HTTP_OK) {
                callback.onError(url, "http connection fail, code: " + responseCode);
                return;
            }
            mInStream = new BufferedInputStream(conn.getInputStream());
            File file = new File(path);
            if (!file.exists()) {
                file.createNewFile();
            }
            fos = new FileOutputStream(file);

            byte[] buffer = new byte[bufferSize];
            int bufferLength;
            // read yields up to 10240 bytes, or -1 at the end; writing just bufferLength bytes
            // keeps a short final read from adding stale buffer data.
            while ((bufferLength = mInStream.read(buffer)) != EOF) {
                fos.write(buffer, 0, bufferLength);
            }
            fos.flush();
            callback.onSuccess(url, path);
        } catch (ProtocolException pe) {
            callback.onError(url, pe.getMessage());
        } catch (IOException ie) {
            callback.onError(url, ie.getMessage());
        } finally {
            // Each close is tried separately so one failure doesn't skip the other; a close
            // failure reports onError even after onSuccess.
            try {
                if (null != mInStream) {
                    mInStream.close();
                }
            } catch (IOException ie) {
                callback.onError(url, "write file fail or close file stream fail");
            }
            try {
                if (null != fos) {
                    fos.close();
                }
            } catch (IOException ie) {
                callback.onError(url, "write file fail or close file stream fail");
            }
            if (null != conn) {
                conn.disconnect();
            }
        }
    }

    /**
     * Joins millisecond time, a random 0–999 value and the URL's file name, e.g. 123456, 42 and
     * "a.apk" give "12345642.a.apk".
     */
    private String buildFileName(String urlName) {
        return new StringBuilder()
                .append(System.currentTimeMillis())
                .append(random.nextInt(1000))
                .append(".")
                .append(urlName)
                .toString();
    }
}
