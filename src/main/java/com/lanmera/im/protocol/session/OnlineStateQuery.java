/*
 * Looks up online state for a set of user ids at once with one listener, or for a single user id.
 */
package com.lanmera.im.protocol.session;

import com.lanmera.im.presence.OnlineStateChangeListener;
import com.lanmera.im.presence.OnlineStatesListener;

import java.util.Set;

public interface OnlineStateQuery {

	void queryBatchOnlineState(Set<String> userIdSet, OnlineStatesListener listener);

	void queryOnlineState(String userId, OnlineStateChangeListener listener);
}
