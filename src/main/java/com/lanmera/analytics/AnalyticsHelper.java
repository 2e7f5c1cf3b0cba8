/*
 * Holds one process-wide FirebaseAnalytics handle, created lazily; the handle stays null until
 * init is called with a Context.
 */
package com.lanmera.analytics;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsHelper {
  private static volatile AnalyticsHelper instance;
  private FirebaseAnalytics firebaseAnalytics;

  private AnalyticsHelper() {
  }

  public void init(Context context) {
    firebaseAnalytics = FirebaseAnalytics.getInstance(context);
  }

  /**
   * Double-checked locking: the volatile field makes the unlocked first check see a fully built
   * object, and the lock keeps two threads from both creating one.
   */
  public static AnalyticsHelper getInstance() {
    if (instance == null) {
      synchronized (AnalyticsHelper.class) {
        if (instance == null) {
          instance = new AnalyticsHelper();
        }
      }
    }
    return instance;
  }
}
