package com.lanmera.im.protocol.message;

/**
 * 某些消息根据时机需要决定是否接受
 */
public interface MessageHandler {

	/**
	 * 收到一条新消息时决定是否接受
	 */
	void setMessageReceiver(MessageFilter filter);
}
