/*
 * Builds Retrofit services whose methods return ApiCall. create caches one Retrofit instance for
 * the current base URL, and its OkHttp client adds the account token to each request. A call
 * adapter wraps every Retrofit Call in RetrofitApiCall, which turns responses into bodies for
 * enqueue, execute and toFuture. Error bodies are read with the same converter as success bodies,
 * and ApiResponse bodies get the HTTP code stamped on them.
 */
package com.lanmera.common.api;

import android.text.TextUtils;

import com.lanmera.account.AccountManager;
import com.lanmera.app.AppUtils;
import com.lanmera.common.net.HttpClientFactory;
import com.lanmera.common.util.GsonHelper;
import com.lanmera.common.util.ThreadUtils;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.CountDownLatch;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit services of the app's backend. Every service method returns an ApiCall;
 * a signed-in user's token goes along as "Authorization: Bearer".
 */
public class ApiFactory {

    /**
     * Shared by all callers; it is read and replaced only inside the synchronized create.
     */
    private static Retrofit retrofit;

    public static synchronized <T> T create(Class<T> service) {
        // The slash is added because Retrofit rejects a base URL whose path does not end in one.
        String baseUrl = AppUtils.getBaseUrl() + "/";
        // Rebuilt only when the base URL setting changed.
        if (retrofit == null || !retrofit.baseUrl().toString().equals(baseUrl)) {
            OkHttpClient client = HttpClientFactory.getClient().newBuilder()
                    .addInterceptor(chain -> {
                        // The token is read on each request, not when the client is built, so
                        // signing in or out takes effect without rebuilding Retrofit.
                        String token = AccountManager.getInstance().getToken();
                        Request request = chain.request();
                        if (!TextUtils.isEmpty(token)) {
                            request = request.newBuilder().header("Authorization", "Bearer " + token).build();
                        }
                        return chain.proceed(request);
                    })
                    .build();
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client)
                    .addCallAdapterFactory(new ApiCallAdapterFactory())
                    .addConverterFactory(GsonConverterFactory.create(GsonHelper.getInstance()))
                    .build();
        }
        // Each call makes a new service proxy. Services made before a base URL change keep using
        // the old Retrofit.
        return retrofit.create(service);
    }

    private static class ApiCallAdapterFactory extends CallAdapter.Factory {
        @Override
        public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
            // Returning null lets Retrofit try its other adapters for any return type other than
            // ApiCall.
            if (getRawType(returnType) != ApiCall.class) {
                return null;
            }
            // For ApiCall<Foo> this is Foo. The cast requires the service method to declare the
            // type argument.
            final Type bodyType = getParameterUpperBound(0, (ParameterizedType) returnType);
            // Error bodies are parsed as the same type as success bodies, so the response class
            // must fit both.
            final Converter<ResponseBody, Object> errorConverter =
                    retrofit.responseBodyConverter(bodyType, annotations);
            return new CallAdapter<Object, ApiCall<Object>>() {
                @Override
                public Type responseType() {
                    return bodyType;
                }

                @Override
                public ApiCall<Object> adapt(Call<Object> call) {
                    return new RetrofitApiCall<>(call, errorConverter);
                }
            };
        }
    }

    private static class RetrofitApiCall<T> implements ApiCall<T> {
        private final Call<T> call;
        private final Converter<ResponseBody, T> errorConverter;

        RetrofitApiCall(Call<T> call, Converter<ResponseBody, T> errorConverter) {
            this.call = call;
            this.errorConverter = errorConverter;
        }

        @Override
        public ApiCall<T> enqueue(final ApiCallback2<T> callback) {
            call.enqueue(new Callback<T>() {
                @Override
                public void onResponse(Call<T> c, Response<T> response) {
                    // Only non-2xx answers go to errorBody. onFailure handles requests that got no
                    // answer at all and delivers them as a null failure.
                    final boolean success = response.isSuccessful();
                    final T body = success ? withHttpCode(response.body(), response.code()) : errorBody(response);
                    deliver(callback, success, body);
                }

                @Override
                public void onFailure(Call<T> c, Throwable t) {
                    deliver(callback, false, null);
                }
            });
            return this;
        }

        /**
         * The cancel check runs when the posted task runs. A cancel that comes after the answer
         * but before delivery still suppresses both callbacks. With a null callback the request
         * simply runs.
         */
        private void deliver(final ApiCallback2<T> callback, final boolean success, final T body) {
            ThreadUtils.post(() -> {
                if (callback == null || call.isCanceled()) {
                    return;
                }
                if (success) {
                    callback.onSuccess(body);
                } else {
                    callback.onFailure(body);
                }
            });
        }

        @Override
        public T execute() throws IOException {
            Response<T> response = call.execute();
            // A 2xx body is returned as is, and may be null when the server sent no content.
            if (response.isSuccessful()) {
                return withHttpCode(response.body(), response.code());
            }
            // An HTTP error with a readable body is returned like a success. For example, a 404
            // with a JSON error gives that body with httpCode 404, while a 500 with an unreadable
            // body throws.
            T body = errorBody(response);
            if (body == null) {
                throw new IOException("HTTP " + response.code() + " " + response.message());
            }
            return body;
        }

        @Override
        public Future<T> toFuture() {
            // The latch signals completion and also makes the background writes to outcome visible
            // to the waiting thread.
            final CountDownLatch done = new CountDownLatch(1);
            // Slot 0 holds the body and slot 1 the exception; at most one of them is set.
            final Object[] outcome = new Object[2];
            ThreadUtils.runInBackground(() -> {
                try {
                    outcome[0] = execute();
                } catch (IOException | RuntimeException e) {
                    outcome[1] = e;
                }
                // Only IOException and RuntimeException are caught. An Error ends the task before
                // countDown, so get then waits out its full timeout.
                done.countDown();
            });
            return (timeout, unit) -> {
                if (!done.await(timeout, unit)) {
                    // On timeout the request is cancelled so it stops running.
                    // InterruptedIOException is an IOException, which matches the Future contract.
                    call.cancel();
                    throw new java.io.InterruptedIOException("no answer in " + unit.toMillis(timeout) + " ms");
                }
                if (outcome[1] instanceof IOException) {
                    throw (IOException) outcome[1];
                } else if (outcome[1] != null) {
                    throw new IOException((Throwable) outcome[1]);
                }
                return (T) outcome[0];
            };
        }

        private T errorBody(Response<T> response) {
            ResponseBody errorBody = response.errorBody();
            try {
                // Any conversion failure, such as a non-JSON error page, becomes null instead of
                // an exception.
                return errorBody == null ? null : withHttpCode(errorConverter.convert(errorBody), response.code());
            } catch (Exception e) {
                return null;
            }
        }

        private T withHttpCode(T body, int httpCode) {
            // Only ApiResponse bodies carry the code; null and other bodies pass through
            // unchanged.
            if (body instanceof ApiResponse) {
                ((ApiResponse) body).setHttpCode(httpCode);
            }
            return body;
        }

        @Override
        public void cancel() {
            call.cancel();
        }

        @Override
        public boolean isCanceled() {
            return call.isCanceled();
        }
    }
}
