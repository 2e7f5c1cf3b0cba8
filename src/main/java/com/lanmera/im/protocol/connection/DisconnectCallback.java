/*
 * Reports a disconnect: success, or failure with code and message.
 */
package com.lanmera.im.protocol.connection;

public interface DisconnectCallback {

	void onDisconnected();

	void onFailed(int code, String errMsg);
}
