/*
 * Holds a single message widget as the row view and passes bind straight to it, so each row type
 * renders itself.
 */
package com.lanmera.message.official.view;

import android.support.v7.widget.RecyclerView;

import com.lanmera.message.official.model.OfficialMessageBase;
import com.lanmera.message.official.view.widget.BaseMessageView;

public class OfficialMessageViewHolder extends RecyclerView.ViewHolder {
    private BaseMessageView messageView;

    public OfficialMessageViewHolder(BaseMessageView messageView) {
        super(messageView);
        this.messageView = messageView;
    }

    public void bind(OfficialMessageBase message) {
        messageView.bind(message);
    }
}
