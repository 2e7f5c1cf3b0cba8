/*
 * Flat user profile record; UserSimpleProfile.convertUserProfile fills all seven fields.
 */
package com.lanmera.home.model;

import com.lanmera.base.api.DataProtocol;

public class UserProfileModel implements DataProtocol {

    public long id;
    public String name;
    public String avatarUrl;
    public String distance;
    public int online;
    public int gender;
    public boolean isFriend;

}
