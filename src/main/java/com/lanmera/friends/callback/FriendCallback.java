/*
 * Receives a friend lookup's outcome: a loaded record, or not found.
 */
package com.lanmera.friends.callback;

import com.lanmera.friends.model.Friend;

public interface FriendCallback {

    void onFriendNotFound();

    void onFriendLoaded(Friend friend);
}
