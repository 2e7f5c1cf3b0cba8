/*
 * Holds one chat row view and exposes it through one of three fields, chosen by the constructor
 * used. The other fields stay null, so callers must read the field that matches the view type.
 */
package com.lanmera.message.chat.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanmera.message.chat.view.message.BaseMessageView;
import com.lanmera.migo.R;

public class ChatViewHolder extends RecyclerView.ViewHolder {
    public TextView hintText;
    public PersonalInfoCardView opponentView;
    public BaseMessageView messageView;

    public ChatViewHolder(FrameLayout loadingLayout) {
        this(loadingLayout, false);
    }

    /**
     * Looks up the hint text inside the layout, then shows the row or removes it from layout
     * according to hide.
     */
    public ChatViewHolder(FrameLayout loadingLayout, boolean hide) {
        super(loadingLayout);
        hintText = (TextView) loadingLayout.findViewById(R.id.hint_text);

        if (hide) {
            loadingLayout.setVisibility(View.GONE);
        } else {
            loadingLayout.setVisibility(View.VISIBLE);
        }
    }

    public ChatViewHolder(TextView hintText) {
        super(hintText);
        this.hintText = hintText;
    }

    public ChatViewHolder(PersonalInfoCardView view) {
        super(view);
        opponentView = view;
    }

    public ChatViewHolder(BaseMessageView view) {
        super(view);
        messageView = view;
    }
}
