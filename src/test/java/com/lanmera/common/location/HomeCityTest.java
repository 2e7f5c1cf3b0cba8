/*
 * Checks that opening the home screen with a stale stored city does four things. It sends the
 * device's last fix to the geocoding service, uploads the city it finds with /user/saveCoordinate,
 * and keeps that city in memory. It also stores the answer for that point. Later calls are
 * answered from memory or from storage without another lookup.
 */
package com.lanmera.common.location;

import com.google.gson.Gson;
import com.lanmera.account.AccountManager;
import com.lanmera.account.model.User;
import com.lanmera.app.Screens;
import com.lanmera.app.TestApp;
import com.lanmera.common.util.SharedPrefs;
import com.lanmera.home.ui.act.HomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class HomeCityTest {

    private TestApp.Backend backend;

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    @Test
    public void homeLooksUpTheCityOfTheLastFixUploadsItAndKeepsIt() throws Exception {
        backend = TestApp.startBackend();
        // This sets a device fix at latitude 28.5, longitude 77.25, which the lookup below must
        // send as "28.5,77.25".
        LocationSupport.deviceAt(backend, 28.5, 77.25);
        // a city looked up three hours ago is too old
        SharedPrefs.putLong(TestApp.app(), "key_last_google_location_update_time", System.currentTimeMillis() - 3 * 3600_000L);
        SharedPrefs.putString(TestApp.app(), "key_last_google_location", LocationSupport.geocoded("Mumbai"));
        backend.reply("/maps/api/geocode/json", LocationSupport.geocoded("Delhi"));
        backend.reply("/user/saveCoordinate", "");
        // The user is signed in before the home screen opens, so the coordinate upload has an
        // account and a token.
        AccountManager.getInstance().setUser(new Gson().fromJson("{\"id\":7}", User.class), true);
        AccountManager.getInstance().setToken("t0k");
        AccountManager.getInstance().markLoggedIn();

        Screens.open("xgame://migo.com/home", HomeActivity.class);
        // The upload is the last step of the flow, so once it is counted the geocoding request has
        // also been made.
        TestApp.waitFor(() -> backend.count("/user/saveCoordinate") == 1);
        RecordedRequest lookup = backend.take("/maps/api/geocode/json");
        assertEquals("28.5,77.25", lookup.getRequestUrl().queryParameter("latlng"));
        // The upload body is form-encoded and carries only the short name of the locality.
        assertEquals("city=Delhi", backend.take("/user/saveCoordinate").getBody().readUtf8());

        // within two hours the city comes from memory, once
        LocationSupport.Recorder again = new LocationSupport.Recorder();
        // No wait is needed here, because the fresh city is told on the calling thread, exactly
        // once.
        LocationHelper.fetchLocation(TestApp.app(), again);
        assertEquals(Arrays.asList("city Delhi"), again.calls);
        // the same point is answered from the location table
        LocationSupport.Recorder stored = new LocationSupport.Recorder();
        // The second step is waited for: the test expects a "text" call first and then the stored
        // geocoding response.
        LocationHelper.requestGoogleLocation(TestApp.app(), 28.5, 77.25, stored);
        TestApp.waitFor(() -> stored.calls.size() == 2);
        assertEquals(Arrays.asList("text", "location Delhi"), stored.calls);
        // A single geocoding request in total shows that both later answers came without the
        // network.
        assertEquals(1, backend.count("/maps/api/geocode/json"));
    }
}
