/*
 * Common fields for official list items: read-status and view-type codes, id, click and read
 * flags, creation time, and the previous item's time set by the adapter.
 */
package com.lanmera.message.official.model;

public abstract class OfficialMessageBase {

    public static final int MESSAGE_STATUS_UNREAD = 0;
    public static final int MESSAGE_STATUS_READ = 1;

    public static final int MESSAGE_VIEW_TYPE_DEFAULT = 0;
    public static final int MESSAGE_VIEW_TYPE_TEXT_LINK = 1;
    public static final int MESSAGE_VIEW_TYPE_IMAGE_TEXT_LINK = 2;

    /**
     * Defaults to the creation time in milliseconds; saveMessage overwrites it with the IM message
     * id.
     */
    public String id = String.valueOf(System.currentTimeMillis());
    public int click;
    public int read;
    public long createTime;
    private long lastMessageTime;

    public long getLastMessageTime() {
        return lastMessageTime;
    }

    public void setLastMessageTime(long lastMessageTime) {
        this.lastMessageTime = lastMessageTime;
    }

    public abstract int getViewType();
}
