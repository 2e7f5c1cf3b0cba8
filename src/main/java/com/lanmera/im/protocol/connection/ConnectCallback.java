/*
 * Reports one connect attempt: success, or failure with code and message.
 */
package com.lanmera.im.protocol.connection;

public interface ConnectCallback {

	void onConnected();

	void onFailed(int code, String errMsg);
}
