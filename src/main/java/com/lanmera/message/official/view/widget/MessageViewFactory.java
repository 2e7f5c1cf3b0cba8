/*
 * Picks the row widget class for a view type.
 */
package com.lanmera.message.official.view.widget;

import android.content.Context;

import com.lanmera.message.official.model.OfficialMessageBase;

public class MessageViewFactory {
    public static BaseMessageView create(Context context, int type) {
        BaseMessageView messageView = null;

        switch (type) {
            case OfficialMessageBase.MESSAGE_VIEW_TYPE_DEFAULT:
                messageView = new AvatarTextMessageView(context);
                break;
            case OfficialMessageBase.MESSAGE_VIEW_TYPE_TEXT_LINK:
                messageView = new TextLinkMessageView(context);
                break;
            case OfficialMessageBase.MESSAGE_VIEW_TYPE_IMAGE_TEXT_LINK:
                messageView = new ImageTextLinkMessageView(context);
                break;
            // Unknown types fall back to the avatar-text view, so create never returns null.
            default:
                messageView = new AvatarTextMessageView(context);
                break;
        }
        return messageView;
    }
}
