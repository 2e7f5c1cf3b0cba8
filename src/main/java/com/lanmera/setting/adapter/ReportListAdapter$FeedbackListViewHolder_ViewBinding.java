/*
 * Binds the six view fields of ReportListAdapter.FeedbackListViewHolder, including the nested
 * photo RecyclerView, and releases them on unbind. The holder's ButterKnife.bind call locates this
 * class through its name.
 */
package com.lanmera.setting.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanmera.migo.R;

public class ReportListAdapter$FeedbackListViewHolder_ViewBinding implements Unbinder {
  private ReportListAdapter.FeedbackListViewHolder target;

  public ReportListAdapter$FeedbackListViewHolder_ViewBinding(ReportListAdapter.FeedbackListViewHolder target,
      View source) {
    this.target = target;

    // Each call finds the view by id under source and casts it. It throws with the quoted field
    // name if the view is absent or has another type.
    target.mTvUserName = Utils.findRequiredViewAsType(source, R.id.tv_user_name, "field 'mTvUserName'", TextView.class);
    target.mTvUserReason = Utils.findRequiredViewAsType(source, R.id.tv_user_reason, "field 'mTvUserReason'", TextView.class);
    target.mTvUserDesc = Utils.findRequiredViewAsType(source, R.id.tv_user_desc, "field 'mTvUserDesc'", TextView.class);
    target.mTvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'mTvTime'", TextView.class);
    target.mIvRedPoind = Utils.findRequiredViewAsType(source, R.id.iv_red_point, "field 'mIvRedPoind'", ImageView.class);
    target.mRvReportImgs = Utils.findRequiredViewAsType(source, R.id.rv_report_imgs, "field 'mRvReportImgs'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ReportListAdapter.FeedbackListViewHolder target = this.target;
    // Unbind works only once: target is nulled right after this check, so a second call throws
    // instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvUserName = null;
    target.mTvUserReason = null;
    target.mTvUserDesc = null;
    target.mTvTime = null;
    target.mIvRedPoind = null;
    target.mRvReportImgs = null;
  }
}
