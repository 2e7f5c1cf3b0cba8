/*
 * Single shared listener that receives incoming IM messages of four types and passes each one on
 * to registered filters. init registers it with both the IM manager's group listeners and the
 * message dispatcher, so init must run before any message can arrive. accept hands every message
 * first to the filter stored under "all_messages", then to the one stored under the sender's id.
 * While the app is in the background and the message is not the user's own, it also posts a system
 * notification once the sender's friend record loads.
 */
package com.lanmera.message.chat.view;

import android.text.TextUtils;

import com.google.common.collect.Maps;
import com.lanmera.app.XgameApplication;
import com.lanmera.common.notification.NotificationHelper;
import com.lanmera.common.util.GsonHelper;
import com.lanmera.friends.callback.FriendCallback;
import com.lanmera.friends.manager.FriendManager;
import com.lanmera.friends.model.Friend;
import com.lanmera.im.ImManager;
import com.lanmera.im.listener.TypedMessageListener;
import com.lanmera.im.protocol.message.MessageFilter;
import com.lanmera.im.protocol.message.type.BaseImMessage;
import com.lanmera.im.protocol.message.type.FriendMessage;
import com.lanmera.im.protocol.message.type.ImageMessage;
import com.lanmera.im.protocol.message.type.InviteBattleMessage;
import com.lanmera.im.protocol.message.type.TextMessage;
import com.lanmera.message.chat.ChatBattleHelper;
import com.lanmera.message.dispatch.ImMessageDispatcher;
import com.lanmera.migo.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChatMessageDispatcher implements TypedMessageListener {
    /**
     * Types returned by getMessageTypes; the list stays empty until init fills it.
     */
    private List<Integer> messageTypes = new ArrayList<Integer>();
    /**
     * Filters keyed by sender id, or by "all_messages" for one that sees every message. Each key
     * holds one filter, and a later register replaces the earlier one.
     */
    private Map<String,MessageFilter> handlers = Maps.newHashMap();

    /**
     * The holder class loads on the first getInstance call, so the single instance is created
     * lazily and only once.
     */
    private static class SingletonHolder {
        public static ChatMessageDispatcher instance = new ChatMessageDispatcher();
    }

    private ChatMessageDispatcher() {

    }

    public static ChatMessageDispatcher getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Each call appends the four types again and registers this listener once more with both
     * sources.
     */
    public void init() {
        messageTypes.add(2);
        messageTypes.add(1);
        messageTypes.add(3);
        messageTypes.add(6);

        ImManager.getInstance().addGroupListener(this);
        ImMessageDispatcher.getInstance().addListener(this);
    }

    @Override
    public List<Integer> getMessageTypes() {
        return messageTypes;
    }

    @Override
    public boolean accept(BaseImMessage message) {
        if (message != null) {
            final String fromId = message.getSenderId();

            if (handlers.containsKey("all_messages")) {
                handlers.get("all_messages").accept(message);
            }

            if (handlers.containsKey(fromId)) {
                handlers.get(fromId).accept(message);
            }

            // Only others' messages are notified, and only while the app is not in the foreground.
            // In the foreground the handlers alone see the message.
            if (!XgameApplication.getInstance().isForeground() && !message.isSelf()) { // app background
                notifyFriendMessage(message);
            }
        }

        // Always returns false, whatever the handlers did.
        return false;
    }

    /**
     * Text, image and battle invite messages get a message notification with text from
     * getNotificationText. A friend message of the verify detail type gets a friend request
     * notification. Nothing is shown if the sender is not found or the text is empty.
     */
    private void notifyFriendMessage(final BaseImMessage message) {
        final String fromId = message.getSenderId();

        if (message instanceof TextMessage
                || message instanceof ImageMessage
                || message instanceof InviteBattleMessage) {
            FriendManager.getInstance().loadFriend(fromId, new FriendCallback() {
                @Override
                public void onFriendLoaded(Friend friend) {
                    if (friend != null) {
                        String title = String.format(XgameApplication.getInstance().getString(R.string.notification_message), friend.getNickname());
                        String text = getNotificationText(message).toString();

                        if (!TextUtils.isEmpty(text)) {
                            // Millisecond clock modulo 1000, so ids fall in 0 to 999.
                            int notificationId = (int) (System.currentTimeMillis() % 1000);
                            // The deep link carries the sender id so the chat with that friend can
                            // open from the notification.
                            String pushUrl = "xgame://app.example/home#/chat?otherIdFromPush=" + fromId;

                            NotificationHelper.getInstance().show(notificationId, pushUrl, title, text);
                        }
                    }
                }

                @Override
                public void onFriendNotFound() {

                }
            });
        } else if (message instanceof FriendMessage) {
            if (((FriendMessage) message).getDetailType() == FriendMessage.DETAIL_TYPE_VERIFY) { // 加好友申请
                FriendManager.getInstance().loadFriend(fromId, new FriendCallback() {
                    @Override
                    public void onFriendLoaded(Friend friend) {
                        if (friend != null) {
                            String title = XgameApplication.getInstance().getString(R.string.friend_request_notify);
                            String text = String.format(XgameApplication.getInstance().getString(R.string.request_friend), friend.getNickname());

                            if (!TextUtils.isEmpty(text)) {
                                int notificationId = (int) (System.currentTimeMillis() % 1000);
                                NotificationHelper.getInstance().show(notificationId, "xgame://app.example/home#/message/friend_request", title, text);
                            }
                        }
                    }

                    @Override
                    public void onFriendNotFound() {

                    }
                });
            }
        }
    }

    /**
     * Returns an empty string for any other message type. It also returns one for invites whose
     * payload fails to parse, is not of type "game_invitation", or has empty text.
     */
    private CharSequence getNotificationText(BaseImMessage message) {
        CharSequence text = "";

        if (message instanceof TextMessage) {
            text = ((TextMessage) message).getText();
        } else if (message instanceof ImageMessage) {
            text = XgameApplication.getInstance().getResources().getString(R.string.summary_photo);
        } else if (message instanceof InviteBattleMessage) {
            String originText = ((InviteBattleMessage) message).originData;
            ChatBattleHelper.BattleOriginData data = null;
            try {
                data = GsonHelper.getGson().fromJson(originText, ChatBattleHelper.BattleOriginData.class);
            } catch (RuntimeException e) {
                // A payload that cannot be parsed gives no text.
            }

            if (data != null && "game_invitation".equals(data.type) && !TextUtils.isEmpty(data.text)) {
                // The placeholder is cut out of the text, e.g. text "Play X now" with placeholder
                // "X" becomes "Play  now".
                text = data.placeholder != null ? data.text.replace(data.placeholder, "") : data.text;
            }
        }

        return text;
    }

    /**
     * Empty ids and null filters are ignored.
     */
    public void registerHandler(String id, MessageFilter filter) {
        if (!TextUtils.isEmpty(id) && filter != null) {
            handlers.put(id, filter);
        }
    }

    public void unregisterHandler(String id) {
        if (!TextUtils.isEmpty(id)) {
            if (handlers.containsKey(id)) {
                handlers.remove(id);
            }
        }
    }
}
