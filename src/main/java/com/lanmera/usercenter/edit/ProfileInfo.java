/*
 * Form state for the profile screen; gender uses 1 for male and 2 for female.
 */
package com.lanmera.usercenter.edit;

public class ProfileInfo {
    public String avatarUrl;
    public String nickName;
    public String birthday;
    public int gender;
}
