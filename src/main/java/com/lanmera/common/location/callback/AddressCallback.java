/*
 * Declares callbacks for an address as text, as a RegeocodeAddress from the AMap search library,
 * or as a GeocodeResponse, and for failure.
 */
package com.lanmera.common.location.callback;

import com.amap.api.services.geocoder.RegeocodeAddress;
import com.lanmera.common.location.GeocodeResponse;

public interface AddressCallback {

    void onAddressText(String address);

    void onAddress(RegeocodeAddress address);

    void onFailure();

    void onLocation(GeocodeResponse response);

}
