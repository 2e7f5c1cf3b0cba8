/*
 * Keeps a list of single-player game icon names in a static in-memory list and in a text file
 * under the app's files directory, one name per line. The load, save and check methods synchronize
 * on the singleton, and loadIcons prefers memory, falling back to the file.
 */
package com.lanmera.preload.icon;

import android.content.Context;

import com.lanmera.common.util.FileUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * 缓存单机游戏图标
 * <p/>
 * 两级缓存，内存和硬盘
 */
public class GameIconCache {

    /**
     * 内存存储的列表
     */
    private static Vector<String> iconNames = new Vector<String>();

    private static GameIconCache instance = new GameIconCache();

    private GameIconCache() {
    }

    public static GameIconCache getInstance() {
        return instance;
    }

    /**
     * 从缓存中取Icon数据
     */
    public synchronized List<String> loadIcons(Context context) {

        if (context == null) {
            return null;
        }
        List<String> icons;
        if (iconNames == null || iconNames.size() == 0) {
            if (hasCache(context)) {
                // File contents are returned but not put back into memory, so each load with empty
                // memory reads the file again.
                icons = FileUtils.readLines(getCacheFilePath(context));
            } else {
                return null;
            }
        } else {
            // Returns a copy, so callers cannot change the in-memory list.
            icons = new ArrayList<String>(iconNames.size());
            for (String name : iconNames) {
                icons.add(name);
            }
        }

        return icons;
    }

    /**
     * 将Icon信息存储到缓存
     */
    public synchronized void saveIcons(Context context, List<String> names) {
        if (context == null) {
            return;
        }

        // Memory is replaced first. The file is then deleted and rewritten, with each name
        // followed by a newline.
        iconNames.clear();
        iconNames.addAll(names);

        FileUtils.deleteFile(getCacheFilePath(context));
        StringBuilder sb = new StringBuilder();
        for (String th : names) {
            sb.append(th).append("\n");
        }
        FileUtils.writeFile(getCacheFilePath(context), sb.toString(), false);
    }

    public synchronized boolean hasCache(Context context) {
        return FileUtils.exists(getCacheFilePath(context));
    }

    private String getCacheFilePath(Context context) {
        return context.getFilesDir().getAbsolutePath() + "/single_game_icon.txt";
    }
}
