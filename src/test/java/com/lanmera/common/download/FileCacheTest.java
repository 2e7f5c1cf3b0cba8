/*
 * Checks that FileCache downloads a requested URL into its folder, naming the file after
 * HashUtil.hash of the URL bytes. The same URL is never fetched again once its file exists. A
 * failed fetch leaves no file, and a later request for that URL is fetched again. getPath returns
 * null until the file is present, and the test polls on that.
 */
package com.lanmera.common.download;

import com.lanmera.app.TestApp;
import com.lanmera.common.util.HashUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import okhttp3.mockwebserver.MockResponse;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FileCacheTest {

    private TestApp.Backend backend;

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    @Test
    public void requestedFilesAreFetchedOnceIntoTheCacheFolder() throws Exception {
        backend = TestApp.startBackend();
        String dir = new File(TestApp.app().getCacheDir(), "dialog_res").getPath();
        FileCache cache = new FileCache(dir);
        String url = backend.server.url("/res/bg.png").toString();
        // The cache key, and so the file name, is the hash of the full URL string, query and port
        // included.
        String key = HashUtil.hash(url.getBytes());
        backend.reply("/res/bg.png", "background");

        cache.request(url);
        TestApp.waitFor(() -> cache.getPath(key) != null);
        assertEquals(dir + File.separator + key, cache.getPath(key));
        assertEquals("background", new String(Files.readAllBytes(new File(cache.getPath(key)).toPath()), "UTF-8"));
        // The file is already cached, so this request must not reach the server, and the count
        // stays at 1.
        cache.request(url);
        assertEquals(1, backend.count("/res/bg.png"));

        // a failed fetch leaves nothing behind, and the next request fetches again
        String button = backend.server.url("/res/btn.png").toString();
        // The first fetch gets a 500 and the second gets the body "button".
        backend.reply("/res/btn.png", new MockResponse().setResponseCode(500));
        backend.reply("/res/btn.png", "button");
        cache.request(button);
        cache.request(button);
        TestApp.waitFor(() -> cache.getPath(HashUtil.hash(button.getBytes())) != null);
        assertEquals(2, backend.count("/res/btn.png"));
        // Only bg.png and btn.png are in the folder, so the failed fetch left no partial file.
        assertEquals(2, new File(dir).list().length);
    }
}
