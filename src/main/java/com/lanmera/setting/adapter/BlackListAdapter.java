/*
 * Shows blacklisted users in a list: each BlackInfo row gets an avatar loaded from a URL, the
 * nickname and a formatted block time. A tap on the tv_black view reaches the adapter's
 * child-click callback. Rows are inflated from item_blacklist, and ButterKnife fills the nested
 * holder's fields.
 */
package com.lanmera.setting.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanmera.migo.R;
import com.lanmera.setting.bean.BlackInfo;
import com.lanmera.setting.view.NetCircleImageView;

public class BlackListAdapter extends BaseQuickAdapter<BlackInfo, BlackListAdapter.BlackListViewHolder> {

    private Context context;

    public BlackListAdapter(Context context) {
        super(R.layout.item_blacklist);
        this.context = context;
    }

    @Override
    protected void convert(BlackListViewHolder helper, BlackInfo item) {
        bindBlack(helper,item);
    }

    protected void bindBlack(BlackListViewHolder helper, BlackInfo item) {
        helper.mCivUserHead.setImageUrl(item.avatar);
        helper.mTvUserName.setText(item.nickname);
        // The formatted time goes into the blacklist_time string resource as its format argument.
        helper.mTvBlackTime.setText(context.getString(R.string.blacklist_time,item.formateTime(item.time)));
        // Registering the id with BaseQuickAdapter sends taps on that view to its item-child-click
        // listener; nothing here handles the tap.
        helper.addOnClickListener(R.id.tv_black);
    }

    public static class BlackListViewHolder extends BaseViewHolder {
        @BindView(R.id.civ_user_head)
        NetCircleImageView mCivUserHead;
        @BindView(R.id.tv_user_name)
        TextView mTvUserName;
        @BindView(R.id.tv_black_time)
        TextView mTvBlackTime;
        @BindView(R.id.tv_black)
        TextView mTvBlack;

        public BlackListViewHolder(View view) {
            super(view);
            ButterKnife.bind(this,view);
        }
    }
}
