/*
 * Delivers received messages in batches, one list per call.
 */
package com.lanmera.im.protocol.message;

import com.lanmera.im.protocol.message.type.BaseImMessage;

import java.util.List;

public interface MessageListCallback {
	
	void onMessagesReceived(List<BaseImMessage> list);
}
