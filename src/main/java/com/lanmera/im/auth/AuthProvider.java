/*
 * Obtains IM auth tokens for a context, optionally from a local cache, and clears that cache.
 */
package com.lanmera.im.auth;

import android.content.Context;

/**
 * 提供auth的接口
 */

public interface AuthProvider {

    void applyAuth(Context context, String imAccount, boolean useCache, AuthCallback callback);

    boolean clearAuth(Context context);
}
