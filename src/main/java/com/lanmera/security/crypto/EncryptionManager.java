package com.lanmera.security.crypto;

import android.text.TextUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the secret key and initialization vector of the current battle (fetched from
 * servers/getKey) that games on JS SDK version 2 encrypt their messages with, and tells the
 * listeners when they are ready.
 */
public final class EncryptionManager {
    private static final List<ReadyListener> listeners = new CopyOnWriteArrayList<>();
    private static String key;
    private static String iv;

    private EncryptionManager() {
    }

    /**
     * Told whether a key and iv are held.
     */
    public interface ReadyListener {
        void onReady(boolean ready);
    }

    /**
     * Stores the key and iv and tells every listener whether both are present.
     */
    public static void setKey(String encKey, String encIv) {
        synchronized (EncryptionManager.class) {
            key = encKey;
            iv = encIv;
        }
        boolean ready = isReady();
        for (ReadyListener listener : listeners) {
            listener.onReady(ready);
        }
    }

    public static synchronized String getKey() {
        return key;
    }

    public static synchronized String getIv() {
        return iv;
    }

    public static synchronized boolean isReady() {
        return !TextUtils.isEmpty(key) && !TextUtils.isEmpty(iv);
    }

    /**
     * Adds the listener; when the key is already there it is told so at once.
     */
    public static void addReadyListener(ReadyListener listener) {
        listeners.add(listener);
        if (isReady()) {
            listener.onReady(true);
        }
    }

    /**
     * Forgets the key, the iv and the listeners, when the battle ends.
     */
    public static void reset() {
        synchronized (EncryptionManager.class) {
            key = null;
            iv = null;
        }
        listeners.clear();
    }
}
