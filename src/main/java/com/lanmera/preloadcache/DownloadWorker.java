/*
 * Runs one background loop that takes queued DownloadTasks in order, fetches each with OkHttp,
 * writes the body to the task's destination file, checks an optional MD5, unzips into the extract
 * directory and reports progress, success or failure as local broadcasts. enqueue and the loop
 * share mPendingTasks and mDownloading under the worker's monitor: enqueue adds and notifies, run
 * waits while the queue is empty. A preload URL stays in mDownloading from enqueue until its
 * request has been handled, which keeps duplicate requests out. The HTTP call is asynchronous, so
 * the loop can start the next request before the previous one finishes.
 */
package com.lanmera.preloadcache;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.lanmera.preloadcache.http.HttpClientHolder;
import com.lanmera.preloadcache.log.PreloadLogger;
import com.lanmera.preloadcache.thread.ThreadPool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 后台下载线程
 * <br/>从等待队列取出下载任务执行下载
 */

public class DownloadWorker implements Runnable {
    private static final String TAG = DownloadWorker.class.getSimpleName();
    static String getTag() {
        return TAG;
    }

    /**
     * First in, first out: enqueue appends and run takes index 0.
     */
    private List<DownloadTask> mPendingTasks = new ArrayList<>(1);
    // Map<downloading url, TaskDownloader>
    private Map<String, TaskDownloader> mDownloading = new HashMap<>(1);
    /**
     * Only start resets it; once true, run leaves its loop.
     */
    private boolean mStopped;
    /**
     * Keeps start from submitting this runnable to ThreadPool a second time.
     */
    private boolean mStarted;
    /**
     * Held weakly so the worker does not keep a Context alive; once it is collected, broadcasts
     * are silently skipped.
     */
    private WeakReference<Context> mContextRef;

    public DownloadWorker(Context context) {
        mContextRef = new WeakReference<>(context);
    }

    public void start() {
        if (!mStarted) {
            mStopped = false;
            mStarted = true;
            ThreadPool.submit(this);
        }
    }


    /**
     * Keyed by preload URL; true from enqueue until the request finishes or fails. The monitor is
     * re-entrant, so calling it from the synchronized enqueue is fine.
     */
    public boolean isDownloading(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        synchronized (this) {
            return mDownloading.containsKey(url);
        }
    }

    /**
     * 添加下载任务
     *
     * @param task
     */
    public synchronized void enqueue(final DownloadTask task) {
        // The loop is started before the task is validated, so even a null task starts the worker
        // thread.
        if (!mStarted) {
            start();
        }
        if (task == null || TextUtils.isEmpty(task.getGamePreloadUrl())) {
            return;
        }
        // 通过gameUrl来判断,如果存在发广播
        if (CacheFiles.isCached(task.getGameUrl())) {
            // A game already cached is reported as a success carrying the extract directory, with
            // no download.
            sendSuccess(task.getGamePreloadUrl(), task.getExtractDir(), task.getGameUrl());
            return;
        }
        if (isDownloading(task.getGamePreloadUrl())) {
            return;
        }

        // 添加到等待队列
        mPendingTasks.add(task);
        // A null placeholder marks the URL as in progress before its TaskDownloader exists, so a
        // second enqueue of the same URL returns at isDownloading.
        mDownloading.put(task.getGamePreloadUrl(), null);
        // Wakes the loop waiting in run; the synchronized method holds the monitor, as notify
        // requires.
        notify();
    }


