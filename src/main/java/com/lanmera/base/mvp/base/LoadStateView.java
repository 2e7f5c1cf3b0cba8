/*
 * Visibility switches for content, failed, empty and loading states, each independent.
 */
package com.lanmera.base.mvp.base;

public interface LoadStateView {

  void showContent();

  void hideContent();

  void showFailed();

  void hideFailed();

  void showEmpty();

  void hideEmpty();

  void showLoading();

  void hideLoading();
}
