/*
 * Gives events to the app's statistics uploader and checks the requests that reach the fake
 * backend's track/data path: a POST with the account's token as a bearer header, and a payload
 * read back through StatSupport.uploaded. Events handed over singly or in a list are checked
 * against the number and content of the posts they produce.
 */
package com.lanmera.statistic;

import com.lanmera.account.AccountManager;
import com.lanmera.app.TestApp;
import com.xiaomi.statistic.sdk.e;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MiStatUploaderTest {

    private TestApp.Backend backend;

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    @Test
    public void eventsArePostedToTheApiWithTheUsersToken() throws Exception {
        backend = TestApp.startBackend();
        // Only a token is set, with no login, and it reappears as the bearer header.
        AccountManager.getInstance().setToken("t0k");
        MiStatUploader uploader = new MiStatUploader();

        String single = "{\"event\":\"PV\",\"page\":\"\u4e3b\u9875\"}";
        uploader.a(new e(single));
        RecordedRequest request = backend.take("/track/data");
        assertEquals("POST", request.getMethod());
        assertEquals("Bearer t0k", request.getHeader("Authorization"));
        assertEquals(single, StatSupport.uploaded(request));

        // single events are sent one by one, a batch of events at once
        uploader.a(new ArrayList<>(Arrays.asList(new e("{\"n\":1}"), new e("{\"n\":2}"))));
        // A list of two plain events gives two posts, one per event.
        assertEquals("{\"n\":1}", StatSupport.uploaded(backend.take("/track/data")));
        assertEquals("{\"n\":2}", StatSupport.uploaded(backend.take("/track/data")));
        String batch = "{\"request\":{\"events\":[{\"n\":3},{\"n\":4}]}}";
        // When the list holds a batch entry, the assertion expects both entries in one post as a
        // JSON array.
        uploader.a(new ArrayList<>(Arrays.asList(new e(batch), new e("{\"n\":5}"))));
        assertEquals("[" + batch + ",{\"n\":5}]", StatSupport.uploaded(backend.take("/track/data")));
        // Four posts in all: one single, two from the plain list and one for the batch list.
        assertEquals(4, backend.count("/track/data"));
    }
}
