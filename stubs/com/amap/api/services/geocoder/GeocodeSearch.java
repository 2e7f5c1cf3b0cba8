/*
 * Stand-in for the AMap (Gaode) search SDK's GeocodeSearch (com.amap.api:search, not served on
 * Maven Central). A plain stand-in: there is no Gaode service to ask, so every reverse-geocoding
 * query is answered, on the main thread, with no address and a non-success code.
 */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Runs geocoding searches and reports them to the registered listener on the main thread.
 */
public class GeocodeSearch {

    /**
     * The code reported when the search service cannot be reached (1000 means success).
     */
    private static final int CODE_SERVICE_UNAVAILABLE = 1804;

    /**
     * Receives the results of the searches.
     */
    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    /**
     * Looks up the address of the query's point asynchronously.
     */
    public void getFromLocationAsyn(final RegeocodeQuery query) {
        final OnGeocodeSearchListener target = listener;
        if (target == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                target.onRegeocodeSearched(new RegeocodeResult(query, null), CODE_SERVICE_UNAVAILABLE);
            }
        });
    }
}
