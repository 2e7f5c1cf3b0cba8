package com.lanmera.socket.client;

import android.text.TextUtils;

import com.lanmera.common.net.HttpClientFactory;
import com.lanmera.common.util.Logger;
import com.lanmera.common.util.ThreadUtils;
import com.lanmera.game.model.SocketServerInfo;
import com.lanmera.security.crypto.EncryptionManager;
import com.lanmera.socket.SocketListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

/**
 * The WebSocket to the battle server of a Cocos game (one at a time, over OkHttp). The game's
 * messages are forwarded to it with {@link #send(ByteString)}; what the server sends reaches the
 * registered {@link SocketListener}s on the main thread.
 */
public class SocketClient {
    private static final String TAG = "SocketClient";

    private static volatile SocketClient instance;

    private final List<SocketListener> listeners = new CopyOnWriteArrayList<>();
    private WebSocket webSocket;

    private SocketClient() {
    }

    public static SocketClient getInstance() {
        if (instance == null) {
            synchronized (SocketClient.class) {
                if (instance == null) {
                    instance = new SocketClient();
                }
            }
        }
        return instance;
    }

    /**
     * The secret key of the battle, fetched from servers/getKey.
     */
    public static String getKey() {
        return EncryptionManager.getKey();
    }

    /**
     * The initialization vector that goes with {@link #getKey()}.
     */
    public static String getIv() {
        return EncryptionManager.getIv();
    }

    /**
     * Adds the listener when register is true, removes it otherwise.
     */
    public void registerListener(SocketListener listener, boolean register) {
        if (listener == null) {
            return;
        }
        if (register) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        } else {
            listeners.remove(listener);
        }
    }

    /**
     * Opens the socket to protocol://host:port of the server info ("ws" when no protocol is
     * given), closing any socket opened before.
     */
    public synchronized void connect(SocketServerInfo serverInfo) {
        close();
        String protocol = TextUtils.isEmpty(serverInfo.getProtocol()) ? "ws" : serverInfo.getProtocol();
        String url = protocol + "://" + serverInfo.getHost() + ":" + serverInfo.getPort();
        Logger.info(TAG, "connect() : " + url);
        Request request = new Request.Builder().url(url).build();
        webSocket = HttpClientFactory.getClient().newWebSocket(request, new Dispatcher());
    }

    /**
     * Queues the bytes on the open socket; false when no socket is open or it is closing.
     */
    public synchronized boolean send(ByteString bytes) {
        return webSocket != null && webSocket.send(bytes);
    }

    /**
     * Closes the socket normally, if one is open.
     */
    public synchronized void close() {
        if (webSocket != null) {
            webSocket.close(1000, null);
            webSocket = null;
        }
    }

    private synchronized boolean isCurrent(WebSocket socket) {
        return socket == webSocket;
    }

    private synchronized void forget(WebSocket socket) {
        if (socket == webSocket) {
            webSocket = null;
        }
    }

    /**
     * Hands the events of the current socket to the listeners on the main thread.
     */
    private class Dispatcher extends WebSocketListener {
        @Override
        public void onOpen(final WebSocket socket, final Response response) {
            if (!isCurrent(socket)) {
                return;
            }
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    for (SocketListener listener : listeners) {
                        listener.onOpen(socket, response);
                    }
                }
            });
        }

        @Override
        public void onMessage(final WebSocket socket, final String text) {
            if (!isCurrent(socket)) {
                return;
            }
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    for (SocketListener listener : listeners) {
                        listener.onMessage(socket, text);
                    }
                }
            });
        }

        @Override
        public void onMessage(final WebSocket socket, final ByteString bytes) {
            if (!isCurrent(socket)) {
                return;
            }
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    for (SocketListener listener : listeners) {
                        listener.onMessage(socket, bytes);
                    }
                }
            });
        }

        @Override
        public void onClosing(final WebSocket socket, final int code, final String reason) {
            socket.close(1000, null);
        }

        @Override
        public void onClosed(final WebSocket socket, final int code, final String reason) {
            if (!isCurrent(socket)) {
                return;
            }
            forget(socket);
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    for (SocketListener listener : listeners) {
                        listener.onClosed(socket, code, reason);
                    }
                }
            });
        }

        @Override
        public void onFailure(final WebSocket socket, final Throwable t, final Response response) {
            if (!isCurrent(socket)) {
                return;
            }
            forget(socket);
            Logger.info(TAG, "onFailure() : " + t);
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    for (SocketListener listener : listeners) {
                        listener.onFailure(socket, t, response);
                    }
                }
            });
        }
    }
}
