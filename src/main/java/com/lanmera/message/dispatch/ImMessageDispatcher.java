/*
 * Central fan-out for chat messages coming from ImManager. init must run before messages arrive:
 * it sets the supported type list and registers this object as a chat listener. accept handles
 * blacklist notices carried in pass-through payloads, resolves the payload into a typed message
 * via MessageParser, stores savable results, then forwards the message to every registered
 * listener whose types include it, subject to that listener's login-state filter.
 * sendPassThroughMessage pushes a locally built payload through the same path.
 */
package com.lanmera.message.dispatch;

import android.text.TextUtils;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.lanmera.app.XgameApplication;
import com.lanmera.common.db.entity.Message2;
import com.lanmera.common.util.Logger;
import com.lanmera.friends.manager.FriendManager;
import com.lanmera.im.ImManager;
import com.lanmera.im.ImMsgDaoHelper;
import com.lanmera.im.listener.TypedMessageListener;
import com.lanmera.im.protocol.message.MessageFilter;
import com.lanmera.im.protocol.message.SavableMessage;
import com.lanmera.im.protocol.message.type.BaseImMessage;
import com.lanmera.im.protocol.message.type.FriendMessage;
import com.lanmera.im.protocol.message.type.PassThroughMessage;
import com.lanmera.setting.listener.BlacklistManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImMessageDispatcher implements TypedMessageListener, MessageFilter {

    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile ImMessageDispatcher instance;

    public static ImMessageDispatcher getInstance() {
        if (instance == null) {
            synchronized (ImMessageDispatcher.class) {
                if (instance == null) {
                    instance = new ImMessageDispatcher();
                }
            }
        }
        return instance;
    }

    /**
     * Stays null until init runs, so getMessageTypes returns null before then.
     */
    private List<Integer> supportedMessageTypes;

    /**
     * Maps each listener to its login-state filter; addListener always stores 0, and re-adding a
     * listener overwrites its entry rather than duplicating it.
     */
    private Map<TypedMessageListener, Integer> listeners = new HashMap<>();

    private ImMessageDispatcher() {
    }

    public void addListener(TypedMessageListener listener) {
        listeners.put(listener,0);
    }

    public void removeListener(TypedMessageListener listener) {
        listeners.remove(listener);
    }

    public void init() {
        supportedMessageTypes = new ArrayList<>();
        supportedMessageTypes.add(0);

        ImManager.getInstance().addChatListener(this);
    }

    @Override
    public List<Integer> getMessageTypes() {
        return supportedMessageTypes;
    }

    @Override
    public boolean accept(BaseImMessage message) {
        // Blacklist notices are acted on using the payload's own type, and the message still
        // continues to the dispatch step below.
        if (message.getType() == 0) {
            PassThroughMessage ptMessage = (PassThroughMessage) message;
            Logger.log("ImManager", "receive pass through message data is " + ptMessage.getPayload());
            if ("blacklist_add_notice".equals(ptMessage.getPayloadType())) {
                String requesterId = parseRequesterId(ptMessage.getPayload());
                if (!TextUtils.isEmpty(requesterId)) {
                    BlacklistManager.getInstance().markBlackInfo(requesterId);
                }
                FriendManager.getInstance().demoteFriend(requesterId);
            } else if ("blacklist_remove_notice".equals(ptMessage.getPayloadType())) {
                String requesterId = parseRequesterId(ptMessage.getPayload());
                if (!TextUtils.isEmpty(requesterId)) {
                    BlacklistManager.getInstance().removeBlackInfo(requesterId);
                }
                BlacklistManager.getInstance().loadBlackList(4,null);
            }
        }
        if (message.getType() == 0) {
            // resolve falls back to the original pass-through message when the payload is not a
            // known type, so type 0 listeners still receive it; otherwise the resolved message's
            // type decides which listeners match.
            message = MessageParser.resolve((PassThroughMessage) message);

            if (message instanceof SavableMessage) {
                // Saved before any listener sees it.
                saveMessage(message);
            }

            for (Map.Entry<TypedMessageListener, Integer> it : listeners.entrySet()) {
                TypedMessageListener l = it.getKey();
                int stateFilter = it.getValue();
                boolean isLoggedIn = XgameApplication.getInstance().isLoggedIn();

                // Listeners returning null types are skipped; a listener with types [0, 2, 6] gets
                // a resolved type 2 message but not a type 4 one.
                if (l.getMessageTypes() != null && l.getMessageTypes().contains(message.getType())) {
                    // filter: 0 - always, 1 - only when logged in, 2 - only when not logged in
                    if(stateFilter == 0) {
                        l.accept(message);
                    } else if(stateFilter == 1 && isLoggedIn){
                        l.accept(message);
                    } else if(stateFilter == 2 && !isLoggedIn) {
                        l.accept(message);
                    }
                }
            }
        }

        return false;
    }


    /**
     * Returns the payload's "reqUserId" as text; an absent field gives an empty string and
     * malformed JSON leaves null, which the TextUtils.isEmpty checks in accept both catch.
     */
    public String parseRequesterId(String payload) {
        ObjectMapper parser = new ObjectMapper();
        String requesterId = null;
        try {
            requesterId = parser.readTree(payload).path("reqUserId").asText();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return requesterId;
    }

    /**
     * The built message carries only a payload, so accept acts on it only if it reports type 0.
     */
    public void sendPassThroughMessage(String payload) {
        PassThroughMessage tMessage = new PassThroughMessage();
        tMessage.setPayload(payload);
        accept(tMessage);
    }

    /**
     * Category 1 marks friend messages and 0 all others; the message status is copied onto the
     * record before ImMsgDaoHelper writes it.
     */
    private void saveMessage(BaseImMessage message) {
        if (message instanceof SavableMessage) {
            Message2 mobject = ((SavableMessage) message).getSaveData();
            if (message instanceof FriendMessage) {
                mobject.setCategory(1);
            } else {
                mobject.setCategory(0);
            }
            mobject.setStatus(message.getStatus());
            ImMsgDaoHelper.saveMessage(XgameApplication.getInstance(), mobject);
        }
    }
}
