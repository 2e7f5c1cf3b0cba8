/*
 * Builds summary text for a message, with a MessageStatusListener passed alongside.
 */
package com.lanmera.im.protocol.message;

import com.lanmera.im.protocol.message.type.BaseImMessage;

public interface MessageSummarizer {

	String summarize(BaseImMessage message, MessageStatusListener listener);
}
