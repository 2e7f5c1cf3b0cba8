/*
 * Holds the third-party account data that a platform sign-in passes to
 * LoginCallback.onAccountInfo. LoginPresenter then sends its access token, open id and user id to
 * the server's third-party login. Only the token, open id, nickname and head image fields have
 * setters.
 */
package com.lanmera.usercenter.login;

public class AccountInfo {
    private String accessToken;
    private String openId;
    private String nickname;
    private int sex;
    private String userId;
    private String headImageUrl;
    private String headImageUrlLarge;


    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setNickname(String nickName) {
        this.nickname = nickName;
    }

    public void setHeadImageUrl(String extPic) {
        this.headImageUrl = extPic;
    }

    public void setHeadImageUrlLarge(String extPicLarge) {
        this.headImageUrlLarge = extPicLarge;
    }

    /**
     * LoginPresenter.onAccountInfo reads this as the last argument of the third-party login
     * request.
     */
    public String getUserId() {
        return userId;
    }

    @Override
    public String toString() {
        // Lists every field, including the access token, under m-prefixed labels.
        return "AccountInfo{" +
                "mAccessToken='" + accessToken + '\'' +
                ", mOpenId='" + openId + '\'' +
                ", mNickname='" + nickname + '\'' +
                ", mSex=" + sex +
                ", mUserId='" + userId + '\'' +
                ", mHeadImageUrl='" + headImageUrl + '\'' +
                ", mHeadImageUrlLarge='" + headImageUrlLarge + '\'' +
                '}';
    }
}
