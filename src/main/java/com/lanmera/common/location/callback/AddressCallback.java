package com.lanmera.common.location.callback;

import com.amap.api.services.geocoder.RegeocodeAddress;
import com.lanmera.common.location.GeocodeResponse;

/**
 * Receives the result of an address lookup through one of four methods.
 */
public interface AddressCallback {

    void onError(String language);

    void onSuccess(RegeocodeAddress address);

    void onFailure();

    void onResponse(GeocodeResponse response);

}
