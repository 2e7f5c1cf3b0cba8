/*
 * Stand-in for the AMap (Gaode) search SDK's RegeocodeResult (com.amap.api:search, not served on
 * Maven Central): the answer to a RegeocodeQuery.
 */
package com.amap.api.services.geocoder;

/**
 * The query and the address found for it (null when none was found).
 */
public class RegeocodeResult {

    private final RegeocodeQuery query;
    private final RegeocodeAddress address;

    public RegeocodeResult(RegeocodeQuery query, RegeocodeAddress address) {
        this.query = query;
        this.address = address;
    }

    public RegeocodeAddress getRegeocodeAddress() {
        return address;
    }
}
