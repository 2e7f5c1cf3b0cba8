/*
 * Wraps a message with a string key and an integer position. getMessageTime reads the message's
 * createTime and falls back to 0 when no message is set.
 */
package com.lanmera.im.protocol.callback;

import com.lanmera.im.protocol.message.type.BaseImMessage;

public class MessageItem {
	private String key;
	private int position;
	private BaseImMessage message;

	public BaseImMessage getMessage() {
		return message;
	}

	public void setMessage(BaseImMessage message) {
		this.message = message;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public long getMessageTime() {
		return message != null ? message.getCreateTime() : 0;
	}
}
