/*
 * Notified on each status change of a message, and on send failure with code and text.
 */
package com.lanmera.im.protocol.message;

import com.lanmera.im.protocol.message.type.BaseImMessage;

public interface MessageStatusListener {

	void onStatusChanged(BaseImMessage msg);

	void onSendFailed(BaseImMessage msg, int errCode, String errMsg);
}
