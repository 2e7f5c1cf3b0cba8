/*
 * Callback fired when a single user's online state changes.
 */
package com.lanmera.im.presence;

/**
 * 状态更新回调
 */

public interface OnlineStateChangeListener {

    void onStateChanged(String userId, boolean 在线);
}
