/*
 * Checks the downloader registered as "http_service". A successful download is saved in the app's
 * download folder, named after the last path segment with the query dropped. A 404 and a relative
 * URL are each reported through onError with a fixed message, and neither leaves a file. The
 * download helper collects the callback calls and insists on exactly one.
 */
package com.lanmera.download;

import com.lanmera.app.TestApp;
import com.lanmera.utils.StorageUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okio.Buffer;
import okhttp3.mockwebserver.MockResponse;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HttpDownloaderTest {

    private TestApp.Backend backend;

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    /**
     * Downloads the URL with the app's downloader (as XgameJsInterf.saveImg does) and returns
     * what its callback was told: "ok PATH" or "error MESSAGE".
     */
    private static String download(String url) throws Exception {
        final List<String> told = Collections.synchronizedList(new ArrayList<String>());
        // The downloader is looked up by service name, so this test depends on that name being
        // registered.
        Downloader downloader = ServiceLocator.getService("http_service");
        downloader.download(url, new Downloader.DownloadCallback() {
            @Override
            public void onSuccess(String url, String path) {
                told.add("ok " + path);
            }

            @Override
            public void onError(String url, String message) {
                told.add("error " + message);
            }
        });
        TestApp.waitFor(() -> !told.isEmpty());
        // Exactly one callback call is allowed, and the message lists every call when there is
        // more than one.
        assertEquals(told.toString(), 1, told.size());
        return told.get(0);
    }

    @Test
    public void aWebPagesImageIsSavedInTheDownloadFolder() throws Exception {
        backend = TestApp.startBackend();
        byte[] image = {(byte) 0x89, 'P', 'N', 'G', 0, 1, 2, 3};
        backend.reply("/img/cat.png", new MockResponse().setBody(new Buffer().write(image)));

        // The query "?size=2" must not appear in the saved file name.
        String saved = download(backend.server.url("/img/cat.png?size=2").toString());
        File file = new File(saved.substring("ok ".length()));
        assertEquals(new File(StorageUtils.getDownloadDir(TestApp.app())), file.getParentFile());
        // The name only has to end with ".cat.png", so whatever comes before it is left to the
        // downloader.
        assertTrue(file.getName(), file.getName().endsWith(".cat.png"));
        assertArrayEquals(image, Files.readAllBytes(file.toPath()));

        // No reply is queued for this path, and the error text includes the 404 status.
        assertEquals("error http connection fail, code: 404", download(backend.server.url("/img/gone.png").toString()));
        // A URL without a scheme is rejected as "Invalid url", and the callback still runs exactly
        // once.
        assertEquals("error Invalid url", download("cat.png"));
        // The folder holds only the first image, so neither failure wrote a file.
        assertEquals(1, file.getParentFile().list().length);
    }
}
