/*
 * Runs one resource through each way a preload can fail, then retries it. Each failure is reported
 * through the listener's error message and leaves nothing cached. The failures are missing storage
 * permission, an MD5 that does not match, a server error and a body that is not a zip. The retry
 * with the correct MD5 then succeeds. Counting the requests at the end shows that each failure
 * except the permission check reached the server.
 */
package com.lanmera.preloadcache;

import android.Manifest;
import android.app.Application;

import com.lanmera.app.TestApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import okhttp3.mockwebserver.MockResponse;

import static com.lanmera.preloadcache.PreloadSupport.file;
import static com.lanmera.preloadcache.PreloadSupport.md5;
import static com.lanmera.preloadcache.PreloadSupport.runStartedServices;
import static com.lanmera.preloadcache.PreloadSupport.zip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PreloadFailureTest {

    private TestApp.Backend backend;

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    @Test
    public void failedPreloadsReportTheErrorCacheNothingAndCanBeRetried() throws Exception {
        backend = TestApp.startBackend();
        Application app = TestApp.app();
        byte[] pack = zip("g3", "index.html", "<html>g3</html>");
        String resource = backend.server.url("/res/g3.zip").toString();
        String game = backend.server.url("/games/g3/index.html").toString();

        PreloadSupport.Recorder denied = new PreloadSupport.Recorder();
        // Without storage permission the error is reported at once and no service start is asked
        // for.
        PreloadManager.getInstance().preload(app, resource, game, denied);
        assertEquals("error no storage permission", denied.last());
        assertEquals(0, runStartedServices());
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // a file that is not the announced one is thrown away
        backend.reply("/res/g3.zip", file(pack));
        PreloadSupport.Recorder mismatch = new PreloadSupport.Recorder();
        // The announced MD5 is that of other bytes, so the downloaded zip must be rejected.
        PreloadManager.getInstance().preloadWithMd5(app, resource, game, md5("other".getBytes()), mismatch);
        runStartedServices();
        assertEquals("error md5 mismatch", mismatch.end());
        // The rejected download is deleted from its target path as well as left uncached.
        assertFalse(new File(CacheFiles.getFullPath(CacheFiles.getDesFilePath(resource))).exists());

        // a server error
        backend.reply("/res/g3.zip", new MockResponse().setResponseCode(500));
        PreloadSupport.Recorder serverError = new PreloadSupport.Recorder();
        PreloadManager.getInstance().preload(app, resource, game, serverError);
        runStartedServices();
        assertEquals("error error", serverError.end());
        assertFalse(CacheFiles.isCached(game));

        // a file that is no zip
        backend.reply("/res/g3.zip", new MockResponse().setBody("not a zip"));
        PreloadSupport.Recorder broken = new PreloadSupport.Recorder();
        PreloadManager.getInstance().preload(app, resource, game, broken);
        runStartedServices();
        // Only the "error " prefix is checked because the message for a bad zip is not fixed. The
        // whole last event is used as the failure message.
        assertTrue(broken.end(), broken.last().startsWith("error "));
        assertFalse(CacheFiles.isCached(game));

        // after the failures the same resource is downloaded again
        backend.reply("/res/g3.zip", file(pack));
        PreloadSupport.Recorder retry = new PreloadSupport.Recorder();
        // The MD5 is given in upper case, so the check must ignore letter case.
        PreloadManager.getInstance().preloadWithMd5(app, resource, game, md5(pack).toUpperCase(), retry);
        runStartedServices();
        assertEquals("complete " + CacheFiles.getExtractDir(game) + " cached", retry.end());
        // Four downloads: the MD5 mismatch, the 500 error, the bad zip and the retry. The
        // permission failure never reached the server.
        assertEquals(4, backend.count("/res/g3.zip"));
    }
}
