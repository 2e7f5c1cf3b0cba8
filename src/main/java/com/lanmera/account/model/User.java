package com.lanmera.account.model;

import java.io.Serializable;

/**
 * The signed-in user's profile as the server sends it.
 */
public class User implements Serializable {

    private long id;
    private String nickname;
    private String headimgurl;
    private int gender;
    private int age;
    private boolean newUser;

    public long getId() {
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

    public boolean isNew() {
        return newUser;
    }
}
