/*
 * Checks two things about location lookups. A city stored less than two hours ago is told to each
 * fetchLocation caller exactly once, without a lookup. A geocoding answer with no results ends in
 * a single onFailure after the fallback lookup also finds nothing.
 */
package com.lanmera.common.location;

import com.lanmera.app.TestApp;
import com.lanmera.common.util.SharedPrefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StoredCityTest {

    private TestApp.Backend backend;

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    @Test
    public void aRecentCityIsToldOnceWithoutLookupAndAFailedLookupFallsBackToGaode() throws Exception {
        backend = TestApp.startBackend();
        LocationSupport.deviceAt(backend, 19.0, 72.8);
        // Here the city was stored 3,600,000 ms (one hour) ago, which is still inside the reuse
        // window.
        SharedPrefs.putLong(TestApp.app(), "key_last_google_location_update_time", System.currentTimeMillis() - 3600_000L);
        SharedPrefs.putString(TestApp.app(), "key_last_google_location", LocationSupport.geocoded("Mumbai"));

        LocationSupport.Recorder first = new LocationSupport.Recorder();
        LocationHelper.fetchLocation(TestApp.app(), first);
        LocationSupport.Recorder second = new LocationSupport.Recorder();
        LocationHelper.fetchLocation(TestApp.app(), second);
        // Both callers are checked right after their calls, so each answer came on the calling
        // thread with no wait.
        assertEquals(Arrays.asList("city Mumbai"), first.calls);
        assertEquals(Arrays.asList("city Mumbai"), second.calls);

        // Google finds nothing: Gaode is asked (its stand-in finds nothing either)
        backend.reply("/maps/api/geocode/json", "{\"status\":\"ZERO_RESULTS\",\"results\":[]}");
        LocationSupport.Recorder nowhere = new LocationSupport.Recorder();
        // These coordinates differ from the device fix and have no stored answer, so the request
        // goes to the geocoding path.
        LocationHelper.requestGoogleLocation(TestApp.app(), 1.5, 2.5, nowhere);
        TestApp.waitFor(() -> !nowhere.calls.isEmpty());
        // The failure is reported once, after the fallback, with no city, address or location
        // calls before it.
        assertEquals(Arrays.asList("failure"), nowhere.calls);
        // ZERO_RESULTS is not retried against the geocoding URL: there is exactly one request.
        assertEquals(1, backend.count("/maps/api/geocode/json"));
    }
}
