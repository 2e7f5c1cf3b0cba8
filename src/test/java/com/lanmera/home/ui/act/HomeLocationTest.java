/*
 * Checks that on start the home screen sends the last known position to the quick-match location
 * path and uploads the city from a stored geocoding answer. The stored answer has a current
 * timestamp, so the city comes from it. The first upload gets a 500 and the second a 200. After a
 * pause and resume the upload is sent again, and once the success time is stored, a further resume
 * sends no upload.
 */
package com.lanmera.home.ui.act;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.lanmera.app.TestApp;
import com.lanmera.common.util.SharedPrefs;
import com.lanmera.home.HomeTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeLocationTest {

    private TestApp.Backend backend;

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    @Test
    public void sendsTheCoordinatesAndUploadsTheCityUntilOneUploadOfTheDaySucceeds() throws Exception {
        backend = TestApp.startBackend();
        HomeTestSupport.signIn("{\"id\":7,\"nickname\":\"Asha\"}");
        // A passive-provider fix is set as the last known location; its coordinates must come back
        // in the query below.
        Location fix = new Location(LocationManager.PASSIVE_PROVIDER);
        fix.setLatitude(18.5);
        fix.setLongitude(73.8);
        shadowOf((LocationManager) TestApp.app().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, fix);
        // the city of this place was looked up a moment ago
        SharedPrefs.putString(TestApp.app(), "key_last_google_location", "{\"status\":\"OK\",\"results\":["
                + "{\"address_components\":[{\"short_name\":\"Pune\",\"long_name\":\"Pune\",\"types\":[\"locality\"]}],"
                + "\"types\":[\"locality\"],\"formatted_address\":\"Pune, India\"}]}");
        // Stamped with the current time so that the stored answer is recent.
        SharedPrefs.putLong(TestApp.app(), "key_last_google_location_update_time", System.currentTimeMillis());
        // Two answers for the upload path, used in order: a failure, then a success.
        backend.reply("/user/saveCoordinate", new MockResponse().setResponseCode(500));
        backend.reply("/user/saveCoordinate", new MockResponse().setResponseCode(200));

        ActivityController<HomeActivity> home = HomeTestSupport.homeController();
        RecordedRequest coordinates = backend.take("/quickMatch/updateLocation");
        // Longitude comes before latitude in the query.
        assertEquals("/quickMatch/updateLocation?longitude=73.8&latitude=18.5", coordinates.getPath());
        // The upload body names the locality from the stored answer.
        assertEquals("city=Pune", backend.take("/user/saveCoordinate").getBody().readUtf8());

        // the failed upload is tried again on the next return to the screen, the accepted one not
        home.pause().resume();
        // The retried upload after resume; once it succeeds, the success time key is set.
        backend.take("/user/saveCoordinate");
        TestApp.waitFor(() -> SharedPrefs.getLong(TestApp.app(), "key_last_update_time", 0L) > 0);
        home.pause().resume();
        // Gives any further upload half a second to arrive before counting; the count stays at
        // two, so the third resume sent nothing.
        Thread.sleep(500);
        assertEquals(2, backend.count("/user/saveCoordinate"));
    }
}
