/*
 * Minimal user record, an id and nickname, nested in reply and report data.
 */
package com.lanmera.setting.bean;

import com.lanmera.base.api.DataProtocol;

import java.io.Serializable;

/**
 * 用户信息
 *
 */
public class UserInfo implements DataProtocol, Serializable{
    public long userId;//用户 ID
    public String nickname;//昵称
}
