/*
 * Stand-in for the AMap (Gaode) search SDK's RegeocodeQuery (com.amap.api:search, not served on
 * Maven Central): a reverse-geocoding request.
 */
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

/**
 * Asks for the address around a point, within a radius in metres, for a coordinate type.
 */
public class RegeocodeQuery {

    private final LatLonPoint point;
    private final float radius;
    private final String latLonType;

    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        this.point = point;
        this.radius = radius;
        this.latLonType = latLonType;
    }
}
