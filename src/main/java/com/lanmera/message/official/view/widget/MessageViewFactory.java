package com.lanmera.message.official.view.widget;

import android.content.Context;

public class MessageViewFactory {
    /**
     * Maps the message type to a view: 0 is avatar text, 1 is text link and 2 is image text link.
     * Any other type falls back to avatar text, so null is never returned.
     */
    public static BaseMessageView create(Context context, int type) {
        BaseMessageView messageView = null;

        switch (type) {
            case 0:
                messageView = new AvatarTextMessageView(context);
                break;
            case 1:
                messageView = new TextLinkMessageView(context);
                break;
            case 2:
                messageView = new ImageTextLinkMessageView(context);
                break;
            default:
                messageView = new AvatarTextMessageView(context);
                break;
        }
        return messageView;
    }
}
