package com.lanmera.home.model;

import com.lanmera.base.api.DataProtocol;

/**
 * 首页直接开局需要的数据结构
 */
public class FastMatchUserModel implements DataProtocol {

    /**
     * 服务器给的requestId
     */
    public String requestId;
    /**
     * 找到的用户
     */
    public UserSimpleProfile[] userList;

}
