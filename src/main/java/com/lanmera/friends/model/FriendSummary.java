/*
 * Gson maps the JSON keys numOfFriends, time and friendInfo onto friendCount, lastUpdateTime and
 * friendInfo, and the instance is Serializable with a fixed serialVersionUID.
 */
package com.lanmera.friends.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FriendSummary implements Serializable {
    private static final long serialVersionUID = -3276611825193345085L;

    @SerializedName("numOfFriends")
    public int friendCount;

    @SerializedName("time")
    public long lastUpdateTime;

    @SerializedName("friendInfo")
    public Friend friendInfo;
}
