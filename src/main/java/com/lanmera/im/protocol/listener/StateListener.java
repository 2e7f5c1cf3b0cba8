/*
 * Two callbacks, one on going online and one on going offline.
 */
package com.lanmera.im.protocol.listener;

/**
 * 状态监听器
 */
public interface StateListener {

    void onOnline();

    void onOffline();
}
