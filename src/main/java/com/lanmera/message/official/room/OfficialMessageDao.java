package com.lanmera.message.official.room;

import com.lanmera.message.official.model.OfficialMessage;

import java.util.List;

/**
 * Access to the official_message table.
 */
public interface OfficialMessageDao {
    long insert(OfficialMessage message);

    List<OfficialMessage> getAllMessages();

    // Writes each message over the stored row with the same id
    void insertAll(List<OfficialMessage> messages);

    /**
     * Counts rows whose read value is 0.
     */
    int getUnreadCount();

    void update(OfficialMessage message);

    int getTotalCount();

    /**
     * May return several messages when they share the newest create_time.
     */
    List<OfficialMessage> getLatestMessages();
}
