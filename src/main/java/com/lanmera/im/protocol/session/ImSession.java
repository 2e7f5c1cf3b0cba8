/*
 * Contract for an instant-messaging session. It covers init with a context and listener holder,
 * connection checks and foreground switching. It also sends custom messages to a user id and gives
 * access to online-state queries. Message filtering and summaries come through its two parent
 * interfaces.
 */
package com.lanmera.im.protocol.session;

import android.content.Context;

import com.lanmera.im.protocol.ConnectionHolder;
import com.lanmera.im.protocol.connection.ConnectCallback;
import com.lanmera.im.protocol.connection.DisconnectCallback;
import com.lanmera.im.protocol.message.MessageHandler;
import com.lanmera.im.protocol.message.MessageSummarizer;

public interface ImSession extends MessageHandler, MessageSummarizer {

	void init(Context context, ConnectionHolder holder);

	void setCallback(DisconnectCallback callback);

	void sendCustomMessage(String userId, ConnectCallback callback, String... msgRes);

	void setForeground(boolean state);

	boolean isConnected();

	OnlineStateQuery getOnlineStateQuery();
}
