/*
 * Follows connectivity changes through the system CONNECTIVITY_ACTION broadcast and tells
 * listeners the new, previous and last connected network states. getInstance builds one monitor
 * from the application context, which reads the current state and registers the receiver right
 * away. Each broadcast shifts currentState into previousState, remembering it as
 * lastConnectedState if it was connected, then refreshes and notifies listeners. Listeners are
 * held weakly, so a caller must keep its own reference for callbacks to keep arriving.
 */
package com.lanmera.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 网络状态监控器
 *
 */

public class NetworkMonitor {
    public static NetworkMonitor instance;

    public NetworkState currentState;
    public NetworkState lastConnectedState;
    public NetworkState previousState;
    private ArrayList<WeakReference<NetworkListener>> listeners;

    public static synchronized NetworkMonitor getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkMonitor(context);
        }

        return instance;
    }

    private ConnectivityReceiver receiver;
    private Context context;
    private NetworkMonitor(Context context) {
        // Using the application context keeps the receiver registration from being tied to an
        // activity.
        this.context = context.getApplicationContext();
        init();
    }


    private void init() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        refreshNetworkState();

        listeners = new ArrayList<>();

        receiver = new ConnectivityReceiver();
        context.registerReceiver(receiver, intentFilter);
    }


    public class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            onConnectivityChanged();
        }
    }

    public void addListener(NetworkListener listener) {
        listeners.add(new WeakReference<>(listener));
    }

    public void removeListener(NetworkListener listener) {
        // Walks backwards so removing an index does not skip the next element, and removes every
        // reference to the listener.
        for (int i = listeners.size() - 1; i >= 0; i--) {
            if (listeners.get(i).get() == listener) {
                listeners.remove(i);
            }
        }
    }

    private void refreshNetworkState() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network, or an unavailable one, is recorded as type -1 with DISCONNECTED.
        if (networkInfo == null || !networkInfo.isAvailable()) {
            currentState = new NetworkState(-1, NetworkInfo.State.DISCONNECTED);
        } else {
            currentState = new NetworkState(networkInfo.getType(), networkInfo.getState());
        }
    }

    private void onConnectivityChanged() {
        // Must read the old state before refreshing; e.g. Wi-Fi CONNECTED then loss gives previous
        // and last connected as Wi-Fi and current as type -1 DISCONNECTED.
        if (currentState.getState() == NetworkInfo.State.CONNECTED) {
            lastConnectedState = currentState;
        }

        previousState = currentState;

        refreshNetworkState();

        for (int i = 0; i < listeners.size(); i++) {
            NetworkListener listener = listeners.get(i).get();
            if (listener != null) {
                listener.onNetworkChanged(currentState, previousState, lastConnectedState);
            }
        }

    }

    public interface NetworkListener {
        void onNetworkChanged(NetworkState currentState, NetworkState previousState, NetworkState lastConnectedState);
    }

    public class NetworkState {
        int type;
        NetworkInfo.State state;
        long timestamp;

        public NetworkState(int type, NetworkInfo.State state) {
            this.type = type;
            this.state = state;
            // The timestamp records when the state object was built, which is when the change was
            // observed.
            this.timestamp = System.currentTimeMillis();
        }

        public NetworkInfo.State getState() {
            return state;
        }
    }
}
