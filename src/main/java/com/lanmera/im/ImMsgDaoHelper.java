/*
 * Stores IM messages and reads them back for chat screens and the conversation list, through the
 * imMessageDao of AppDatabase. Saves, list queries and markMessageRead run on one shared
 * background thread, so they run one at a time in the order submitted and their callbacks are
 * called on that thread; markAsRead, getMessage and deleteSession run on the caller's thread. Rows
 * are Message2 entities keyed by id; a save inserts or updates, and toImMessage turns rows back
 * into typed messages by their type code. Conversation queries keep rows the user sent or received
 * and key each item by the other party.
 */
package com.lanmera.im;

import android.content.Context;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.lanmera.common.db.AppDatabase;
import com.lanmera.common.db.entity.Message2;
import com.lanmera.common.util.Logger;
import com.lanmera.im.protocol.callback.MessageItem;
import com.lanmera.im.protocol.callback.MessageItemCallback;
import com.lanmera.im.protocol.message.MessageListCallback;
import com.lanmera.im.protocol.message.type.BaseImMessage;
import com.lanmera.im.protocol.message.type.BaseSavableImMessage;
import com.lanmera.im.protocol.message.type.BattleResultMessage;
import com.lanmera.im.protocol.message.type.CustomMessage;
import com.lanmera.im.protocol.message.type.FriendMessage;
import com.lanmera.im.protocol.message.type.ImageMessage;
import com.lanmera.im.protocol.message.type.InviteBattleMessage;
import com.lanmera.im.protocol.message.type.TextMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * im消息数据库层操作Helper
 */
public class ImMsgDaoHelper {

    /**
     * One thread, so queued tasks never overlap and the read-then-write in saveMessage can't
     * interleave with another save queued here.
     */
    private static Executor dbExecutor = Executors.newSingleThreadExecutor();

