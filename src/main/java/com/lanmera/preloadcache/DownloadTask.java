/*
 * Describes one download: the archive URL, the game URL whose cache it fills, whether to unzip and
 * an optional expected MD5, plus two local paths derived from them. Both public constructors
 * compute those paths through CacheFiles immediately, so the cache root must already be set. The
 * class is Parcelable, and writeToParcel and the Parcel constructor must keep the same field
 * order.
 */
package com.lanmera.preloadcache;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * 下载请求任务
 */
public class DownloadTask implements Parcelable {
    // 下载的资源URL
    private String mGamePreloadUrl;
    // 下载文件保存路径
    private String mDesFileName;
    // 解压路径
    private String mExtractDir;
    // 是否需要解压缩
    private boolean mUnzip;
    // 游戏的URL地址
    private String mGameUrl;

    /**
     * Expected hex MD5 of the downloaded file; left null by the three-argument constructor, and
     * writeResponse skips the check when it is empty.
     */
    private String mPreloadMd5;

    public DownloadTask(String gamePreloadUrl, boolean unzip, String gameUrl) {
        mGamePreloadUrl = gamePreloadUrl;
        mUnzip = unzip;
        mGameUrl = gameUrl;
        initPaths();
    }

    public DownloadTask(String url, boolean unzip, String gameUrl, String preloadMd5) {
        mGamePreloadUrl = url;
        mUnzip = unzip;
        mGameUrl = gameUrl;
        mPreloadMd5 = preloadMd5;
        initPaths();
    }

    /**
     * The download file name comes from the preload URL, but the extract directory from the game
     * URL, so isCached(gameUrl) inspects the same directory that unzip fills.
     */
    private void initPaths() {
        if (TextUtils.isEmpty(mDesFileName)) {
            mDesFileName = CacheFiles.getDesFilePath(mGamePreloadUrl);
        }
        mExtractDir = CacheFiles.getExtractDir(mGameUrl);
    }

    /**
     * Paths are read back from the parcel, not recomputed, in exactly the order writeToParcel
     * writes them.
     */
    protected DownloadTask(Parcel in) {
        mGamePreloadUrl = in.readString();
        mDesFileName = in.readString();
        mExtractDir = in.readString();
        // The boolean travels as an int, 1 for true and 0 for false.
        mUnzip = in.readInt() == 1;
        mGameUrl = in.readString();
        mPreloadMd5 = in.readString();
    }

    String getPreloadMd5() {
        return mPreloadMd5;
    }

    public String getGamePreloadUrl() {
        return mGamePreloadUrl;
    }

    public String getDesFileName() {
        return mDesFileName;
    }

    public boolean isUnzip() {
        return mUnzip;
    }

    public String getExtractDir() {
        return mExtractDir;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(mGamePreloadUrl);
        dest.writeString(mDesFileName);
        dest.writeString(mExtractDir);
        dest.writeInt(mUnzip ? 1 : 0);
        dest.writeString(mGameUrl);
        dest.writeString(mPreloadMd5);
    }

    public static final Creator<DownloadTask> CREATOR = new Creator<DownloadTask>() {
        @Override
        public DownloadTask createFromParcel(Parcel in) {
            return createTaskFromParcel(in);
        }

        @Override
        public DownloadTask[] newArray(int size) {
            return newTaskArray(size);
        }

        public DownloadTask createTaskFromParcel(Parcel in) {
            return new DownloadTask(in);
        }

        public DownloadTask[] newTaskArray(int size) {
            return new DownloadTask[size];
        }
    };

    /**
     * Two tasks are equal when their preload URLs match, whatever their game URL, unzip flag or
     * MD5.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null)
            return false;
        if (!(o instanceof DownloadTask))
            return false;
        DownloadTask task = (DownloadTask) o;
        return this.mGamePreloadUrl.equals(task.mGamePreloadUrl);
    }

    public String getGameUrl() {
        return mGameUrl;
    }
}
