/*
 * Binds and clears the avatar holder's container view on top of the base binding. The constructor
 * runs the base lookups first and then its own, and unbind clears its own field before delegating
 * to the base.
 */
package com.lanmera.ui.activity.personal.view;

import android.view.View;
import android.view.ViewGroup;

import butterknife.internal.Utils;

import com.lanmera.migo.R;

public class ItemAvatarViewHolder_ViewBinding extends ItemViewHolder_ViewBinding {
    private ItemAvatarViewHolder target;

    public ItemAvatarViewHolder_ViewBinding(ItemAvatarViewHolder target, View source) {
        super(target, source);

        this.target = target;

        // Throws when the layout has no info_container or that view is not a ViewGroup.
        target.mContainer = Utils.findRequiredViewAsType(source, R.id.info_container, "field 'mContainer'", ViewGroup.class);
    }

    @Override
    public void unbind() {
        ItemAvatarViewHolder target = this.target;
        // A second unbind call throws, since the first set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mContainer = null;

        super.unbind();
    }
}
