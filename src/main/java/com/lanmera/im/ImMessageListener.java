/*
 * Delivers incoming Tencent IM messages to a MessageFilter. Each unread message in a batch is
 * marked read in its conversation, converted by MessageConverter, and passed to the receiver when
 * the conversion gives a non-null result. TencentImManager.setMessageReceiver creates one of these
 * and registers it with TIMManager.
 */
package com.lanmera.im;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;
import com.tencent.imsdk.ext.message.TIMConversationExt;
import com.tencent.imsdk.ext.message.TIMMessageExt;
import com.lanmera.im.convert.MessageConverter;
import com.lanmera.im.protocol.message.MessageFilter;
import com.lanmera.im.protocol.message.type.BaseImMessage;

import java.util.List;

public class ImMessageListener implements TIMMessageListener {
    private MessageFilter receiver;

    public ImMessageListener(MessageFilter receiver) {
        this.receiver = receiver;
    }

    @Override
    public boolean onNewMessages(List<TIMMessage> list) {
        if (receiver == null || list == null || list.size() == 0) {
            return false;
        }

        for (TIMMessage message : list) {
            if (message == null) {
                continue;
            }
            TIMMessageExt timMessageExt = new TIMMessageExt(message);
            // Scanning stops at the first message already marked read, so later messages in the
            // same list are skipped. Every path returns false.
            if (!timMessageExt.isRead()) {
                markAsRead(message);
                BaseImMessage baseImMessage = MessageConverter.toBaseImMessage(message);
                if (baseImMessage != null) {
                    receiver.accept(baseImMessage);
                }
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Marking as read is fire-and-forget: neither callback outcome is checked, so no error from it
     * reaches the receiver.
     */
    private void markAsRead(TIMMessage message) {
        TIMConversation conversation = message.getConversation();
        new TIMConversationExt(conversation).setReadMessage(message, new TIMCallBack() {
            @Override
            public void onError(int i, String s) {

            }

            @Override
            public void onSuccess() {

            }
        });
    }
}
