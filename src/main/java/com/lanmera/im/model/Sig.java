/*
 * Response with one field, filled from the JSON key userSig.
 */
package com.lanmera.im.model;

import com.google.gson.annotations.SerializedName;
import com.lanmera.common.api.IProtocol;

import java.io.Serializable;

public class Sig implements IProtocol, Serializable {

    @SerializedName("userSig")
    public String userSig; // 用户签名
}
