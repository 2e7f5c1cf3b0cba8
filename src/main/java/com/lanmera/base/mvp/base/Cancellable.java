package com.lanmera.base.mvp.base;

/**
 * Cancels all tracked operations.
 */
public interface Cancellable {

  /**
   * Cancel all tracked operation.
   */
  void cancel();
}
