/*
 * Receives connection events: connected, kicked with a reason, or an error.
 */
package com.lanmera.im.protocol.listener;

/**
 * 即时通讯链接监听器
 */
public interface ConnectionListener {

	void onConnected();

	void onKicked(String reason);

	void onError(int errCode, String errMsg);
}
