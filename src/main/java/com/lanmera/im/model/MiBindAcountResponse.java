/*
 * Gson binds the lowercase JSON keys publicid, b2, guid, publickey and ret onto these camel-case
 * fields; ret becomes miResultCode, which stays 0 if absent.
 */
package com.lanmera.im.model;

import com.google.gson.annotations.SerializedName;
import com.lanmera.common.api.IProtocol;

import java.io.Serializable;

/**
 * 账号绑定的响应数据结构
 */
public class MiBindAcountResponse implements IProtocol, Serializable {

    @SerializedName("publicid")
    public String publicId;

    @SerializedName("b2")
    public String b2Token;

    @SerializedName("guid")
    public String guid;

    @SerializedName("publickey")
    public String publicKey;

    @SerializedName("ret")
    public int miResultCode;
}
