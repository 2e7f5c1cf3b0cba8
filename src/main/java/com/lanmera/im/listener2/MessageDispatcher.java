/*
 * Fans each message out to typed listeners. accept hands the message to a task given to
 * ThreadUtils.execute, which offers it to every listener whose type list contains the message's
 * type. The copy-on-write set lets listeners be added or removed while a dispatch is running.
 */
package com.lanmera.im.listener2;

import com.lanmera.common.util.ThreadUtils;
import com.lanmera.im.listener.TypedMessageListener;
import com.lanmera.im.protocol.message.MessageFilter;
import com.lanmera.im.protocol.message.type.BaseImMessage;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArraySet;

public abstract class MessageDispatcher implements MessageFilter {

    private CopyOnWriteArraySet<TypedMessageListener> listeners = new CopyOnWriteArraySet<>();

    public void addListener(TypedMessageListener listener) {

        listeners.add(listener);
    }

    public void removeListener(TypedMessageListener listener) {

        listeners.remove(listener);
    }

    @Override
    public boolean accept(final BaseImMessage message) {
        // Taken before the task runs, so it is a snapshot: listeners added after this call miss
        // this message.
        final Iterator iterator = listeners.iterator();
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                while (iterator.hasNext()) {
                    TypedMessageListener listener = (TypedMessageListener) iterator.next();

                    if (listener.getMessageTypes() != null && listener.getMessageTypes().contains(message.getType())) {
                        listener.accept(message);
                    }
                }
            }
        });

        // Returns false whether or not any listener matched.
        return false;
    }
}
