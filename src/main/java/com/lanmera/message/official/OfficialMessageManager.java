/*
 * Holds the Room DAO and a single-thread executor for official messages, and turns raw JSON
 * payloads into stored, unread OfficialMessage records. init must run before any other call,
 * because both static fields stay null until then. saveMessage parses and stamps the message on
 * the caller's thread, queues the insert on the executor, and posts a system notification only
 * while the app is in the background.
 */
package com.lanmera.message.official;

import android.arch.persistence.room.Room;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lanmera.app.XgameApplication;
import com.lanmera.common.notification.NotificationHelper;
import com.lanmera.message.official.model.OfficialMessage;
import com.lanmera.message.official.room.OfficialMessageDao;
import com.lanmera.message.official.room.OfficialMessageDatabase;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class OfficialMessageManager {
    private static OfficialMessageDao messageDao;
    private static ExecutorService executor;

    public static ExecutorService getExecutor() {
        return executor;
    }

    public static OfficialMessageDao getMessageDao() {
        return messageDao;
    }

    /**
     * Builds the "official_message" Room database. The single-thread executor runs queued inserts
     * one at a time, in submission order.
     */
    public static void init(Context context) {

        OfficialMessageDatabase database =
                Room.databaseBuilder(context, OfficialMessageDatabase.class, "official_message").build();

        messageDao = database.getMessageDao();
        executor = Executors.newSingleThreadExecutor();
    }

    /**
     * Returns null for an empty payload or when any step throws, for example JSON that Gson
     * rejects or that parses to null. Otherwise it returns the parsed message, stamped with the
     * current time, the caller's id and the unread status.
     */
    public static OfficialMessage saveMessage(String id, String payload) {
        OfficialMessage officialMessage = null;
        if (!TextUtils.isEmpty(payload)) {
            try {
                officialMessage = new Gson().fromJson(payload, OfficialMessage.class);
                officialMessage.createTime = System.currentTimeMillis();
                officialMessage.id = id;
                officialMessage.read = OfficialMessage.MESSAGE_STATUS_UNREAD;

                final OfficialMessage saved = officialMessage;
                // The insert runs later on the executor, so the returned message may not be in the
                // database yet when listeners receive it.
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        messageDao.insert(saved);
                    }
                });

                if (!XgameApplication.getInstance().isForeground()) {
                    showNotification(officialMessage);
                }
            } catch (Exception ignore) {
                officialMessage = null;
            }
        }
        return officialMessage;
    }

    private static void showNotification(OfficialMessage officialMessage) {
        // The notification id is the current millisecond count mod 1000, always 0 to 999; a time
        // ending in ...12345 gives 345.
        int nextId = (int) (System.currentTimeMillis() % 1000);
        NotificationHelper.getInstance().show(nextId, "app://app.example/home#/message/official",
                officialMessage.title, officialMessage.subTitle);
    }
}
