package com.lanmera.home.model;

import com.lanmera.im.protocol.message.type.BaseImMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the message list. messageType tells the kind: 1 a chat with one user, 2 a matched
 * user, 50 the strangers group, 60 friend requests, 70 official messages.
 */
public class MessageSession {

    public int messageType;

    /** The other user of a chat row. */
    public long otherUserId;

    public boolean isOnline;

    public String title;

    public CharSequence subTitle;

    public String avatarUrl;

    /** Unread count shown as the badge. */
    public int newCount;

    /** Time of the row, in milliseconds. */
    public long createTime;

    /** The newest IM message of the row, if any. */
    public BaseImMessage lastImMessage;

    /**
     * Avatars of a group row (the strangers group), newest first.
     */
    private List<String> avatarList = new ArrayList<>();

    public List<String> getAvatarList() {
        return avatarList;
    }

    public void setAvatarList(List<String> avatarList) {
        this.avatarList = avatarList;
    }
}
