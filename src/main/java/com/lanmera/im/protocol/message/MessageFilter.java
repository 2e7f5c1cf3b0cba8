/*
 * Passed to MessageHandler.setMessageReceiver; accept returns true for each message to keep.
 */
package com.lanmera.im.protocol.message;

import com.lanmera.im.protocol.message.type.BaseImMessage;

/**
 * 判断是否接受收到的消息
 */
public interface MessageFilter {

	boolean accept(BaseImMessage msg);
}
