package com.lanmera.account.api;

import com.lanmera.account.model.User;
import com.lanmera.common.api.IProtocol;

import java.io.Serializable;

/**
 * The server's answer to a login or profile call: the tokens and the user, or, for a verification
 * code request, just a code (200 sent) and a message.
 */
public class ServerLoginResult implements IProtocol, Serializable {

    private int code;
    private String msg;
    private String errmsg;
    private String token;
    private String adServiceToken;
    private String bailuToken;
    private String sign;
    private boolean newUser;
    private User user;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public String getToken() {
        return token;
    }

    public String getAdServiceToken() {
        return adServiceToken;
    }

    public String getBailuToken() {
        return bailuToken;
    }

    public String getSign() {
        return sign;
    }

    public boolean isNewUser() {
        return newUser;
    }

    public User getUser() {
        return user;
    }

    @Override
    public String toString() {
        return "ServerLoginResult{code=" + code + ", msg=" + msg + ", newUser=" + newUser + ", user=" + user + "}";
    }
}
