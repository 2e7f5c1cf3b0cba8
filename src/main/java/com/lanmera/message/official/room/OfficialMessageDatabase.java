/*
 * Room database for official messages that hands out the message DAO.
 */
package com.lanmera.message.official.room;

import android.arch.persistence.room.RoomDatabase;

public abstract class OfficialMessageDatabase extends RoomDatabase {
    public abstract OfficialMessageDao getMessageDao();
}
