package com.xiaomi.statistic.sdk;

import java.util.ArrayList;

/**
 * Stand-in for the uploader interface of the Xiaomi statistic upload SDK (not served on Maven
 * Central): the app's implementation sends the recorded events to its own server.
 */
public interface i {

    /**
     * Uploads a batch of events and returns the result.
     */
    g a(ArrayList<e> events);

    /**
     * Whether this uploader takes batches.
     */
    boolean a();

    /**
     * Uploads one event and returns the result.
     */
    g a(e event);
}
