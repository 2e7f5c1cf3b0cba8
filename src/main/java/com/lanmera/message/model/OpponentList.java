/*
 * Gson-mapped opponent list from the match opponents endpoint, read from the "userInfos" JSON key.
 */
package com.lanmera.message.model;

import com.google.gson.annotations.SerializedName;
import com.lanmera.account.model.User;

import java.io.Serializable;
import java.util.List;

public class OpponentList implements Serializable {
    private static final long serialVersionUID = -8898160783881135712L;
    @SerializedName("userInfos")
    public List<User> userInfos;
}
