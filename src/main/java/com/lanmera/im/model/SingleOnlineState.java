/*
 * The JSON key isOnline becomes one boolean flag, which stays false when the key is missing.
 */
package com.lanmera.im.model;

import com.google.gson.annotations.SerializedName;
import com.lanmera.common.api.IProtocol;

import java.io.Serializable;

/**
 * 单个用户在线状态
 */
public class SingleOnlineState implements IProtocol, Serializable {

    @SerializedName("isOnline")
    public boolean isOnline;
}
