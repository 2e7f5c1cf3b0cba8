/*
 * Singleton entry point: init stores the context and sets the cache root, then preload or
 * preloadWithMd5 validates arguments, answers at once when the game is cached or storage
 * permission is missing, and otherwise registers a listener and hands a DownloadTask to
 * DownloadGameResService. Results come back as local broadcasts, which mReceiver routes to the
 * listener stored under the preload URL, dropping it after success or failure. preloadAll queues
 * many tasks without listeners.
 */
package com.lanmera.preloadcache;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;

public class PreloadManager {

    private static PreloadManager sInstance = new PreloadManager();
    private Context mContext;
    // 默认只会有一个回调
    private Map<String, WeakReference<PreloadListener>> mCallbacks = new HashMap<>(1);
    /**
     * Set on the first registration; later calls to registerReceiver return early.
     */
    private boolean mReceiverRegistered;

    private PreloadManager() {
    }

    /**
     * mContext must be assigned before setRootDir, which reads it through getContext.
     */
    public void init(Context context, String rootDirName) {
        if (context == null) {
            throw new IllegalArgumentException("param Context not null");
        }
        mContext = context;
        CacheFiles.setRootDir(rootDirName);
    }

    private void checkInit() {
        if (mContext == null) {
            throw new IllegalStateException("must call init method");
        }
    }

    Context getContext() {
        return mContext;
    }

    /**
     * 注册预下载通知接收器
     */
    private void registerReceiver(Context context) {
        // Registers for all three download actions at most once.
        if (mReceiverRegistered || context == null) {
            return;
        }
        mReceiverRegistered = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_download_failed");
        filter.addAction("action_download_success");
        filter.addAction("action_downloading");
        LocalBroadcastManager.getInstance(context).registerReceiver(mReceiver, filter);
    }

    public static PreloadManager getInstance() {
        return sInstance;
    }

    /**
     * 预加载资源,适用于只有url但没有指定md5的场景
     *
     * @param url
     * @param gahmeUrl  游戏的启动地址
     * @param listener 下载的回调,不管成功还是失败,都会调用
     */
    public void preload(Context context, String url, String gahmeUrl, PreloadListener listener) {
        preloadWithMd5(context, url, gahmeUrl, null, listener);
    }

    /**
     * 预加载资源,知道md5值
     *
     * @param url     url
     * @param listener  下载的回调
     */
    public void preloadWithMd5(Context context, String url, String gahmeUrl, String md5, PreloadListener listener) {
        // Throws before any argument check when init has not run. HttpUrl.parse returns null for
        // anything that is not an http or https URL, so such input ends in onError before any disk
        // work.
        checkInit();
        // 参数异常
        if (context == null || TextUtils.isEmpty(url) || HttpUrl.parse(url) == null) {
            if (listener != null) {
                listener.onError(url, gahmeUrl, " args exception");
            }
            return;
        }
        // 直接走缓存
        if (CacheFiles.isCached(gahmeUrl)) {
            // A cached game completes at once with an empty path, whereas a finished download
            // reports the extract directory. isCached may also delete a stale directory here.
            if (listener != null) {
                listener.onComplete(url, gahmeUrl, "");
            }
            return;
        }
        // 判断文件存储权限
        if (!hasStoragePermission(context)) {
            if (listener != null) {
                listener.onError(url, gahmeUrl, "no storage permission");
            }
            return;
        }

        // Receiver and callback are in place before the task is queued, so no result broadcast can
        // arrive unheard.
        registerReceiver(context);
        // One listener per URL: a second call for the same URL replaces the first. It is held
        // weakly, so the caller must keep it alive or its callbacks are skipped.
        addCallback(url, listener);
        // Tasks queued here always request unzip.
        DownloadGameResService.enqueue(new DownloadTask(url, true, gahmeUrl, md5), context);
    }

    private void addCallback(String url, PreloadListener listener) {
        if (listener != null) {
            mCallbacks.put(url, new WeakReference<>(listener));
        }
    }

    /**
     * 预下载所有资源
     * 并不会回调对应的url的回调
     *
     * @param taskList 下载任务
     */
    public void preloadAll(ArrayList<DownloadTask> taskList, Context context) {
        // Filters the caller's list in place, removing tasks already cached, with a null preload
        // URL or with an unparsable URL; null elements stay in the list.
        checkInit();

        if (taskList == null || taskList.size() == 0 || context == null || !PreloadManager.hasStoragePermission(context)) {
            return;
        }
        /**
         * 开始真正的off-line预下载
         */
        for (int i = 0; i < taskList.size(); i++) {
            if (taskList.get(i) != null && (CacheFiles.isCached(taskList.get(i).getGameUrl())
                || taskList.get(i).getGamePreloadUrl() == null || HttpUrl.parse(taskList.get(i).getGamePreloadUrl()) == null)) {
                taskList.remove(i);
                // Steps back so the element moved into index i is checked next.
                i--;
            }
        }
        if (taskList.size() == 0) {
            return;
        }
        registerReceiver(context);
        // No callbacks are stored for these tasks, so the receiver finds no listener and ignores
        // their broadcasts.
        DownloadGameResService.enqueue(taskList, context);
    }

    /**
     * checkCallingOrSelfPermission also grants when the app itself holds the permission.
     */
    private static boolean hasPermission(String permission, Context context) {
        return !TextUtils.isEmpty(permission) &&
                (context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
    }

    private static boolean hasStoragePermission(Context context) {
        // Both read and write access are required.
        return hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, context)
                && hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE, context);
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();

            String url = getKeyFromIntent(intent);
            // Keyed by preload URL; a missing or collected listener makes the broadcast be
            // ignored, and its entry is left in the map.
            WeakReference<PreloadListener> weakRef = mCallbacks.get(url);
            if (weakRef == null || weakRef.get() == null) {
                return;
            }

            String gameUrl = intent.getStringExtra("extra_download_game_url");

            if ("action_download_failed".equals(action)) {
                // 下载失败,移除回调数据
                String error = intent.getStringExtra("extra_error");
                weakRef.get().onError(url, gameUrl, error);
                // Removed after the call, so later broadcasts for this URL find no listener until
                // preload registers again.
                mCallbacks.remove(url);
            } else if ("action_download_success".equals(action)) {
                // 下载成功
                String filePath = intent.getStringExtra("extra_download-file");
                weakRef.get().onComplete(url, gameUrl, filePath);
                // 下载成功,移除回调数据
                mCallbacks.remove(url);
            } else if ("action_downloading".equals(action)) {
                //下载中
                int progress = intent.getIntExtra("extra_download_progress", 0);
                // A missing progress extra reads as 0.
                weakRef.get().onProgress(url, gameUrl, progress);
            }
        }

        private String getKeyFromIntent(Intent intent) {
            if (intent != null) {
                return intent.getStringExtra("extra_download_key");
            }
            return null;
        }
    };
}
