/*
 * Defines the callback that receives an auth request's result: token strings on success, or an
 * error code and message.
 */
package com.lanmera.im.auth;

/**
 * 提供auth的回调
 */

public interface AuthCallback {

    void onResponse(String... auth);

    void onError(int code, String error);
}
