/*
 * Binds RankFragment's annotated fields to views found in the inflated fragment layout, and unbind
 * nulls them again. A second unbind throws an IllegalStateException.
 */
package com.lanmera.globalrank.ui;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanmera.migo.R;

public class RankFragment_ViewBinding implements Unbinder {
  private RankFragment target;

  public RankFragment_ViewBinding(RankFragment target, View source) {
    this.target = target;

    // Each lookup fails at once if the layout lacks the id or the view has the wrong type. The
    // message names the field.
    target.mGlobalRankRecycelerView = Utils.findRequiredViewAsType(source, R.id.recycler_global_rank, "field 'mGlobalRankRecycelerView'", RecyclerView.class);
    target.mLoadLayout = Utils.findRequiredViewAsType(source, R.id.swipe_global_rank, "field 'mLoadLayout'", SwipeRefreshLayout.class);
    target.mRankNum = Utils.findRequiredViewAsType(source, R.id.tv_my_rank, "field 'mRankNum'", TextView.class);
    target.mAvatarImageView = Utils.findRequiredViewAsType(source, R.id.img_my_header_avatar, "field 'mAvatarImageView'", ImageView.class);
    target.mUserName = Utils.findRequiredViewAsType(source, R.id.tv_my_username, "field 'mUserName'", TextView.class);
    target.mRankScore = Utils.findRequiredViewAsType(source, R.id.tv_my_score, "field 'mRankScore'", TextView.class);
    target.mRankLayout = Utils.findRequiredViewAsType(source, R.id.layout_my_rank, "field 'mRankLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    RankFragment target = this.target;
    // target is cleared on the first unbind, so a repeated call is rejected here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fields are nulled so the fragment holds no views after its view is torn down.
    target.mGlobalRankRecycelerView = null;
    target.mLoadLayout = null;
    target.mRankNum = null;
    target.mAvatarImageView = null;
    target.mUserName = null;
    target.mRankScore = null;
    target.mRankLayout = null;
  }
}
