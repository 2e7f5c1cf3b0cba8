/*
 * Stand-in for the AMap (Gaode) search SDK's GeocodeResult (com.amap.api:search, not served on
 * Maven Central): the answer to a forward geocoding query, which the app never makes.
 */
package com.amap.api.services.geocoder;

/**
 * The result of a forward (address to point) search.
 */
public class GeocodeResult {
}
