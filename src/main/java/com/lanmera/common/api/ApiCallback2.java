/*
 * Callback with success and failure methods that both receive a T.
 */
package com.lanmera.common.api;

public interface ApiCallback2<T> {
    void onSuccess(T result);
    void onFailure(T error);
}
