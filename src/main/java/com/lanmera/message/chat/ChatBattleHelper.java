package com.lanmera.message.chat;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.lanmera.account.AccountManager;
import com.lanmera.app.XgameApplication;
import com.lanmera.base.GameItemCache;
import com.lanmera.base.ServiceLocator;
import com.lanmera.chat.db.GameBattle;
import com.lanmera.common.net.Result;
import com.lanmera.common.util.GsonHelper;
import com.lanmera.common.util.Logger;
import com.lanmera.common.util.ThreadUtils;
import com.lanmera.game.model.ServerBattleRecord;
import com.lanmera.im.ImManager;
import com.lanmera.im.ImMsgDaoHelper;
import com.lanmera.im.protocol.message.MessageFilter;
import com.lanmera.im.protocol.message.MessageListCallback;
import com.lanmera.im.protocol.message.type.BaseImMessage;
import com.lanmera.im.protocol.message.type.InviteBattleMessage;
import com.lanmera.message.chat.listener.GameChatCallback;
import com.lanmera.message.chat.view.ChatMessageDispatcher;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Runs the chat screen's data: the stored history of a conversation, the messages that arrive
 * while it is open, and the game invitations with the other player over BattleApi. Everything is
 * reported to the GameChatCallback registered for that player, on the main thread.
 */
public class ChatBattleHelper {
    private static final String TAG = "ChatBattleHelper";

    /**
     * Messages per history page.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * The fields of a game_invitation* payload that the app reads. content holds the battle
     * record as a JSON string.
     */
    public static class BattleOriginData {
        @SerializedName("type")
        public String type;

        @SerializedName("text")
        public String text;

        /**
         * The part of text that only the pop-up shows.
         */
        @SerializedName("placeholder")
        public String placeholder = "";

        @SerializedName("content")
        public String recordData;
    }

    /**
     * A message or battle of a conversation, kept for the time tips.
     */
    private static class TimeRecord {
        final long otherId;
        final long time;

        TimeRecord(long otherId, long time) {
            this.otherId = otherId;
            this.time = time;
        }
    }

    private static class InstanceHolder {
        static final ChatBattleHelper instance = new ChatBattleHelper();
    }

    public static ChatBattleHelper getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Touched on the main thread only.
     */
    private final Map<Long, GameChatCallback> callbacks = new HashMap<>();
    private final Map<String, TimeRecord> timeRecords = new HashMap<>();
    private final Map<String, GameBattle> battles = new HashMap<>();
    /**
     * The resolved battle whose game is being started, so a second success for it starts nothing.
     */
    private GameBattle pendingBattle;
    private boolean deliveringOlderPage;

    private ChatBattleHelper() {
    }

