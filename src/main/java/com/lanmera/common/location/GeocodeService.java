/*
 * Retrofit interface that issues a GET to the geocode JSON path relative to the base URL, sending
 * coordinates, sensor flag, language and key as query parameters.
 */
package com.lanmera.common.location;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * 请求谷歌服务器, 获取用户地理位置, 具体说明参照: <strong>https://developers.google.com/maps/documentation/geocoding/intro</strong>
 */
public interface GeocodeService {

    @GET("maps/api/geocode/json")
    Call<GeocodeResponse> getLocation(@Query("latlng") String latlng, @Query("sensor") boolean sensor, @Query("language") String language,
                                      @Query("key") String key);
}
