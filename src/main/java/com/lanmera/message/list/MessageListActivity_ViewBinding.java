package com.lanmera.message.list;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanmera.migo.R;

/**
 * Binder for MessageListActivity. Both views are required; the activity sets the button's click
 * listener itself, so only the fields are bound and cleared here.
 */
public class MessageListActivity_ViewBinding implements Unbinder {
    private MessageListActivity target;

    public MessageListActivity_ViewBinding(MessageListActivity target, View source) {
        this.target = target;

        target.addFriendLayout = Utils.findRequiredViewAsType(source, R.id.add_friend_layout, "field 'addFriendLayout'", LinearLayout.class);
        target.addBtn = Utils.findRequiredViewAsType(source, R.id.add_btn, "field 'addBtn'", Button.class);
    }

    /**
     * Can be called only once; a second call throws.
     */
    @Override
    public void unbind() {
        MessageListActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.addFriendLayout = null;
        target.addBtn = null;
    }
}
