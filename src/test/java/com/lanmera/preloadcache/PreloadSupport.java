package com.lanmera.preloadcache;

import android.content.Intent;

import com.lanmera.app.TestApp;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test support for the preload of game resources.
 */
final class PreloadSupport {

    private static ServiceController<DownloadGameResService> service;
    private static int startId;

    private PreloadSupport() {
    }

    /**
     * Hands the service starts the app asked for to the download service, as the system does: the
     * service is created once and gets a start command per intent. Returns how many there were.
     */
    static int runStartedServices() {
        int count = 0;
        Intent intent;
        while ((intent = shadowOf(TestApp.app()).getNextStartedService()) != null) {
            if (service == null) {
                service = Robolectric.buildService(DownloadGameResService.class, intent).create();
            }
            service.withIntent(intent).startCommand(0, ++startId);
            count++;
        }
        return count;
    }

    /**
     * A zip of the given entries (name, content, name, content...) inside one top folder, as games
     * are packed.
     */
    static byte[] zip(String folder, String... entries) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry(folder + "/"));
        for (int i = 0; i < entries.length; i += 2) {
            zip.putNextEntry(new ZipEntry(folder + "/" + entries[i]));
            zip.write(entries[i + 1].getBytes("UTF-8"));
        }
        zip.close();
        return bytes.toByteArray();
    }

    static MockResponse file(byte[] body) {
        return new MockResponse().setBody(new Buffer().write(body));
    }

    static String md5(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            hex.append(String.format("%02x", b & 0xFF));
        }
        return hex.toString();
    }

    /**
     * Records what a preload reports, one line per call ("progress 42", "complete PATH cached",
     * "error MESSAGE").
     */
    static final class Recorder implements PreloadListener {
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());

        @Override
        public void onProgress(String resourceUrl, String gameUrl, int progress) {
            events.add("progress " + progress);
        }

        @Override
        public void onComplete(String resourceUrl, String gameUrl, String path) {
            events.add("complete " + path + (CacheFiles.isCached(gameUrl) ? " cached" : " not cached"));
        }

        @Override
        public void onError(String resourceUrl, String gameUrl, String error) {
            events.add("error " + error);
        }

        /**
         * The last report once the preload has ended, waiting for it.
         */
        String end() throws Exception {
            TestApp.waitFor(() -> !events.isEmpty() && !last().startsWith("progress"));
            return last();
        }

        String last() {
            return events.get(events.size() - 1);
        }
    }
}
