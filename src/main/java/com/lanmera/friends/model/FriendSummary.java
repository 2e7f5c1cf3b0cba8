package com.lanmera.friends.model;

import com.google.b.a.c_2;

import java.io.Serializable;

/**
 * Serializable summary: a friend count, a long time value and one friend.
 */
public class FriendSummary implements Serializable {
    private static final long serialVersionUID = -3276611825193345085L;

    @c_2(a = "numOfFriends")
    public int friendCount;

    @c_2(a = "time")
    public long lastUpdateTime;

    @c_2(a = "friendInfo")
    public Friend friendInfo;
}