    /**
     * 存储消息
     *
     * @param context
     * @param message
     */
    public static void saveMessage(final Context context, final Message2 message) {
        // A message without an id can't be keyed, so it is logged and dropped.
        if (TextUtils.isEmpty(message.getId())) {
            Logger.info("message", "message id is null", new NullPointerException());
            return;
        }
        Logger.debug("ImMsgDaoHelper", "save message id:" + message.getId());
        Logger.debug("ImMsgDaoHelper", "save message content:" + message.getContent());
        dbExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Insert or update by id. A row already marked read keeps read 1, so a later save
                // of the same message, such as a status change, can't make it unread again.
                Message2 msg = AppDatabase.getInstance(context).imMessageDao().findById(message.getId());
                if (null != msg) {
                    if (msg.getRead() == 1) {
                        message.setRead(1);
                    }
                    AppDatabase.getInstance(context).imMessageDao().update(message);
                } else {
                    AppDatabase.getInstance(context).imMessageDao().insert(message);
                }

            }
        });

    }

    /**
     * 把会话标记为已读.
     *
     * @param conversationId 会话id
     */
    public static void markAsRead(final Context context, final String conversationId, int read) {
        // The id is escaped as an SQL string before it goes into the statement; a null id becomes
        // the literal null, and since a comparison with null is never true, no rows change.
        String peer = conversationId == null ? "null" : DatabaseUtils.sqlEscapeString(conversationId);
        // Every row with the peer as sender or as receiver gets the flag, so both directions of
        // the conversation change.
        String sql = String.format("update im_message set read=%s where sender_id=%s or receiver_id=%s", String.valueOf(read),
                peer, peer);
        // Runs at once on the calling thread, outside dbExecutor, so it is not ordered with queued
        // saves.
        AppDatabase.getInstance(context).getOpenHelper().getWritableDatabase().execSQL(sql);
    }


    /**
     * 查询会话消息列表(分页)
     *
     * @param context
     * @param frompeer
     * @param topeer
     * @param fromTime message的create_time字段
     * @param size
     * @param callback
     */
    public static void queryMessages(final Context context, final String frompeer, final String topeer
            , final long fromTime, final int size, final MessageListCallback callback) {
        // The callback is called on the executor thread, with an empty list when no rows match.
        dbExecutor.execute(new Runnable() {
            @Override
            public void run() {
                List<Message2> messageList = AppDatabase.getInstance(context).imMessageDao()
                        .listMessagesBefore(frompeer, topeer, fromTime, size);
                List<BaseImMessage> imMessageList = new ArrayList<>();
                if (messageList != null && messageList.size() > 0) {
                    for (Message2 message2 : messageList) {
                        BaseImMessage priMessage = toImMessage(message2);
                        imMessageList.add(priMessage);
                    }
                }
                callback.onMessagesReceived(imMessageList);
            }
        });
    }

    /**
     * 查询聊天列表中与好友的会话(每个会话取一条)
     *
     * @param frompeer
     * @param friendIdSet
     * @param callback
     */
    public static void queryFriendSessions(final Context context, final String frompeer
            , final Set<String> friendIdSet, final MessageItemCallback callback) {
        // A null or empty friend set answers at once with an empty list on the caller's thread,
        // without reading the database.
        if (friendIdSet != null && !friendIdSet.isEmpty()) {
            dbExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    List<MessageItem> msgList = new ArrayList<>();
                    List<Message2> messageList = AppDatabase.getInstance(context).imMessageDao().listConversations();
                    if (messageList == null || messageList.size() == 0) {
                        callback.onItemsLoaded(msgList);
                        return;
                    }
                    for (Message2 message2 : messageList) {
                        // Rows the user neither sent nor received are skipped; otherwise topeer is
                        // the other party, and only peers in the friend set are kept.
                        String topeer = "";
                        if (frompeer.equals(message2.getSenderId())) {
                            topeer = message2.getReceiverId();
                        } else if (frompeer.equals(message2.getReceiverId())) {
                            topeer = message2.getSenderId();
                        } else {
                            continue;
                        }
                        if (!TextUtils.isEmpty(topeer) && friendIdSet.contains(topeer)) {
                            MessageItem item = buildSession(context, frompeer, message2, topeer);
                            if (item != null) {
                                msgList.add(item);
                            }
                        }
                    }

                    callback.onItemsLoaded(msgList);
                }
            });
        } else {
            callback.onItemsLoaded(Collections.<MessageItem>emptyList());
            return;
        }
    }

    /**
     * 查询聊天列表中与非好友的会话(每个会话取一条)
     *
     * @param frompeer
     * @param friendIdSet
     * @param callback
     */
    public static void queryStrangerSessions(final Context context, final String frompeer
            , final Set<String> friendIdSet, final MessageItemCallback callback) {
        // With no friend set every peer counts as a stranger, so this falls back to querySessions,
        // which reads listConversationSummaries rather than listConversations.
        if (friendIdSet != null && !friendIdSet.isEmpty()) {
            dbExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    List<MessageItem> msgList = new ArrayList<>();
                    List<Message2> messageList = AppDatabase.getInstance(context).imMessageDao()
                            .listConversations();
                    if (messageList == null || messageList.size() == 0) {
                        callback.onItemsLoaded(msgList);
                        return;
                    }
                    for (Message2 message2 : messageList) {
                        String topeer = "";
                        if (frompeer.equals(message2.getSenderId())) {
                            topeer = message2.getReceiverId();
                        } else if (frompeer.equals(message2.getReceiverId())) {
                            topeer = message2.getSenderId();
                        } else {
                            continue;
                        }
                        // Only peers outside the friend set are kept, the reverse of
                        // queryFriendSessions.
                        if (!TextUtils.isEmpty(topeer) && !friendIdSet.contains(topeer)) {
                            MessageItem item = buildSession(context, frompeer, message2, topeer);
                            if (item != null) {
                                msgList.add(item);
                            }
                        }
                    }

                    callback.onItemsLoaded(msgList);
                }
            });
        } else {
            querySessions(context, frompeer, callback);
            return;
        }
    }

    /**
     * 查询聊天列表.
     *
     * @param frompeer userId
     */
    public static void querySessions(final Context context, final String frompeer
            , final MessageItemCallback callback) {
        // Same pairing as the two filtered queries but with no friend check: every row the user
        // sent or received with a non-empty other party becomes an item.
        dbExecutor.execute(new Runnable() {
            @Override
            public void run() {
                List<MessageItem> msgList = new ArrayList<>();
                List<Message2> messageList = AppDatabase.getInstance(context).imMessageDao().listConversationSummaries();
                if (messageList == null || messageList.size() == 0) {
                    callback.onItemsLoaded(msgList);
                    return;
                }
                for (Message2 message2 : messageList) {
                    String topeer = "";
                    if (frompeer.equals(message2.getSenderId())) {
                        topeer = message2.getReceiverId();
                    } else if (frompeer.equals(message2.getReceiverId())) {
                        topeer = message2.getSenderId();
                    } else {
                        continue;
                    }
                    if (!TextUtils.isEmpty(topeer)) {
                        MessageItem item = buildSession(context, frompeer, message2, topeer);
                        if (item != null) {
                            msgList.add(item);
                        }
                    }
                }

                callback.onItemsLoaded(msgList);
            }
        });
    }

    /**
     * create a conversation item by message
     *
     * @param context
     * @param frompeer
     * @param message2
     * @param topeer
     * @return the item, or null if the message can't be converted
     */
    public static MessageItem buildSession(Context context, String frompeer, Message2 message2, String topeer) {
        MessageItem item = null;
        // A row that gives a null message gives no item, and the callers skip those nulls.
        BaseSavableImMessage priMessage = toImMessage(message2);
        if (priMessage != null) {
            item = new MessageItem();
            item.setMessage(priMessage);
            item.setKey(topeer);
            // Position is the unread count for this pair (the list's badge), which costs one extra
            // query per built item.
            item.setPosition(AppDatabase.getInstance(context).imMessageDao().countUnread(frompeer, topeer));
        }
        return item;
    }

    /**
     * 根据用户id和topeer取对应的message
     *
     * @param context  context
     * @param userId   userId
     * @param targetId targetId
     * @return BaseSavableImMessage
     */
    public static BaseSavableImMessage getMessage(final Context context, final String userId, final String targetId) {
        // Synchronous, on the caller's thread; a null row gives null.
        Message2 message2 = AppDatabase.getInstance(context).imMessageDao().findLast(userId, targetId);
        return toImMessage(message2);
    }

    /**
     * 根据用户和目标用户id，异步把message标记为已读
     *
     * @param context
     * @param userId
     * @param targetId
     */
    public static void markMessageRead(final Context context, final String userId, final String targetId) {
        dbExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Only the last message between the pair is marked read. saveMessage queues a
                // further task on the same executor, which runs after this one ends.
                Message2 message2 = AppDatabase.getInstance(context).imMessageDao().findLast(userId, targetId);
                if (message2 == null) {
                    return;
                }
                message2.setRead(1);//mark it as read
                saveMessage(context, message2);
            }
        });
    }

    /**
     * delete session
     *
     * @param context  context
     * @param userId   userId
     * @param targetId targetId
     * @return result
     */
    public static boolean deleteSession(final Context context, final String userId, final String targetId) {
        // Runs synchronously and matches rows by targetId alone; true when at least one row was
        // deleted.
        int count = AppDatabase.getInstance(context).imMessageDao().deleteByUser(targetId);
        return count > 0;
    }

    /**
     * Maps the stored type code to the class that reads the row back: 1 text, 2 invite battle, 3
     * image, 4 custom, 5 battle result, 6 friend; any other code falls back to CustomMessage. A
     * null row gives null.
     */
    private static BaseSavableImMessage toImMessage(Message2 message2) {
        BaseSavableImMessage priMessage;
        if (message2 == null) {
            priMessage = null;
        } else {
            BaseSavableImMessage message;
            int type = message2.getType();
            switch (type) {
                case 1:
                    message = new TextMessage();
                    break;
                case 2:
                    message = new InviteBattleMessage();
                    break;
                case 3:
                    message = new ImageMessage();
                    break;
                case 4:
                    message = new CustomMessage();
                    break;
                case 5:
                    message = new BattleResultMessage();
                    break;
                case 6:
                    message = new FriendMessage();
                    break;
                default:
                    message = new CustomMessage();
            }
            priMessage = message.getImMessageFromSaveData(message2);
        }
        return priMessage;
    }


}
