/*
 * Checks the clear-cache item in settings. It fills one cached game folder with a 100-byte file
 * and a sparse 3 GiB file, waits for the settings screen to show "3.0GB", then confirms clearing
 * and checks that the label, the folder and the preload manager's total size all drop to zero. A
 * second tap with nothing cached shows a toast instead of a dialog. Last, it writes the solo
 * games' icon list into the app's files folder and reads it back in the same order.
 */
package com.lanmera.preload;

import android.app.Dialog;
import android.widget.TextView;

import com.lanmera.app.Screens;
import com.lanmera.app.TestApp;
import com.lanmera.migo.R;
import com.lanmera.preload.icon.GameIconCache;
import com.lanmera.preloadcache.CacheFiles;
import com.lanmera.setting.SettingActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingsCacheTest {

    private TestApp.Backend backend;

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    @Test
    public void settingsShowTheGameCacheSizePast2GbAndClearIt() throws Exception {
        backend = TestApp.startBackend();
        // a cached game of 3 GB (a sparse file) and 100 bytes
        File game = new File(CacheFiles.getExtractDir("http://games.test/g9/index.html"));
        // mkdirs must return true, so the folder did not exist before and nothing else is counted
        // in the size.
        assertTrue(game.mkdirs());
        try (FileOutputStream index = new FileOutputStream(new File(game, "index.html"))) {
            index.write(new byte[100]);
        }
        try (RandomAccessFile assets = new RandomAccessFile(new File(game, "assets.bin"), "rw")) {
            // 3L << 30 is 3,221,225,472 bytes, or 3 GiB. A sparse file reports that length without
            // using the disk space, and adding 100 bytes still rounds to "3.0GB".
            assets.setLength(3L << 30);
        }

        SettingActivity screen = Screens.open("xgame://migo.com/settings", SettingActivity.class);
        TextView size = (TextView) screen.findViewById(R.id.item_clear_cache).findViewById(R.id.detail);
        TestApp.waitFor(() -> "3.0GB".equals(size.getText().toString()));

        screen.findViewById(R.id.item_clear_cache).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_positive).performClick();
        // The label reads "0B" as soon as the clear is confirmed, while the files are still being
        // deleted; the deletion is awaited on the next line.
        assertEquals("0B", size.getText().toString());
        TestApp.waitFor(() -> !game.exists());
        assertEquals(0, PreloadManager.getInstance().getTotalSize());

        screen.findViewById(R.id.item_clear_cache).performClick();
        assertEquals(screen.getString(R.string.no_cache_to_clean), ShadowToast.getTextOfLatestToast());
        // The latest dialog is still the earlier confirm dialog, which shows that no new dialog
        // opened for an empty cache.
        assertEquals(confirm, ShadowDialog.getLatestDialog());

        // the solo games' icon list is kept in the app's files folder
        GameIconCache.getInstance().saveIcons(screen, Arrays.asList("http://img.test/1.png", "http://img.test/2.png"));
        assertTrue(new File(screen.getFilesDir(), "single_game_icon.txt").exists());
        assertEquals(Arrays.asList("http://img.test/1.png", "http://img.test/2.png"), GameIconCache.getInstance().loadIcons(screen));
    }
}
