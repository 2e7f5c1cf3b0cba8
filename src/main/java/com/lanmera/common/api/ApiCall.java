package com.lanmera.common.api;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * One request of a Retrofit service interface, as ApiFactory's call adapter returns it.
 */
public interface ApiCall<T> {

    /**
     * Sends the request in the background. The callback runs on the main thread: onSuccess with
     * the body of a 2xx response, onFailure with the error body read as T (null when it cannot
     * be read, or when the request failed without a response). A cancelled call calls neither.
     */
    ApiCall<T> enqueue(ApiCallback2<T> callback);

    /**
     * Sends the request on this thread and returns the body. An HTTP error returns its body read
     * as T, and throws when that cannot be read.
     */
    T execute() throws IOException;

    /**
     * Sends the request on a background thread at once; the handle waits for its body.
     */
    Future<T> toFuture();

    void cancel();

    boolean isCanceled();

    /**
     * The pending body of a request sent with toFuture.
     */
    interface Future<T> {
        /**
         * Waits up to the timeout for the body; a failed request or the timeout throws
         * IOException.
         */
        T get(long timeout, TimeUnit unit) throws IOException, InterruptedException;
    }
}
