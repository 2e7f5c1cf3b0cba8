/*
 * Retrofit converter factory that supplies a GeocodeConverter only for GeocodeResponse return
 * types.
 */
package com.lanmera.common.location;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

public class GeocodeConverterFactory extends Converter.Factory {

    public static GeocodeConverterFactory create() {
        return new GeocodeConverterFactory();
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // Only the exact GeocodeResponse class matches. Returning null lets Retrofit try the next
        // registered factory for any other type.
        if (type instanceof Class && GeocodeResponse.class == (Class<?>) type) {
            return new GeocodeConverter();
        }
        return null;
    }
}
