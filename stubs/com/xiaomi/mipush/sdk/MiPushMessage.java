package com.xiaomi.mipush.sdk;

import java.io.Serializable;

/**
 * Stand-in for the MiPush SDK's message (not served on Maven Central), under the names the app
 * calls: a() is the message id and c() the content (the payload).
 */
public class MiPushMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String messageId;
    private final String content;

    public MiPushMessage(String messageId, String content) {
        this.messageId = messageId;
        this.content = content;
    }

    public String a() {
        return messageId;
    }

    public String c() {
        return content;
    }

    @Override
    public String toString() {
        return "MiPushMessage{messageId=" + messageId + ", content=" + content + "}";
    }
}
