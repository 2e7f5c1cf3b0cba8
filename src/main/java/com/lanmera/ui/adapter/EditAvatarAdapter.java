/*
 * Binds a list of avatar items, each showing the image from its resource id in item_avatar. After
 * the base binding, onBindViewHolder shows the avatar_text label on position 0 only and hides it
 * on every other row, so a recycled holder never carries the label to another row.
 */
package com.lanmera.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanmera.migo.R;
import com.lanmera.personal.model.AvatarItem;

import java.util.List;

public class EditAvatarAdapter extends BaseQuickAdapter<AvatarItem, BaseViewHolder> {

    public EditAvatarAdapter(List<AvatarItem> data) {
        super(R.layout.personal_edit_avatar_item, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, AvatarItem item) {
        bindAvatar(holder,item);
    }

    protected void bindAvatar(BaseViewHolder holder, AvatarItem item){
        ImageView avatar = holder.getView(R.id.item_avatar);
        avatar.setImageResource(item.getResId());
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        TextView text = holder.getView(R.id.avatar_text);
        text.setVisibility( position == 0? View.VISIBLE : View.GONE);
    }
}
