/*
 * Callback that casts raw results to a Pack and routes them. Successful packs deliver their data,
 * while failed or null packs deliver an error message, and onFinish follows either outcome. Every
 * callback is gated by isActive.
 */
package com.lanmera.base.mvp.result;

import com.lanmera.base.api.Pack;
import com.lanmera.common.api.ApiCallback2;

public abstract class PackHandler<T> implements ApiCallback2 {
  @Override public void onSuccess(Object o) {
    // Unchecked cast; a result that is not a Pack throws ClassCastException.
    handleResult((Pack<T>) o);
  }

  @Override public void onFailure(Object o) {
    handleError((Pack<T>) o);
  }

  protected boolean isActive() {
    return true;
  }

  public void handleResult(Pack<T> response) {
    if (null != response) {
      if (isActive()) {
        if (isSuccessful(response)) {
          onSuccess2(response.data);
        } else {
          onError(errorMessage(response));
        }
      }
    } else {
      if (isActive()) {
        // A null response gets a fixed fallback message.
        onError(errorMessage(response));
      }
    }
    // onFinish runs after either outcome, still only while active.
    if (isActive()) {
      onFinish();
    }
  }

  private boolean isSuccessful(Pack<T> response) {
    return response.isSuccess();
  }

  public void handleError(Pack<T> response) {
    if (isActive()) {
      onError(errorMessage(response));
      onFinish();
    }
  }

  private String errorMessage(Pack<T> response) {
    return response != null ? response.msg : "数据为空";
  }

  protected abstract void onError(String message);

  protected abstract void onSuccess2(T data);

  protected abstract void onFinish();
}
