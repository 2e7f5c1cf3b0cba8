/*
 * Routes incoming pass-through IM messages with payload type "official_message" into storage and
 * fans the stored message out to registered listeners. It is a lazily created singleton. register
 * must be called once to add message type 0 and attach it to ImMessageDispatcher. accept saves
 * through OfficialMessageManager and notifies listeners synchronously on the thread that delivered
 * the message.
 */
package com.lanmera.message.official;

import com.lanmera.im.listener.TypedMessageListener;
import com.lanmera.im.protocol.message.type.BaseImMessage;
import com.lanmera.im.protocol.message.type.PassThroughMessage;
import com.lanmera.message.dispatch.ImMessageDispatcher;
import com.lanmera.message.official.model.OfficialMessage;

import java.util.ArrayList;
import java.util.List;

public class OfficialMessageDispatcher implements TypedMessageListener {
    private List<OfficialMessageListener> listeners = new ArrayList<>();

    private OfficialMessageDispatcher() {
    }

    /**
     * Adds type 0 to the list returned by getMessageTypes before attaching, so the type is already
     * present by the time ImMessageDispatcher holds this listener.
     */
    public void register() {
        messageTypes.add(Integer.valueOf(0));
        ImMessageDispatcher.getInstance().addListener(this);
    }

    private static volatile OfficialMessageDispatcher instance;

    /**
     * Double-checked locking, with the volatile field, makes sure at most one instance is created
     * across threads.
     */
    public static OfficialMessageDispatcher getInstance() {
        if (null == instance) {
            synchronized (OfficialMessageDispatcher.class) {
                if (null == instance) {
                    instance = new OfficialMessageDispatcher();
                }
            }
        }

        return instance;
    }

    private List<Integer> messageTypes = new ArrayList<>();

    @Override
    public List<Integer> getMessageTypes() {
        return messageTypes;
    }

    @Override
    public boolean accept(BaseImMessage msg) {
        // Listeners hear about a message only when saveMessage returned non-null, meaning the
        // payload parsed. Other messages are ignored.
        if (msg instanceof PassThroughMessage) {
            PassThroughMessage message = (PassThroughMessage) msg;
            String payload = message.getPayload();
            if ("official_message".equals(message.getPayloadType())) {
                OfficialMessage officialMessage = OfficialMessageManager.saveMessage(message.getId(),
                        payload);

                if (null != officialMessage) {
                    for (OfficialMessageListener listener : listeners) {
                        listener.onMessageReceived(officialMessage);
                    }
                }
            }
        }

        // Returns false for every message, including the ones it handled.
        return false;
    }

    public void addListener(OfficialMessageListener listener) {
        listeners.add(listener);
    }

    public void removeListener(OfficialMessageListener listener) {
        listeners.remove(listener);
    }
}
