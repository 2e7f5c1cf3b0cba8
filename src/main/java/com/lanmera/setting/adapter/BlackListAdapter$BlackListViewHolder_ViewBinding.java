/*
 * Binds the four view fields of BlackListAdapter.BlackListViewHolder to views inside one row and
 * clears them again on unbind. ButterKnife.bind in that holder's constructor finds this class by
 * name, which is the holder's binary name plus "_ViewBinding", so renaming either class breaks the
 * lookup.
 */
package com.lanmera.setting.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanmera.migo.R;
import com.lanmera.setting.view.NetCircleImageView;

public class BlackListAdapter$BlackListViewHolder_ViewBinding implements Unbinder {
  private BlackListAdapter.BlackListViewHolder target;

  public BlackListAdapter$BlackListViewHolder_ViewBinding(BlackListAdapter.BlackListViewHolder target,
      View source) {
    this.target = target;

    // Each lookup finds the view by id under source and casts it. It throws, naming the quoted
    // field, if the id is absent or the view has another type.
    target.mCivUserHead = Utils.findRequiredViewAsType(source, R.id.civ_user_head, "field 'mCivUserHead'", NetCircleImageView.class);
    target.mTvUserName = Utils.findRequiredViewAsType(source, R.id.tv_user_name, "field 'mTvUserName'", TextView.class);
    target.mTvBlackTime = Utils.findRequiredViewAsType(source, R.id.tv_black_time, "field 'mTvBlackTime'", TextView.class);
    target.mTvBlack = Utils.findRequiredViewAsType(source, R.id.tv_black, "field 'mTvBlack'", TextView.class);
  }

  @Override
  public void unbind() {
    BlackListAdapter.BlackListViewHolder target = this.target;
    // Unbind works only once, because target is cleared right after this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCivUserHead = null;
    target.mTvUserName = null;
    target.mTvBlackTime = null;
    target.mTvBlack = null;
  }
}