    /**
     * Reports the conversation with otherId to callback, and routes that player's incoming
     * messages here through ChatMessageDispatcher (the screen removes that handler when it
     * closes).
     */
    public void registerCallback(final long otherId, GameChatCallback callback) {
        callbacks.put(otherId, callback);
        ChatMessageDispatcher.getInstance().registerHandler(String.valueOf(otherId), new MessageFilter() {
            @Override
            public boolean accept(final BaseImMessage message) {
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        onMessageArrived(otherId, message);
                    }
                });
                return false;
            }
        });
    }

    /**
     * Removes the callback only while it is the one registered for otherId.
     */
    public void unregisterCallback(long otherId, GameChatCallback callback) {
        if (callbacks.get(otherId) == callback) {
            callbacks.remove(otherId);
        }
    }

    /**
     * Forgets what was kept of the conversation with otherId.
     */
    public void clearSession(long otherId) {
        Iterator<TimeRecord> records = timeRecords.values().iterator();
        while (records.hasNext()) {
            if (records.next().otherId == otherId) {
                records.remove();
            }
        }
        Iterator<GameBattle> kept = battles.values().iterator();
        while (kept.hasNext()) {
            if (kept.next().opponentId == otherId) {
                kept.remove();
            }
        }
        if (pendingBattle != null && pendingBattle.opponentId == otherId) {
            pendingBattle = null;
        }
    }

    /**
     * Keeps a message this user sends, so the next one can tell how long ago it was.
     */
    public void recordMessage(BaseImMessage message) {
        if (message != null && !TextUtils.isEmpty(message.getId())) {
            String otherId = message.isSelf() ? message.getReceiverId() : message.getSenderId();
            try {
                record(message.getId(), Long.parseLong(otherId), message.getCreateTime());
            } catch (NumberFormatException e) {
                Logger.warn(TAG, "message without a peer id: " + message.getId());
            }
        }
    }

    private void record(String id, long otherId, long time) {
        timeRecords.put(id, new TimeRecord(otherId, time));
    }

    /**
     * The time of the message or battle just before the one with this id in its conversation, or
     * -1 when it is unknown or the first one kept.
     */
    public long getLastTime(String id) {
        TimeRecord current = id == null ? null : timeRecords.get(id);
        if (current == null) {
            return -1;
        }
        long last = -1;
        for (TimeRecord record : timeRecords.values()) {
            if (record.otherId == current.otherId && record.time < current.time && record.time > last) {
                last = record.time;
            }
        }
        return last;
    }

    /**
     * False while an older page asked for by pull-to-refresh is being delivered, so the list keeps
     * its place; true otherwise.
     */
    public boolean hasHistory() {
        return !deliveringOlderPage;
    }

    /**
     * Loads one page of the stored conversation, newest first, older than earliestTime (0 for the
     * newest page), and delivers it as history: battles to onBattleStatusChanged, other messages
     * to onMessageReceived. The newest page also marks the conversation as read.
     */
    public void fetchMessages(final long otherId, final long earliestTime) {
        final String myId = String.valueOf(AccountManager.getInstance().getUserId());
        final boolean olderPage = earliestTime != 0;
        long before = olderPage ? earliestTime : Long.MAX_VALUE;
        ImMsgDaoHelper.queryMessages(XgameApplication.getInstance(), myId, String.valueOf(otherId),
                before, PAGE_SIZE, new MessageListCallback() {
                    @Override
                    public void onMessagesReceived(final List<BaseImMessage> list) {
                        if (!olderPage) {
                            ImMsgDaoHelper.markAsRead(XgameApplication.getInstance(), String.valueOf(otherId), 1);
                        }
                        ThreadUtils.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                deliverHistory(otherId, myId, list, olderPage);
                            }
                        });
                    }
                });
    }

    private void deliverHistory(long otherId, String myId, List<BaseImMessage> list, boolean olderPage) {
        List<Object> items = new ArrayList<>();
        for (BaseImMessage message : list) {
            if (message == null) {
                continue;
            }
            // Whether a message is this user's own is not stored, so it is told from the sender.
            message.setSelf(myId.equals(message.getSenderId()));
            if (message instanceof InviteBattleMessage) {
                GameBattle battle = parseBattleMessage((InviteBattleMessage) message);
                if (battle != null) {
                    keep(battle);
                    items.add(battle);
                }
            } else {
                record(message.getId(), otherId, message.getCreateTime());
                items.add(message);
            }
        }

        GameChatCallback callback = callbacks.get(otherId);
        if (callback == null) {
            return;
        }
        deliveringOlderPage = olderPage;
        try {
            for (Object item : items) {
                if (item instanceof GameBattle) {
                    callback.onBattleStatusChanged((GameBattle) item, true);
                } else {
                    callback.onMessageReceived((BaseImMessage) item, true);
                }
            }
        } finally {
            deliveringOlderPage = false;
        }
    }

    /**
     * A live message from otherId: invitations change the battle they belong to, other messages
     * are shown.
     */
    private void onMessageArrived(long otherId, BaseImMessage message) {
        GameChatCallback callback = callbacks.get(otherId);
        if (message instanceof InviteBattleMessage) {
            InviteBattleMessage invite = (InviteBattleMessage) message;
            GameBattle battle = parseBattleMessage(invite);
            if (battle == null) {
                return;
            }
            keep(battle);
            if (callback == null) {
                return;
            }
            String type = invite.getDetailType();
            if (InviteBattleMessage.CUSTOM_TYPE_INVITE_BATTLE.equals(type)) {
                callback.onBattleStatusChanged(battle, false);
            } else if (InviteBattleMessage.CUSTOM_TYPE_INVITE_BATTLE_SUCCESS.equals(type)) {
                startBattle(battle, callback);
            } else {
                callback.onBattleUpdate(battle);
            }
        } else if (message != null) {
            recordMessage(message);
            if (callback != null) {
                callback.onMessageReceived(message, false);
                ImMsgDaoHelper.markMessageRead(XgameApplication.getInstance(),
                        String.valueOf(AccountManager.getInstance().getUserId()), String.valueOf(otherId));
            }
        }
    }

    /**
     * The battle has been accepted: it is shown in its final state and its game started, once.
     */
    private void startBattle(GameBattle battle, GameChatCallback callback) {
        if (pendingBattle != null && TextUtils.equals(pendingBattle.sessionId, battle.sessionId)) {
            return;
        }
        pendingBattle = battle;
        battle.status = 7;
        save(battle, InviteBattleMessage.CUSTOM_TYPE_INVITE_BATTLE_SUCCESS);
        callback.onBattleRemoved(battle);
    }

    /**
     * Forgets the battle whose game could not be started.
     */
    public void clearPendingBattle() {
        pendingBattle = null;
    }

    /**
     * Invites otherId to gameId. The new battle is reported to onBattleStatusChanged; a refused
     * or failed request to onRefresh.
     */
    public void sendInvite(final long otherId, int gameId, boolean isFriend) {
        ServiceLocator.getGameService().inviteMatch(gameId, otherId, isFriend)
                .enqueue(onMainThread(new Callback<Result<ServerBattleRecord>>() {
                    @Override
                    public void onResponse(Call<Result<ServerBattleRecord>> call,
                                           Response<Result<ServerBattleRecord>> response) {
                        Result<ServerBattleRecord> result = response.body();
                        GameChatCallback callback = callbacks.get(otherId);
                        if (response.isSuccessful() && result != null && result.isSuccess() && result.data != null) {
                            GameBattle battle = parseBattle(result.data);
                            keep(battle);
                            save(battle, InviteBattleMessage.CUSTOM_TYPE_INVITE_BATTLE);
                            if (callback != null) {
                                callback.onBattleStatusChanged(battle, false);
                            }
                        } else if (callback != null) {
                            callback.onRefresh();
                        }
                    }

                    @Override
                    public void onFailure(Call<Result<ServerBattleRecord>> call, Throwable t) {
                        Logger.warn(TAG, "invite failed: " + t);
                        GameChatCallback callback = callbacks.get(otherId);
                        if (callback != null) {
                            callback.onRefresh();
                        }
                    }
                }));
    }

    /**
     * Accepts the invitation; once the server agrees the game starts through onBattleRemoved, and
     * a failure goes to onRefresh.
     */
    public void markJoined(int gameId, final String sessionId, final long opponentId) {
        ServiceLocator.getGameService().acceptInvite(gameId, sessionId, opponentId)
                .enqueue(onMainThread(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        GameChatCallback callback = callbacks.get(opponentId);
                        GameBattle battle = battles.get(sessionId);
                        if (callback == null) {
                            return;
                        }
                        if (response.isSuccessful() && battle != null) {
                            startBattle(battle, callback);
                        } else {
                            callback.onRefresh();
                        }
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        Logger.warn(TAG, "accept failed: " + t);
                        GameChatCallback callback = callbacks.get(opponentId);
                        if (callback != null) {
                            callback.onRefresh();
                        }
                    }
                }));
    }

    /**
     * Cancels this user's invitation on the server and stores it as cancelled.
     */
    public void markCancelled(GameBattle battle) {
        keep(battle);
        save(battle, InviteBattleMessage.CUSTOM_TYPE_INVITE_BATTLE_CANCEL);
        ServiceLocator.getGameService().cancelMatch(battle.gameId, battle.sessionId, battle.opponentId)
                .enqueue(new LoggingCallback("cancel"));
    }

    /**
     * Declines the other player's invitation on the server and stores it as declined.
     */
    public void markDeclined(GameBattle battle) {
        keep(battle);
        save(battle, InviteBattleMessage.CUSTOM_TYPE_INVITE_BATTLE_REJECT);
        ServiceLocator.getGameService().rejectMatch(battle.gameId, battle.sessionId, battle.opponentId)
                .enqueue(new LoggingCallback("reject"));
    }

    /**
     * Stores the battle back as waiting once its answer time has run out.
     */
    public void markRestored(GameBattle battle) {
        keep(battle);
        save(battle, InviteBattleMessage.CUSTOM_TYPE_INVITE_BATTLE);
    }

    /**
     * The game picker found no games: the list is asked for once more and handed to the open
     * chats when there is one.
     */
    public void onNoGames() {
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                Collection<GameItemCache.CachedGame> cachedGames = GameItemCache.getInstance().getAllGames();
                if (cachedGames == null || cachedGames.isEmpty()) {
                    return;
                }
                final ArrayList<GameItemCache.CachedGame> games = new ArrayList<>(cachedGames);
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        for (GameChatCallback callback : new ArrayList<>(callbacks.values())) {
                            callback.onGamesLoaded(games);
                        }
                    }
                });
            }
        });
    }

    /**
     * The battle of a server record, seen from this user: direction 1 when this user invited, 2
     * when the other player did.
     */
    public GameBattle parseBattle(ServerBattleRecord record) {
        if (record == null) {
            return null;
        }
        long myId = AccountManager.getInstance().getUserId();
        GameBattle battle = new GameBattle();
        battle.sessionId = record.sessionId;
        battle.gameId = record.gameId;
        battle.status = record.status;
        battle.createTime = record.createTime;
        battle.roomId = record.roomId;
        battle.lianmaiRoomId = record.lianmaiRoomId;
        battle.direction = record.inviterId == myId ? 1 : 2;
        battle.opponentId = record.userId == myId ? record.otherUserId : record.userId;
        return battle;
    }

    private GameBattle parseBattleMessage(InviteBattleMessage message) {
        try {
            BattleOriginData data = GsonHelper.getInstance().fromJson(message.originData, BattleOriginData.class);
            if (data == null || TextUtils.isEmpty(data.recordData)) {
                return null;
            }
            return parseBattle(GsonHelper.getInstance().fromJson(data.recordData, ServerBattleRecord.class));
        } catch (RuntimeException e) {
            Logger.warn(TAG, "unreadable invitation: " + message.originData);
            return null;
        }
    }

    private void keep(GameBattle battle) {
        battles.put(battle.sessionId, battle);
        record(battle.sessionId, battle.opponentId, battle.createTime);
    }

    /**
     * Stores the battle as the invitation message of the conversation (keyed by its session id),
     * so the history and the message list show its latest state.
     */
    private void save(GameBattle battle, String type) {
        long myId = AccountManager.getInstance().getUserId();
        ServerBattleRecord record = new ServerBattleRecord();
        record.sessionId = battle.sessionId;
        record.gameId = battle.gameId;
        record.userId = myId;
        record.otherUserId = battle.opponentId;
        record.inviterId = battle.direction == 1 ? myId : battle.opponentId;
        record.status = battle.status;
        record.createTime = battle.createTime;
        record.roomId = battle.roomId;
        record.lianmaiRoomId = battle.lianmaiRoomId;

        BattleOriginData data = new BattleOriginData();
        data.type = type;
        data.recordData = GsonHelper.getInstance().toJson(record);

        InviteBattleMessage message = new InviteBattleMessage()
                .parseCustomMessageFromJson(GsonHelper.getInstance().toJson(data));
        message.setId(battle.sessionId);
        boolean mine = battle.direction == 1;
        message.setSenderId(String.valueOf(mine ? myId : battle.opponentId));
        message.setReceiverId(String.valueOf(mine ? battle.opponentId : myId));
        message.setSelf(mine);
        message.setCreateTime(battle.createTime);
        message.setStatus(BaseImMessage.MESSAGE_STATUS_SUCCESS);
        ImManager.getInstance().saveMessage(message, true);
    }

    /**
     * Hands the answer of a request to the callback on the main thread, where the screens and the
     * kept battles are touched.
     */
    private static <T> Callback<T> onMainThread(final Callback<T> callback) {
        return new Callback<T>() {
            @Override
            public void onResponse(final Call<T> call, final Response<T> response) {
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(call, response);
                    }
                });
            }

            @Override
            public void onFailure(final Call<T> call, final Throwable t) {
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(call, t);
                    }
                });
            }
        };
    }

    /**
     * The answer of cancel and reject changes nothing here; a failure is only logged.
     */
    private static class LoggingCallback implements Callback<Result<ServerBattleRecord>> {
        private final String action;

        LoggingCallback(String action) {
            this.action = action;
        }

        @Override
        public void onResponse(Call<Result<ServerBattleRecord>> call, Response<Result<ServerBattleRecord>> response) {
            if (!response.isSuccessful()) {
                Logger.warn(TAG, action + " failed: HTTP " + response.code());
            }
        }

        @Override
        public void onFailure(Call<Result<ServerBattleRecord>> call, Throwable t) {
            Logger.warn(TAG, action + " failed: " + t);
        }
    }
}
