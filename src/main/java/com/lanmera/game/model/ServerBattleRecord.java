package com.lanmera.game.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A friend-battle invitation as the server keeps it. userId is the user the record is sent to and
 * otherUserId the other player; inviterId is who sent the invitation.
 */
public class ServerBattleRecord implements Serializable {
    private static final long serialVersionUID = 1L;
    @SerializedName("sessionId") public String sessionId;
    @SerializedName("gameId") public int gameId;
    @SerializedName("userId") public long userId;
    @SerializedName("otherUserId") public long otherUserId;
    @SerializedName("inviterId") public long inviterId;
    /** 4 waiting, 5 cancelled, 6 accepted, 7 started, 8 rejected. */
    @SerializedName("status") public int status;
    @SerializedName("createTime") public long createTime;
    @SerializedName("roomId") public String roomId;
    @SerializedName("lianmaiRoomId") public int lianmaiRoomId;
}
