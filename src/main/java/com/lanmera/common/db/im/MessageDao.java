/*
 * Declares the storage operations for chat messages: batch insert and update, deleting all of one
 * user's messages, paging and counting the messages between two users, listing conversations, and
 * looking messages up by id.
 */
package com.lanmera.common.db.im;

import com.lanmera.common.db.entity.Message2;

import java.util.List;

/**
 * 存放用户的聊天记录
 */
public interface MessageDao {

    public void insert(Message2... messages);

    void update(Message2... message);

    int deleteByUser(String userId);

    /**
     * 获取同两个用户之间的消息，分页获取
     */
    List<Message2> listMessagesBefore(String userId, String otherId, long beforeTime, int limit);

    /**
     * 查询出所有最近聊过天的人
     * 去获取无重复的数据
     */
    List<Message2> listConversations();


    List<Message2> listConversationSummaries();


    /**
     * 获取两个用户之间的未读消息数
     */
    int countUnread(String userId, String otherId);

    /**
     * Looks a message up by id, but only if userId is its sender or receiver.
     */
    Message2 findMessage(String userId, String id);

    Message2 findById(String id);

    /**
     * The newest message between the two users, or null.
     */
    Message2 findLast(String my, String other);


    /**
     * 获取两个用户之间的所有消息数
     */
    int countMessages(String my, String other);

}
