package com.google.firebase.analytics;

import android.content.Context;

/**
 * Stand-in for Firebase Analytics' entry class (com.google.firebase:firebase-analytics, not
 * served on Maven Central): a plain stand-in, one instance per process.
 */
public final class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }
}
