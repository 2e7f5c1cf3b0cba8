/*
 * Room database exposing the IM message DAO, built once per process with double-checked locking on
 * a volatile field.
 */
package com.lanmera.common.db;

import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;

import com.lanmera.common.db.im.MessageDao;

public abstract class AppDatabase extends RoomDatabase {
    /**
     * 获取ImMessage 数据库访问实现类
     */
    public abstract MessageDao imMessageDao();

    /**
     * AppDatabase 实现经典单例模式
     */
    private static volatile AppDatabase instance;

    public static AppDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (AppDatabase.class) {
                // The second check inside the lock keeps two threads that both passed the first
                // check from building two databases; the application context avoids holding a
                // shorter-lived one.
                if (instance == null) {
                    instance = Room.databaseBuilder(context.getApplicationContext(),
                            AppDatabase.class, "migo.db")
                            .build();
                }
            }
        }
        return instance;
    }
}
