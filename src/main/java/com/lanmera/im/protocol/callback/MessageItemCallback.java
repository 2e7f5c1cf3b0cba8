/*
 * Receives the MessageItem wrappers as one list once loading finishes.
 */
package com.lanmera.im.protocol.callback;

import java.util.List;

public interface MessageItemCallback {

	void onItemsLoaded(List<MessageItem> list);
}
