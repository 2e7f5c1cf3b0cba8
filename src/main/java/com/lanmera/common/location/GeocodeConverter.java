/*
 * Turns a Retrofit response body into a GeocodeResponse by reading all its bytes as a string and
 * passing that string to GeocodeResponse.parse.
 */
package com.lanmera.common.location;

import java.io.IOException;

import okhttp3.ResponseBody;
import retrofit2.Converter;

public class GeocodeConverter implements Converter<ResponseBody, GeocodeResponse> {
    GeocodeConverter() {
    }

    @Override
    public GeocodeResponse convert(ResponseBody value) throws IOException {
        return GeocodeResponse.parse(new String(value.bytes()));
    }
}
