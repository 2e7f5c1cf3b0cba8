package com.lanmera.account.model;

import java.io.Serializable;

/**
 * A user's profile as the server sends it.
 */
public class User implements Serializable {

    private long id;
    private String nickname;
    private String headimgurl;
    private int gender;
    private int age;
    private String phone;
    private boolean newUser;
    private long matchTime;
    private long createTime;
    private String latestGameId;
    private String city;
    private String constellation;

    public long getId() {
        return id;
    }

    /**
     * The same as getId.
     */
    public long getUserId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public int getGender() {
        return gender;
    }

    public int getAge() {
        return age;
    }

    public String getPhone() {
        return phone;
    }

    /**
     * True until the new user has completed the profile.
     */
    public boolean isNewUser() {
        return newUser;
    }

    public void setNewUser(boolean newUser) {
        this.newUser = newUser;
    }

    public boolean isNew() {
        return newUser;
    }

    public void setNew(boolean newUser) {
        this.newUser = newUser;
    }

    public String getCity() {
        return city;
    }

    public String getConstellation() {
        return constellation;
    }

    /**
     * For a matched opponent: when the match was, in ms.
     */
    public long getMatchTime() {
        return matchTime;
    }

    public long getCreateTime() {
        return createTime;
    }

    /**
     * For a matched opponent: the id of the game last played together.
     */
    public String getLatestGameId() {
        return latestGameId;
    }

    @Override
    public String toString() {
        return "User{id=" + id + ", nickname=" + nickname + ", newUser=" + newUser + "}";
    }
}
