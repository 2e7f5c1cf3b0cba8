/*
 * Binds the three text views of ReportReplyAdapter.ReportReplyViewHolder and clears them on
 * unbind. ButterKnife.bind in that holder finds this class by its name.
 */
package com.lanmera.setting.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanmera.migo.R;

public class ReportReplyAdapter$ReportReplyViewHolder_ViewBinding implements Unbinder {
  private ReportReplyAdapter.ReportReplyViewHolder target;

  public ReportReplyAdapter$ReportReplyViewHolder_ViewBinding(
      ReportReplyAdapter.ReportReplyViewHolder target, View source) {
    this.target = target;

    // Each lookup throws, naming the quoted field, when the id is missing under source or the view
    // is not a TextView.
    target.mTvReplyName = Utils.findRequiredViewAsType(source, R.id.tv_reply_name, "field 'mTvReplyName'", TextView.class);
    target.mTvReplyContent = Utils.findRequiredViewAsType(source, R.id.tv_reply_content, "field 'mTvReplyContent'", TextView.class);
    target.mTvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'mTvTime'", TextView.class);
  }

  @Override
  public void unbind() {
    ReportReplyAdapter.ReportReplyViewHolder target = this.target;
    // A second unbind throws, because target is cleared right after this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvReplyName = null;
    target.mTvReplyContent = null;
    target.mTvTime = null;
  }
}
