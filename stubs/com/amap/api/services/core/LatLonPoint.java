/*
 * Stand-in for the AMap (Gaode) search SDK's LatLonPoint (com.amap.api:search, not served on Maven
 * Central): a latitude/longitude pair.
 */
package com.amap.api.services.core;

/**
 * A point given by latitude and longitude in degrees.
 */
public class LatLonPoint {

    private final double latitude;
    private final double longitude;

    public LatLonPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
