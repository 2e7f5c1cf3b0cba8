package com.lanmera.friends.model;

import java.io.Serializable;

/**
 * The server's answer to an add or accept request: the relation between the user and the friend
 * after the request.
 */
public class FriendRelation implements Serializable {

    private long userId;

    private long friendId;

    /**
     * Relation from the user's side: 1 request sent, 2 waiting for the user's answer, 3 friends,
     * 4 refused.
     */
    private int status;

    /**
     * Which side the status applies to; 4 with status 4 means the friend refused the user.
     */
    public int orientation;

    private long updateTime;

    public long getUserId() {
        return userId;
    }

    public long getFriendId() {
        return friendId;
    }

    public int getStatus() {
        return status;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    @Override
    public String toString() {
        return "FriendRelation{userId=" + userId + ", friendId=" + friendId + ", status=" + status
                + ", orientation=" + orientation + ", updateTime=" + updateTime + "}";
    }
}
