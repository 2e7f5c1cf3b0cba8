package com.lanmera.friends.model;

import android.content.Context;

import com.lanmera.migo.R;

import java.io.Serializable;

/**
 * A user in the friend lists.
 */
public class Friend implements Serializable {

    /**
     * Relation values: no relation, my request waits for the other side, the other side's request
     * waits for me, friends.
     */
    private static final int RELATIVE_STRANGER = 0;
    private static final int RELATIVE_WAIT_OTHER = 1;
    private static final int RELATIVE_WAIT_CONFIRM = 2;
    private static final int RELATIVE_FRIEND = 3;

    private String accountId;

    private String nickname;

    private String avatar;

    private int gender;

    private int age;

    private String city;

    private String constellation;

    private String latitude;

    private String longitude;

    private int relative;

    /**
     * Where a friend request came from: 1 search, 2 chat, 3 profile.
     */
    private int source;

    private boolean robot;

    public String getAccountId() {
        return accountId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    /**
     * 1 male, 2 female, anything else unknown.
     */
    public int getGender() {
        return gender;
    }

    public int getAge() {
        return age;
    }

    public String getCity() {
        return city;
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

    public int getRelative() {
        return relative;
    }

    public void setRelative(int relative) {
        this.relative = relative;
    }

    public boolean isFriend() {
        return relative == RELATIVE_FRIEND;
    }

    public boolean isStranger() {
        return relative == RELATIVE_STRANGER;
    }

    /**
     * True when this user asked to be my friend and waits for my answer.
     */
    public boolean isWaitConfirm() {
        return relative == RELATIVE_WAIT_CONFIRM;
    }

    public boolean isRobot() {
        return robot;
    }

    /**
     * String resource naming where this user's friend request came from.
     */
    public int getSourceStr() {
        switch (source) {
            case 1:
                return R.string.friend_source_search;
            case 2:
                return R.string.friend_source_chat;
            case 3:
                return R.string.friend_source_profile;
            default:
                return R.string.friend_source_other;
        }
    }

    /**
     * Text of the relation button: request sent, accept, friends, or add.
     */
    public String getRelationString(Context context) {
        switch (relative) {
            case RELATIVE_WAIT_OTHER:
                return context.getString(R.string.adding_friend);
            case RELATIVE_WAIT_CONFIRM:
                return context.getString(R.string.accept);
            case RELATIVE_FRIEND:
                return context.getString(R.string.already_friend);
            default:
                return context.getString(R.string.profile_add_friend);
        }
    }

    /**
     * Two friends are the same user when their account ids match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Friend)) {
            return false;
        }
        Friend other = (Friend) o;
        return accountId == null ? other.accountId == null : accountId.equals(other.accountId);
    }

    @Override
    public int hashCode() {
        return accountId == null ? 0 : accountId.hashCode();
    }
}
