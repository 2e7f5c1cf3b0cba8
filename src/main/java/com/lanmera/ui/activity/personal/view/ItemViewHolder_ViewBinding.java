/*
 * Looks up the three base holder views in a source view and clears them on unbind; the avatar
 * binding builds on it. Each lookup throws when its id is missing or has the wrong view type.
 * unbind may run only once.
 */
package com.lanmera.ui.activity.personal.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanmera.migo.R;

public class ItemViewHolder_ViewBinding implements Unbinder {
    private ItemViewHolder target;

    public ItemViewHolder_ViewBinding(ItemViewHolder target, View source) {
        this.target = target;

        target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
        target.info = Utils.findRequiredViewAsType(source, R.id.info, "field 'info'", TextView.class);
        target.iconNew = Utils.findRequiredViewAsType(source, R.id.icon_new, "field 'iconNew'", ImageView.class);
    }

    @Override
    public void unbind() {
        ItemViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first makes any later unbind call throw instead of clearing twice.
        this.target = null;

        target.name = null;
        target.info = null;
        target.iconNew = null;
    }
}
