/*
 * Looks up the three views named by the fragment's @BindView fields, assigns them, and nulls them
 * again on unbind; the fragment keeps it as the Unbinder returned by ButterKnife.bind.
 */
package com.lanmera.friends.view;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanmera.migo.R;
import com.lanmera.ui.activity.invite.view.ObservedRecyclerView;

public class PlayWithFriendsFragment_ViewBinding implements Unbinder {
    private PlayWithFriendsFragment target;

    public PlayWithFriendsFragment_ViewBinding(PlayWithFriendsFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing from the layout or the view has the
        // wrong type.
        target.mRvFriends = Utils.findRequiredViewAsType(source, R.id.rv_friends, "field 'mRvFriends'", ObservedRecyclerView.class);
        target.mTvEmpty = Utils.findRequiredViewAsType(source, R.id.tv_empty, "field 'mTvEmpty'", TextView.class);
        target.mTvExtendFriends = Utils.findRequiredViewAsType(source, R.id.tv_extend_friends, "field 'mTvExtendFriends'", TextView.class);
    }

    @Override
    public void unbind() {
        PlayWithFriendsFragment target = this.target;
        // A cleared target shows that unbind already ran, so a second call throws.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mRvFriends = null;
        target.mTvEmpty = null;
        target.mTvExtendFriends = null;
    }
}
