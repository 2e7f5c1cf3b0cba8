package com.lanmera.common.location;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.amap.api.services.geocoder.RegeocodeAddress;
import com.lanmera.app.TestApp;
import com.lanmera.common.location.callback.AddressCallback;
import com.lanmera.common.location.callback.CityCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test support for the location lookups: the geocoding service on the backend stand-in, a device
 * with a last known fix, and callbacks that record what they are told.
 */
final class LocationSupport {

    private LocationSupport() {
    }

    /**
     * Points the geocoding setting at the backend stand-in and gives the app location permission
     * and a last known fix.
     */
    static void deviceAt(TestApp.Backend backend, double latitude, double longitude) {
        System.setProperty(LocationHelper.GEOCODE_URL_PROPERTY, backend.server.url("/").toString());
        Application app = TestApp.app();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, fix);
    }

    /**
     * A geocoding answer whose locality has the given short name.
     */
    static String geocoded(String city) {
        return "{\"status\":\"OK\",\"results\":[{\"address_components\":[{\"long_name\":\"" + city
                + " City\",\"short_name\":\"" + city + "\",\"types\":[\"locality\",\"political\"]}],"
                + "\"formatted_address\":\"" + city + ", India\",\"types\":[\"locality\"]}]}";
    }

    /**
     * Records every call, e.g. "city Delhi", "failure", "location Delhi", "text".
     */
    static final class Recorder implements CityCallback, AddressCallback {
        final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

        @Override
        public void onCity(String city) {
            calls.add("city " + city);
        }

        @Override
        public void onFailure() {
            calls.add("failure");
        }

        @Override
        public void onAddressText(String address) {
            calls.add("text");
        }

        @Override
        public void onAddress(RegeocodeAddress address) {
            calls.add("address " + address.getCity());
        }

        @Override
        public void onLocation(GeocodeResponse response) {
            calls.add("location " + response.getLocality());
        }
    }
}
