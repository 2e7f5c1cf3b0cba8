/*
 * Extends the personal menu item holder with one more bound view, the ViewGroup with id
 * info_container.
 */
package com.lanmera.ui.activity.personal.view;

import android.view.ViewGroup;

import butterknife.BindView;
import com.lanmera.migo.R;

public class ItemAvatarViewHolder extends ItemViewHolder {
    @BindView(R.id.info_container)
    ViewGroup mContainer;

    protected ItemAvatarViewHolder() {
        super(null);
    }
}
