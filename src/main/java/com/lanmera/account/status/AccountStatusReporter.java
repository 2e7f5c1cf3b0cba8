package com.lanmera.account.status;

import com.lanmera.account.view.StatusListener;
import com.lanmera.common.util.Logger;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the listening screens the outcome of an account request: status 2 saved, 3 failed; type 1
 * profile, 2 avatar. A message, when there is one, comes just before the status.
 */
public class AccountStatusReporter {

    private static final CopyOnWriteArrayList<StatusListener> listeners = new CopyOnWriteArrayList<>();

    public static void addListener(StatusListener listener) {
        listeners.addIfAbsent(listener);
    }

    public static void removeListener(StatusListener listener) {
        listeners.remove(listener);
    }

    public static void report(int status, int type, Object message) {
        Logger.info("AccountStatus", "status " + status + " type " + type
                + (message == null ? "" : " " + message));
        for (StatusListener listener : listeners) {
            if (message != null) {
                listener.onStatusMessage(type, String.valueOf(message));
            }
            listener.onStatusChanged(status);
        }
    }
}
