/*
 * Holds one stored message through getters and setters, with one derived value. getGroup returns
 * the explicit group when one is set, or else builds a conversation key from the category and the
 * two user ids.
 */
package com.lanmera.common.db.entity;

/**
 * One row of the im_message table (AppDatabase_Impl, MessageDaoImpl). Its group is the
 * conversation it belongs to: unless set, the category (0 for chat) and the two user ids in
 * order, so both directions of a conversation share it.
 */
public class Message2 {

    private String id;
    private String senderId;
    private String receiverId;
    private int type;
    private long createTime;
    private long updateTime;
    private String content;
    private String imageUrl;
    /**
     * Null until set. While it stays null, getGroup computes the key on each call without storing
     * it.
     */
    private String group;
    private String ext;
    private int read;
    private int status;
    /**
     * Read only by getGroup, and 0 unless setCategory is called.
     */
    private int category;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(String receiverId) {
        this.receiverId = receiverId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getGroup() {
        // If the group is null and either id is missing, null is returned.
        if (group == null && senderId != null && receiverId != null) {
            // Compares as strings, not numbers, so "10" sorts before "9".
            boolean ordered = senderId.compareTo(receiverId) < 0;
            // For example, category 0 with sender "b7" and receiver "a3" gives "0:a3:b7", and a
            // reply from a3 to b7 gives the same key. Equal ids give "0:x:x".
            return category + ":" + (ordered ? senderId : receiverId) + ":" + (ordered ? receiverId : senderId);
        }
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public int getRead() {
        return read;
    }

    public void setRead(int read) {
        this.read = read;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setCategory(int category) {
        this.category = category;
    }
}
