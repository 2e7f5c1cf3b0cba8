/*
 * Read-only profile of a matched player: nothing in the class sets its fields, so each keeps its
 * default, 0 or null, unless deserialization fills it.
 */
package com.lanmera.game.model;

import com.lanmera.base.api.DataProtocol;

/**
 * A player as the match server sends it; Player.fromServerPlayer turns it into a Player.
 */
public class ServerPlayer implements DataProtocol {

    private long userId;
    private String nickName;
    private String avatar;
    private int age;
    private int gender;
    private String constellation;
    /**
     * The coordinates are kept as text, so a caller must parse them before using them as numbers.
     */
    private String latitude;
    private String longitude;
    /**
     * 3 means the two players are friends.
     */
    private int friendStatus;
    private String city;

    /**
     * Returns 0 when no user id was filled in, because the field is a primitive long.
     */
    public long getUserId() {
        return userId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getAge() {
        return age;
    }

    public int getGender() {
        return gender;
    }

    public String getConstellation() {
        return constellation;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public int getFriendStatus() {
        return friendStatus;
    }

    public String getCity() {
        return city;
    }
}
