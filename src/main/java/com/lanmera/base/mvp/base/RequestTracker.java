/*
 * Cancellable model base: cancel() cancels each tracked call that is not yet cancelled and is
 * flagged cancelOnStop; while the list is null it does nothing.
 */
package com.lanmera.base.mvp.base;

import com.lanmera.common.api.ApiCall;

import java.util.List;

public abstract class RequestTracker implements Cancellable {

  private class TrackedRequest {
    private ApiCall request;
    private boolean cancelOnStop;
  }

  private List<TrackedRequest> requests;

  @Override public void cancel() {
    cancelPending();
  }

  private void cancelPending() {
    if (null != requests) {
      for (TrackedRequest request : requests) {
        if (null != request && null != request.request && !request.request.isCanceled() && request
            .cancelOnStop) {
          request.request.cancel();
        }
      }
    }
  }
}
