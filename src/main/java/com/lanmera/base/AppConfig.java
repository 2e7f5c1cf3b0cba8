package com.lanmera.base;

import com.lanmera.base.api.SettingsApi;
import com.lanmera.base.model.ClientSettings;
import com.lanmera.common.api.ApiCallback2;
import com.lanmera.common.api.ApiFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the client settings from the server. One request runs at a time; listeners that ask
 * while it runs get its result.
 */
public class AppConfig {

    public interface ClientSettingsListener {
        void onSuccess(ClientSettings settings);

        void onFailure();
    }

    private static ClientSettings clientSettings;
    private static boolean requesting = false;
    private static final List<ClientSettingsListener> listeners = new ArrayList<>();

    /**
     * The settings of the last successful request, or null.
     */
    public static synchronized ClientSettings getClientSettings() {
        return clientSettings;
    }

    public static void requestClientSettings() {
        requestClientSettings(null, false);
    }

    /**
     * Starts a request unless one is running, and tells the listener its result. With useCache,
     * settings already held are answered at once instead.
     */
    public static void requestClientSettings(ClientSettingsListener listener, boolean useCache) {
        ClientSettings cached;
        synchronized (AppConfig.class) {
            cached = useCache ? clientSettings : null;
            if (cached == null) {
                if (listener != null) {
                    listeners.add(listener);
                }
                if (requesting) {
                    return;
                }
                requesting = true;
            }
        }
        if (cached != null) {
            if (listener != null) {
                listener.onSuccess(cached);
            }
            return;
        }
        ApiFactory.create(SettingsApi.class).loadSettings().enqueue(new ApiCallback2<ClientSettings>() {
            @Override
            public void onSuccess(ClientSettings result) {
                finish(result, result != null);
            }

            @Override
            public void onFailure(ClientSettings error) {
                finish(null, false);
            }
        });
    }

    /**
     * Answers from the settings held unless a request is running, and else waits for it (or
     * starts one).
     */
    public static void getClientSettings(ClientSettingsListener listener, boolean useCache) {
        ClientSettings cached;
        synchronized (AppConfig.class) {
            cached = requesting ? null : clientSettings;
        }
        if (cached != null) {
            listener.onSuccess(cached);
        } else {
            requestClientSettings(listener, useCache);
        }
    }

    private static void finish(ClientSettings result, boolean success) {
        List<ClientSettingsListener> waiting;
        synchronized (AppConfig.class) {
            if (success) {
                clientSettings = result;
            }
            requesting = false;
            waiting = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (ClientSettingsListener listener : waiting) {
            if (success) {
                listener.onSuccess(result);
            } else {
                listener.onFailure();
            }
        }
    }
}