    @Override
    public void run() {
        // Waits only while the queue is empty, and re-checks the size after waking, since wait can
        // also return through interruption.
        while (!mStopped) {
            synchronized (this) {
                if (mPendingTasks.isEmpty()) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (mPendingTasks.size() > 0) {
                    DownloadTask task = mPendingTasks.remove(0);
                    TaskDownloader downloader = new TaskDownloader(task);
                    try {
                        // Replaces the placeholder from enqueue with the real downloader.
                        mDownloading.put(task.getGamePreloadUrl(), downloader);
                        downloader.execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Catches errors thrown while building or starting the call, for instance
                        // an invalid URL in Request.Builder, and frees the URL through
                        // notifyFailure.
                        downloader.notifyFailure(e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * One per task; it keeps the task so every broadcast carries its preload and game URLs.
     */
    private class TaskDownloader {
        private DownloadTask mTask;

        public TaskDownloader(DownloadTask task) {
            mTask = task;
        }

        public void execute() {
            request();
        }

        /**
         * The path is whatever the caller passes: the extract directory after unzip, or only the
         * file name when no unzip is done.
         */
        private void notifySuccess(String path) {
            sendSuccess(mTask.getGamePreloadUrl(), path, mTask.getGameUrl());
        }

        private void notifyFailure(String error) {
            // No longer downloading before the listeners hear of it, so that they can retry at once
            synchronized (DownloadWorker.this) {
                mDownloading.remove(mTask.getGamePreloadUrl());
            }
            sendFailure(mTask.getGamePreloadUrl(), error, mTask.getGameUrl());
        }

        private void notifyProgress(int progress) {
            sendProgress(mTask.getGamePreloadUrl(), progress, mTask.getGameUrl());
        }

        // 2xx
        private boolean isHttpSuccess(int code) {
            // Only codes 200 to 299 count, so a 304 or a 404 both end as failure.
            return code >= 200 && code < 300;
        }

        /**
         * The call is queued on OkHttp's dispatcher; its callbacks run on OkHttp threads, which is
         * why they lock DownloadWorker.this before touching mDownloading.
         */
        private void request() {
            Request request = new Request
                    .Builder()
                    .url(mTask.getGamePreloadUrl())
                    .build();

            OkHttpClient client = HttpClientHolder.getClient();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                    notifyFailure(e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body of a rejected response is closed so its connection is released.
                    if (response == null || !isHttpSuccess(response.code())) {
                        if (response != null) {
                            response.body().close();
                        }
                        notifyFailure("error");
                    } else {
                        writeResponse(response);
                    }
                    // Runs after writeResponse returns, including the MD5 check and unzip, so the
                    // URL counts as downloading for the whole job; after a failure notifyFailure
                    // has already removed it and this removal changes nothing.
                    synchronized (DownloadWorker.this) {
                        mDownloading.remove(mTask.getGamePreloadUrl());
                    }
                }
            });
        }

        /**
         * The 1 KB buffer is reused by unzip.
         */
        private void writeResponse(Response response) {
            InputStream is = null;
            byte[] buf = new byte[1024];
            int len;
            FileOutputStream fos = null;
            // 文件缓存的保存路径
            String filePath = CacheFiles.getFullPath(mTask.getDesFileName());
            File file = new File(filePath);
            try {
                is = response.body().byteStream();
                // OkHttp reports -1 for an unknown length; the computed progress is then negative
                // and no progress broadcast is sent.
                long total = response.body().contentLength();
                long sum = 0;

                fos = new FileOutputStream(file);
                // 每增长3%发一次进度通知
                int count = 1;
                while ((len = is.read(buf)) != -1) {
                    fos.write(buf, 0, len);
                    sum += len;
                    int progress = (int) (sum * 1.0f / total * 100);
                    // With total 1000, progress reaches 4 at byte 40, which exceeds 1 * 3, so it
                    // is broadcast and count becomes 2 (next threshold 6). count grows by one per
                    // broadcast, so after a jump from 4 to 50 every following read broadcasts
                    // until count * 3 catches up.
                    if (progress > count * 3) {
                        count++;
                        notifyProgress(progress);
                    }
                }
                fos.flush();
                PreloadLogger.log(getTag(), " end onResponse " + " url=" + mTask.getGamePreloadUrl() + "  total=" + total + "  thread="+ Thread.currentThread().getName());
            } catch (Exception e) {
                // 下载异常
                e.printStackTrace();
                // The partial file is removed and the early return skips the MD5 check and unzip;
                // finally still closes both streams.
                notifyFailure(e.getMessage());
                CacheFiles.deleteRecursive(file);
                return;
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                    }
                }
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                    }
                }
            }
            // 校验下载文件的md5
            String expectedMd5 = mTask.getPreloadMd5();
            // Compared ignoring case and surrounding spaces against fileMd5's lowercase hex;
            // fileMd5 returns null on a read error, which also counts as a mismatch.
            if (!TextUtils.isEmpty(expectedMd5) && !expectedMd5.trim().equalsIgnoreCase(fileMd5(file))) {
                notifyFailure("md5 mismatch");
                CacheFiles.deleteRecursive(file);
                return;
            }
            // 是否需要解压
            if (mTask.isUnzip()) {
                try {
                    // unzip sends its own success or failure broadcast; the archive is removed
                    // afterwards either way.
                    unzip(file, mTask.getExtractDir(), buf);
                    // 删除源文件,节省空间
                    file.delete();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                // Without unzip, success carries only the file name, not its full path.
                notifySuccess(file.getName());
            }
        }

        /**
         * If the first entry is a directory such as "game/", that prefix is stripped from every
         * entry that starts with it: "game/index.html" becomes "index.html" and "game/" itself
         * becomes empty and is skipped. If the first entry is a file, firstDir stays empty and
         * names are kept as they are.
         */
        private void unzip(File zipFile, String targetDir, byte[] buf) throws IOException {
            ZipInputStream zis = null;
            try {
                zis = new ZipInputStream(new FileInputStream(zipFile));

                PreloadLogger.log(getTag(), " start unzip " + " url=" + mTask.getGamePreloadUrl());
                long stime = System.currentTimeMillis();

                String firstDir = "";
                boolean hasDir = false;
                if (!targetDir.endsWith(File.separator)) {
                    targetDir += File.separator;
                }
                // 保证解压路径一定存在
                File dirFile = new File(targetDir);
                if (!dirFile.exists()) {
                    dirFile.mkdirs();
                }
                // The trailing separator makes the prefix test exact, so a target "/r/g" does not
                // accept a sibling such as "/r/gx".
                String canonicalDir = dirFile.getCanonicalPath() + File.separator;
                ZipEntry entry;
                while ((entry = zis.getNextEntry()) != null) {
                    String sName = entry.getName();
                    // 记录第一个目录,以便做截取
                    if (!hasDir) {
                        hasDir = true;
                        if (entry.isDirectory()) {
                            firstDir = sName;
                        }
                    }

                    if (sName.startsWith(firstDir)) {
                        sName = sName.substring(firstDir.length(), sName.length());
                    }
                    // Skips the stripped top directory entry.
                    if (sName.length() == 0) {
                        continue;
                    }
                    if (entry.isDirectory()) {
                        // 去掉最后的 '/'
                        // "abc/def/"==>"abc/def"
                        String dirName = sName.substring(0, sName.length() - 1);
                        // 中间所有路径需要重新拼装
                        File ff = new File(targetDir + dirName);
                        // 跳过指向解压目录之外的条目
                        if (!ff.getCanonicalPath().startsWith(canonicalDir)) {
                            continue;
                        }
                        // Creates this directory and any missing parents.
                        ff.mkdirs();
                    } else {
                        File file = new File(targetDir + sName);
                        // 跳过指向解压目录之外的条目
                        if (!file.getCanonicalPath().startsWith(canonicalDir)) {
                            continue;
                        }
                        // The parent is created first because createNewFile fails when its
                        // directory does not exist.
                        if (!file.exists()) {
                            // 先创建父目录
                            file.getParentFile().mkdirs();
                            // 再创建文件
                            file.createNewFile();
                        }
                        FileOutputStream fos = new FileOutputStream(file);
                        try {
                            int len;
                            // ZipInputStream.read returns -1 at the end of the current entry, not
                            // of the archive.
                            while ((len = zis.read(buf)) != -1) {
                                fos.write(buf, 0, len);
                                fos.flush();
                            }
                        } finally {
                            fos.close();
                        }
                    }
                }
                if (!hasDir) {
                    // not a zip archive (e.g. an error page): nothing to cache
                    throw new ZipException("no entries in " + mTask.getGamePreloadUrl());
                }
                zis.close();
                // The checksum is saved before the listeners hear of the success, so they find it cached
                CacheFiles.saveChecksum(mTask.getGameUrl(), targetDir);
                notifySuccess(targetDir);

                PreloadLogger.log(getTag(), " end unzip " + " url=" + mTask.getGamePreloadUrl() + "  time=" + (System.currentTimeMillis() - stime));
            } catch (Exception e) {
                e.printStackTrace();
                // Covers the no-entries ZipException as well as I/O errors: failure is broadcast,
                // then the partly filled directory and the archive are deleted.
                notifyFailure(e.getMessage());
                // 删除不完整的解压目录
                if (targetDir != null) {
                    CacheFiles.deleteRecursive(new File(targetDir));
                }
                // 删除解压的压缩包
                CacheFiles.deleteRecursive(zipFile);
            } finally {
                if (zis != null) {
                    zis.close();
                }
            }
        }
    }

    /**
     * Streams the file in 8 KB chunks and formats each byte as two lowercase hex digits; any error
     * returns null.
     */
    private static String fileMd5(File file) {
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                digest.update(buf, 0, len);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Extra keys are spelled exactly as PreloadManager's receiver reads them, including the hyphen
     * in "extra_download-file".
     */
    private void sendSuccess(String url, String filePath, String gameUrl) {
        if (mContextRef.get() != null) {
            Intent successIntent = new Intent("action_download_success");
            successIntent.putExtra("extra_download_key", url);
            successIntent.putExtra("extra_download_game_url", gameUrl);
            successIntent.putExtra("extra_download-file", filePath);
            LocalBroadcastManager.getInstance(mContextRef.get()).sendBroadcast(successIntent);
        }
    }

    /**
     * The error text is the exception message, which may be null.
     */
    private void sendFailure(String url, String error, String gameUrl) {
        if (mContextRef.get() != null) {
            Intent errorIntent = new Intent("action_download_failed");
            errorIntent.putExtra("extra_download_key", url);
            errorIntent.putExtra("extra_download_game_url", gameUrl);
            errorIntent.putExtra("extra_error", error);
            LocalBroadcastManager.getInstance(mContextRef.get()).sendBroadcast(errorIntent);
        }
    }

    /**
     * Progress is a whole percentage from writeResponse.
     */
    private void sendProgress(String url, int progress, String gameUrl) {
        if (mContextRef.get() != null) {
            Intent progressIntent = new Intent("action_downloading");
            progressIntent.putExtra("extra_download_key", url);
            progressIntent.putExtra("extra_download_game_url", gameUrl);
            progressIntent.putExtra("extra_download_progress", progress);
            LocalBroadcastManager.getInstance(mContextRef.get()).sendBroadcast(progressIntent);
        }
    }
}
