/*
 * Declares callbacks for receiving a city name or a failure.
 */
package com.lanmera.common.location.callback;

public interface CityCallback {

    void onCity(String city);

    void onFailure();
}
