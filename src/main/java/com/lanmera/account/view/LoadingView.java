/*
 * Contract for a view that shows, updates, hides and dismisses a loading message.
 */
package com.lanmera.account.view;

public interface LoadingView {
    void hideLoading();

    void showLoading(String msg);

    void updateLoading(String msg);

    void dismissLoading();
}
