package com.lanmera.im.protocol;

import com.lanmera.im.protocol.listener.ConnectionListener;
import com.lanmera.im.protocol.listener.StateListener;

/**
 * Carries the two listeners passed to ImSession.init. Either may still be null if its setter was
 * never called.
 */
public class ConnectionHolder {

	private ConnectionListener connectionListener;

	private StateListener stateListener;

	public ConnectionListener getConnectionListener() {
		return connectionListener;
	}

	/**
	 * Both setters return this so they can be chained.
	 */
	public ConnectionHolder setConnectionListener(ConnectionListener connectionListener) {
		this.connectionListener = connectionListener;
		return this;
	}

	public StateListener getStateListener() {
		return stateListener;
	}

	public ConnectionHolder setStateListener(StateListener stateListener) {
		this.stateListener = stateListener;
		return this;
	}
}
