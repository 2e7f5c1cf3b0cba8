/*
 * Turns incoming IM messages into popup events while the user is logged in. Building the singleton
 * registers it with ImMessageDispatcher, which hands it messages resolved from pass-through
 * payloads, and also as an ImManager group listener. accept picks a JSON payload for each
 * supported message type, and friend messages also refresh friend and blacklist data.
 * sendNotification then reads the payload's "type" field, and pushNotification queues a PushEvent
 * on PopMessageManager.
 */
package com.lanmera.message;

import android.text.TextUtils;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Throwables;
import com.google.common.collect.Sets;
import com.lanmera.app.XgameApplication;
import com.lanmera.common.util.Logger;
import com.lanmera.friends.manager.FriendManager;
import com.lanmera.im.ImManager;
import com.lanmera.im.listener.TypedMessageListener;
import com.lanmera.im.protocol.message.type.BaseImMessage;
import com.lanmera.im.protocol.message.type.FriendMessage;
import com.lanmera.im.protocol.message.type.InviteBattleMessage;
import com.lanmera.im.protocol.message.type.PassThroughMessage;
import com.lanmera.message.dispatch.ImMessageDispatcher;
import com.lanmera.setting.listener.BlacklistManager;
import com.lanmera.toppopup.PopMessageManager;
import com.lanmera.toppopup.model.PushEvent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class MessageInvitationHandler implements TypedMessageListener {


    private Set<String> gameInvitationTypes = Sets.newHashSet("game_invitation",
            "game_invitation_cancel",
            "game_invitation_reject",
            "game_invitation_success");
    /**
     * Type codes the dispatcher compares with message.getType() before calling accept; the casts
     * in accept tie 0 to PassThroughMessage, 2 to InviteBattleMessage and 6 to FriendMessage.
     */
    private List<Integer> supportedMessageTypes;

    public MessageInvitationHandler() {
        supportedMessageTypes = new ArrayList<>();
        supportedMessageTypes.add(0);
        supportedMessageTypes.add(2);
        supportedMessageTypes.add(6);
        // Registered with state filter 0, so the dispatcher forwards matching messages whatever
        // the login state; the login check happens inside accept instead.
        ImMessageDispatcher.getInstance().addListener(this);
        ImManager.getInstance().addGroupListener(this);
    }

    @Override
    public List<Integer> getMessageTypes() {
        return supportedMessageTypes;
    }

    /**
     * The nested holder creates the instance, and with it both listener registrations, on the
     * first getInstance call.
     */
    static class InstanceHolder {
        public static final MessageInvitationHandler instance = new MessageInvitationHandler();
    }

    public static MessageInvitationHandler getInstance() {
        return InstanceHolder.instance;
    }


    /**
     * Returns false on every path, including a null message or a logged-out user.
     */
    @Override
    public boolean accept(BaseImMessage message) {
        if (message != null) {
            if (!XgameApplication.getInstance().isLoggedIn()) {
                return false;
            }
            int type = message.getType();
            String payload = null;
            switch (type) {
                case 0:
                    PassThroughMessage pt = (PassThroughMessage) message;
                    payload = pt.getPayload();
                    break;
                case 2:
                    InviteBattleMessage im = (InviteBattleMessage) message;
                    // Only the initial invitation pops up; other type 2 detail types return before
                    // any payload is built.
                    if (!"game_invitation".equals(im.getDetailType())) {
                        return false;
                    }
                    payload = im.toJson();
                    break;
                case 6:
                    FriendMessage fm = (FriendMessage) message;
                    payload = fm.toJson();

                    // An accepted request marks the sender as a friend locally before the full
                    // friend list is reloaded.
                    if (fm.getDetailType() == FriendMessage.DETAIL_TYPE_PASS) {
                        FriendManager.getInstance().markAsFriend(fm.getSenderId());
                        FriendManager.getInstance().loadFriends();
                    }
                    // Both blacklist reloads run for every friend message, not only accepted ones.
                    BlacklistManager.getInstance().loadBlackList(3, null);
                    BlacklistManager.getInstance().loadBlackList(4, null);
                    break;
            }
            // Type codes outside 0, 2 and 6 leave payload null, so nothing is queued for them.
            if (!TextUtils.isEmpty(payload)) {
                sendNotification(payload, message.getId());
            }
        }
        return false;
    }

    /**
     * A missing "type" field gives an empty string from path().asText() and the event is still
     * pushed; malformed JSON is only logged.
     */
    private void sendNotification(String payload, String id) {
        ObjectMapper parser = new ObjectMapper();
        try {
            String type = parser.readTree(payload).path("type").asText();
            pushNotification(type, payload, id);
        } catch (IOException e) {
            Logger.d("MessageManager", "onNotificationMessageArrived error: " + Throwables.getStackTraceAsString(e));
        }
    }

    void pushNotification(String type, String payload, String id) {
        PushEvent request = new PushEvent(type, payload, id);
        PopMessageManager.getInstance().enqueue(request);
    }


}
