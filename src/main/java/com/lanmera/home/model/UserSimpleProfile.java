/*
 * Compact user record that converts itself into a UserProfileModel.
 */
package com.lanmera.home.model;

import com.lanmera.base.api.DataProtocol;

public class UserSimpleProfile implements DataProtocol  {

    public long userId;
    public String avatar;
    public String nickname;
    public int age;
    public int gender;
    public int online;
    public String distance;
    public boolean isFriend;

    /**
     * Builds a new model field by field, renaming userId to id, avatar to avatarUrl and nickname
     * to name; age has no target and is dropped.
     */
    public UserProfileModel convertUserProfile() {
        UserProfileModel userProfile = new UserProfileModel();
        userProfile.id = userId;
        userProfile.avatarUrl = avatar;
        userProfile.name = nickname;
        userProfile.gender = gender;
        userProfile.distance = distance;
        userProfile.online = online;
        userProfile.isFriend = isFriend;
        return userProfile;

    }

}
