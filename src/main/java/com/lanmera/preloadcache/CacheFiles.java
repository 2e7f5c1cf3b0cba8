/*
 * Maps download and game URLs to paths under one root directory inside the app's external
 * documents folder, and decides whether an unpacked game is still cached. setRootDir must run
 * before the path helpers are useful, since every one of them prefixes sRootDir, and setRootDir is
 * its only writer. A cache entry is checked by hashing a signature of the extract directory
 * (absolute path, length, modification time and name) with MD5 and comparing it with the value
 * saveChecksum stored in DownloadFileInfoStore under the query-less URL; a mismatch deletes the
 * directory. The class also sums and clears the whole cache and maps file extensions to MIME
 * types.
 */
package com.lanmera.preloadcache;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * 缓存文件路径管理,校验文件是否已缓存
 */

public class CacheFiles {
    // 保存游戏和保存压缩文件的根目录
    private static String sRootDir = "";
    /**
     * Keyed by the extension with its leading dot, as getMimeType extracts it; filled once by the
     * static block at the end of the class.
     */
    private static Map<String, String> sMimeTypes = new HashMap<>();

    /**
     * Normalizes the name to start and end with the separator, so "games" becomes "/games/", then
     * appends it to the external documents path. An empty or null name returns early and keeps the
     * previous root.
     */
    static void setRootDir(String dirName) {
        if (TextUtils.isEmpty(dirName)) {
            return;
        }
        if (!dirName.startsWith(File.separator)) {
            dirName = File.separator + dirName;
        }
        if (!dirName.endsWith(File.separator)) {
            dirName += File.separator;
        }

        // Reads the context through PreloadManager, so PreloadManager.init must store its context
        // before calling this method, as it does.
        sRootDir = PreloadManager.getInstance().getContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + dirName;
        ensureRootDir();
    }

    public static String getMimeType(String url) {
        String mimeType = null;
        // url为空,直接返回
        if (TextUtils.isEmpty(url)) {
            return mimeType;
        }

        url = stripQuery(url);
        // 先取url中的点，如add.html取.html
        int exPos = url.lastIndexOf(".");
        if (exPos > 0 && exPos > url.lastIndexOf("/")) {
            String exStr = url.substring(exPos, url.length());
            mimeType = sMimeTypes.get(exStr);
        } else {
            // 404及重定向等情况
            mimeType = "text/html";
        }
        return mimeType;
    }

    /**
     * mkdir creates only the last path level, the parent being the app's external documents
     * directory; its result is not checked.
     */
    private static void ensureRootDir() {
        File file = new File(sRootDir);
        if (!file.exists()) {
            file.mkdir();
        }
    }

    /**
     * Cuts at the first "?", so "a.zip?x=1?y=2" becomes "a.zip"; anything after a "#" is kept.
     */
    private static String stripQuery(String url) {
        // strip the query
        if (url != null && url.contains("?")) {
            int qIndex = url.indexOf("?");
            url = url.substring(0, qIndex);
        }
        return url;
    }

    public static long getCacheSize() {
        return sizeOf(new File(sRootDir));
    }

