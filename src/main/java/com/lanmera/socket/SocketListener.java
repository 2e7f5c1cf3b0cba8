package com.lanmera.socket;

import okhttp3.WebSocketListener;

/**
 * Receives the events of the battle socket that {@link com.lanmera.socket.client.SocketClient}
 * keeps open: override the WebSocketListener methods of interest (onMessage, onFailure, ...).
 * SocketClient calls them on the main thread.
 */
public abstract class SocketListener extends WebSocketListener {
}
