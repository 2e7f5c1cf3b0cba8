/*
 * Carries ids and server addresses for one call; the side whose numeric user id is smaller, or
 * equal, counts as caller.
 */
package com.lanmera.lianmai.bean;

/**
 * 描述：对方的信息
 */
public class RoomInfo {

    public String roomId;   // 房间id
    public String userId;   // 本地用户id
    public String tuserId;  // 对方的用户id
    public String turnserver;
    public String signalingserver;  // 信令服务器

    public boolean isCaller() {

        return Math.min(Integer.valueOf(this.userId), Integer.valueOf(tuserId)) == Integer.valueOf(this.userId);
    }
}