    /**
     * Recurses depth first; directories add only their contents, a missing file adds 0, and a
     * directory whose listing fails (null array) also counts as 0.
     */
    private static long sizeOf(File file) {
        long total = 0;
        if (file == null || !file.exists()) {
            return total;
        }

        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    total += sizeOf(files[i]);
                }
            }
        } else {
            total += file.length();
        }
        return total;
    }

    /**
     * 清除所有的游戏缓存
     */
    public static void clearCache() {
        // Removes the root directory itself as well; the path helpers call ensureRootDir, so the
        // next lookup recreates it.
        deleteRecursive(new File(sRootDir));
    }

    public static String getExtractDir(String url) {
        String des = null;
        if (!TextUtils.isEmpty(url)) {
            String prefix = stripQuery(url);
            prefix = prefix.replace("index.html", "");

            if (!prefix.endsWith(File.separator))
                prefix += File.separator;
            ensureRootDir();
            des = sRootDir + prefix.replaceAll("://|/", File.separator);
        }
        return des;
    }

    public static String getDesFilePath(String url) {
        String desFilePath = null;
        if (url != null) {
            String prefix = stripQuery(url);
            ensureRootDir();
            desFilePath = sRootDir + prefix.replaceAll("://|/", "#");
        }
        return desFilePath;
    }

    /**
     * 判断url下载到本地的文件是否有缓存
     *
     * @param url
     * @return
     */
    public static boolean isCached(String url) {
        boolean cached = false;
        if (!TextUtils.isEmpty(url)) {
            url = stripQuery(url);
            String extractDir = CacheFiles.getExtractDir(url);
            if (fileExists(extractDir)) {
                String cachedFileInfo = DownloadFileInfoStore.getFileInfo(url, null);
                // The signature covers the directory's own length and modification time, not its
                // files' contents, so it must be computed the same way and at the same point as in
                // saveChecksum.
                String fileInfo = md5(fileSignature(new File(extractDir)));
                if (!TextUtils.isEmpty(cachedFileInfo) && !TextUtils.isEmpty(fileInfo) && cachedFileInfo.equals(fileInfo)) {
                    cached = true;
                } else {
                    // 校验失败,删除文件
                    CacheFiles.deleteRecursive(new File(extractDir));
                }
            }
        }
        return cached;
    }

    /**
     * With a non-empty url and an empty md5 the result is always true; otherwise it is whether
     * isCached found a valid entry. isCached runs first in both cases, so a stale directory is
     * deleted either way.
     */
    public static boolean canPreload(String url, String md5) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        boolean cached = CacheFiles.isCached(url);
        // 没有保存的md5时,不判断是否一致
        if (TextUtils.isEmpty(md5)) {
            return true;
        }

        // md5 is non-empty here, so this reduces to the cached flag.
        if (cached || (!cached && TextUtils.isEmpty(md5))) {
            return true;
        }
        return false;
    }

    /**
     * 删除文件或者目录
     *
     * @param fileOrDirectory
     */
    public static void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory == null) {
            return;
        }
        if (fileOrDirectory.isDirectory()) {
            File[] files = fileOrDirectory.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    deleteRecursive(files[i]);
                }
            }
            fileOrDirectory.delete();
        } else if (fileOrDirectory.exists()) {
            fileOrDirectory.delete();
        }
    }

    /**
     * Prefixes the root only when missing, so calling it twice on "https#h.com#g.zip" still gives
     * root + "https#h.com#g.zip" and no doubled prefix.
     */
    public static String getFullPath(String localPath) {
        if (TextUtils.isEmpty(localPath)) {
            return null;
        }

        ensureRootDir();
        if (!localPath.startsWith(sRootDir)) {
            localPath = sRootDir + localPath;
        }
        return localPath;
    }

    public static String getCachePath(String url) {
        String cachePath = null;
        if (!TextUtils.isEmpty(url)) {
            String prefix = stripQuery(url);
            if (!TextUtils.isEmpty(prefix)) {
                ensureRootDir();
                cachePath = sRootDir + prefix.replaceAll("://|/", File.separator);
            }
        }
        return cachePath;
    }

    /**
     * return true if file at path exists, else false.
     *
     * @param path file path
     * @return return true if file exists, else false
     */
    public static boolean fileExists(String path) {
        if (TextUtils.isEmpty(path))
            return false;

        return new File(path).exists();
    }

    /**
     * Stores the signature hash of gamePath under the query-stripped URL; must run after the
     * directory's content is final, since its modification time is part of the hash. Nothing is
     * stored when the path is missing.
     */
    public static void saveChecksum(String url, String gamePath) {
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(gamePath)) {
            url = stripQuery(url);

            File file = new File(gamePath);
            if (file.exists()) {
                String md5 = md5(fileSignature(file));
                DownloadFileInfoStore.putFileInfo(url, md5);
            }
        }
    }

    /**
     * The four parts are concatenated with no separator between them.
     */
    private static String fileSignature(File file) {
        if (file == null)
            return null;
        StringBuilder sb = new StringBuilder();
        sb.append(file.getAbsolutePath()).append(file.length()).append(file.lastModified()).append(file.getName());
        return sb.toString();
    }

    /**
     * Produces 32 lowercase hex characters; null or empty input, or a missing MD5 provider,
     * returns an empty string, which isCached treats as not cached.
     */
    private static String md5(String s) {
        if (TextUtils.isEmpty(s))
            return "";
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();
            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                String h = Integer.toHexString(0xFF & aMessageDigest);
                // Pads single-digit bytes, so 0x0a becomes "0a" rather than "a", keeping every
                // byte at two characters.
                while (h.length() == 1) {
                    h = "0" + h;
                }
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    static {
        // Lookups are case-sensitive, so ".PNG" is not found and getMimeType returns null for it.
        sMimeTypes.put(".css", "text/css");
        sMimeTypes.put(".html", "text/html");
        sMimeTypes.put(".js", "application/javascript");
        sMimeTypes.put(".xml", "text/xml");

        sMimeTypes.put(".png", "image/png");
        sMimeTypes.put(".gif", "image/gif");

        sMimeTypes.put(".jpe", "image/jpeg");
        sMimeTypes.put(".jpeg", "image/jpeg");
        sMimeTypes.put(".jpg", "image/jpeg");

        sMimeTypes.put(".txt", "text/plain");

        sMimeTypes.put(".svg", "text/xml");
        sMimeTypes.put(".ttf", "font/ttf");
        sMimeTypes.put(".woff", "font/woff");
        sMimeTypes.put(".json", "application/json");

        // file
        sMimeTypes.put(".pdf", "application/pdf");
        sMimeTypes.put(".gz", "application/x-gzip");
        sMimeTypes.put(".avi", "video/avi");
    }

}
