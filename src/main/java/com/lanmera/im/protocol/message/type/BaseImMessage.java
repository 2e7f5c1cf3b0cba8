/*
 * Common state for every chat message: id, summary, timestamps, sender and receiver ids, a
 * self-sent flag and a send status. Subclasses fix getType to a constant and may override
 * getSummary. The natural ordering sorts newest first. Two static helpers stamp a message in place
 * as a self-sent failure or success with the current time.
 */
package com.lanmera.im.protocol.message.type;

import android.support.annotation.Keep;
import android.text.TextUtils;

@Keep
public abstract class BaseImMessage implements Comparable<BaseImMessage> {

    /**
     * 消息发送状态
     */
    public static final int MESSAGE_STATUS_SENDING = 1;   // 发送中
    public static final int MESSAGE_STATUS_SUCCESS = 2;   // 发送成功
    public static final int MESSAGE_STATUS_FAILURE = 3;   // 发送失败

    private String id;          // MessageId
    private String summary;     // 消息摘要
    private long createTime;    // 消息时间
    private String senderId;    // 发送消息人Id
    private String receiverId;  // 接收消息人Id
    private boolean isSelf;     // 是否为本人发送

    private long lastMessageTime; // 最后一条消息时间

    /**
     * New messages start as sending; isFailure turns true only after status is set to
     * MESSAGE_STATUS_FAILURE.
     */
    private int status = MESSAGE_STATUS_SENDING;

    public abstract int getType();

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long time) {
        createTime = time;
    }

    public boolean isSelf() {
        return this.isSelf;
    }

    public void setSelf(boolean self) {
        isSelf = self;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public long getLastMessageTime() {
        return lastMessageTime;
    }

    public void setLastMessageTime(long lastMessageTime) {
        this.lastMessageTime = lastMessageTime;
    }

    public String getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(String receiverId) {
        this.receiverId = receiverId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isFailure() {
        return status == MESSAGE_STATUS_FAILURE;
    }

    // 按创建时间倒序
    @Override
    public int compareTo(BaseImMessage o) {
        // Arguments are swapped: for messages with createTime 100 and 200, the 100 one returns 1
        // against the 200 one, so sorting puts 200 first.
        return Long.compare(o.createTime, this.createTime);
    }

    /**
     * Changes the given message in place rather than copying it. It marks the message failed and
     * self-sent and resets createTime to now. A null or empty id becomes the current time in
     * milliseconds as decimal text.
     */
    public static void buildSendFailMessage(BaseImMessage templateMessage) {
        templateMessage.setStatus(BaseImMessage.MESSAGE_STATUS_FAILURE);
        templateMessage.setReceiverId(templateMessage.getReceiverId());
        templateMessage.setSelf(true);
        templateMessage.setCreateTime(System.currentTimeMillis());
        if (TextUtils.isEmpty(templateMessage.getId())) {
            templateMessage.setId(String.valueOf(System.currentTimeMillis()));
        }
    }

    /**
     * Same stamping as the fail helper but with success status; a non-empty id is kept.
     */
    public static void buildRobotVirtualSuccessMessage(BaseImMessage templateMessage) {
        templateMessage.setStatus(BaseImMessage.MESSAGE_STATUS_SUCCESS);
        templateMessage.setSelf(true);
        templateMessage.setCreateTime(System.currentTimeMillis());
        if (TextUtils.isEmpty(templateMessage.getId())) {
            templateMessage.setId(String.valueOf(System.currentTimeMillis()));
        }
    }
}
