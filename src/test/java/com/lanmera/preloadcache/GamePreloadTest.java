/*
 * Checks a full game preload. It downloads a zip from the fake backend, compares its MD5, unzips
 * it into the game's extract folder and reports progress and then completion. The web view client
 * then serves the game's files from that folder and returns null for files the cache lacks. It
 * then checks that an already-cached game completes at once and that preloadAll downloads only the
 * game that is not yet cached.
 */
package com.lanmera.preloadcache;

import android.Manifest;
import android.app.Application;
import android.webkit.WebResourceResponse;

import com.lanmera.app.TestApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import okio.Okio;

import static com.lanmera.preloadcache.PreloadSupport.file;
import static com.lanmera.preloadcache.PreloadSupport.md5;
import static com.lanmera.preloadcache.PreloadSupport.runStartedServices;
import static com.lanmera.preloadcache.PreloadSupport.zip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GamePreloadTest {

    private TestApp.Backend backend;

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    @Test
    public void preloadedGameIsUnzippedCachedAndServedToItsWebView() throws Exception {
        backend = TestApp.startBackend();
        Application app = TestApp.app();
        // Without storage permission a preload ends in an error without a download, so both
        // permissions are granted first.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        StringBuilder script = new StringBuilder();
        // A 2000-line script gives main.js a non-trivial size. Its exact text is compared later,
        // after it is served back from the cache.
        for (int i = 0; i < 2000; i++) {
            script.append("var v").append(i).append(" = ").append(i * 7919).append(";\n");
        }
        byte[] pack = zip("g1", "index.html", "<html>g1</html>", "js/main.js", script.toString());
        String resource = backend.server.url("/res/g1.zip").toString();
        String game = backend.server.url("/games/g1/index.html").toString();
        backend.reply("/res/g1.zip", file(pack));
        // Before any download the game is not ready to be loaded from the cache.
        assertFalse(CacheFiles.canPreload(game, resource));

        // the resources are downloaded, checked, unzipped and reported with their progress
        PreloadSupport.Recorder listener = new PreloadSupport.Recorder();
        PreloadManager.getInstance().preloadWithMd5(app, resource, game, md5(pack), listener);
        // The preload asks for exactly one service start, which runStartedServices runs here.
        assertEquals(1, runStartedServices());
        assertEquals("complete " + CacheFiles.getExtractDir(game) + " cached", listener.end());
        // At least one progress report must come before the completion report, and the event list
        // is used as the failure message.
        assertTrue(listener.events.toString(), listener.events.size() > 2 && listener.events.get(0).startsWith("progress "));
        assertTrue(CacheFiles.canPreload(game, resource));

        // the game's web view gets its files from the cache, other requests go to the network
        PreloadWebViewClient client = new PreloadWebViewClient(game, 0, resource, app);
        // The ?v=2 query string is ignored when the request is mapped to the cached js/main.js,
        // and the MIME type follows the file extension.
        WebResourceResponse js = client.shouldInterceptRequest(null, backend.server.url("/games/g1/js/main.js?v=2").toString());
        assertEquals("application/javascript", js.getMimeType());
        assertEquals(script.toString(), Okio.buffer(Okio.source(js.getData())).readUtf8());
        // A file that is not in the cache gives null, so the web view loads it from the network,
        // and no service start is asked for.
        assertNull(client.shouldInterceptRequest(null, backend.server.url("/games/g1/missing.png").toString()));
        assertEquals(0, runStartedServices());

        // a cached game is reported at once; preloadAll only fetches what is not cached
        PreloadSupport.Recorder again = new PreloadSupport.Recorder();
        PreloadManager.getInstance().preload(app, resource, game, again);
        // A game that is already cached completes at once without a download; the reported path is
        // empty here, which is why there are two spaces.
        assertEquals("complete  cached", again.last());
        byte[] pack2 = zip("g2", "index.html", "<html>g2</html>");
        String game2 = backend.server.url("/games/g2/index.html").toString();
        backend.reply("/res/g2.zip", file(pack2));
        ArrayList<DownloadTask> tasks = new ArrayList<>();
        tasks.add(new DownloadTask(resource, true, game));
        tasks.add(new DownloadTask(backend.server.url("/res/g2.zip").toString(), true, game2));
        PreloadManager.getInstance().preloadAll(tasks, app);
        runStartedServices();
        TestApp.waitFor(() -> CacheFiles.isCached(game2));
        // Each zip has been requested once in total, so preloadAll skipped g1, which was cached,
        // and fetched only g2.
        assertEquals(1, backend.count("/res/g1.zip"));
        assertEquals(1, backend.count("/res/g2.zip"));
    }
}
