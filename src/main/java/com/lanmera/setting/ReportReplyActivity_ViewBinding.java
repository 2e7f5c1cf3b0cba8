/*
 * Binds ReportReplyActivity's views by id and forwards clicks on the add-photos image to its
 * onViewClicked. The constructor finds each required view as its expected type. The add-photos
 * view is also kept in viewAddPhotos, because unbind needs it to detach the click listener. unbind
 * nulls the target first, so a second call throws. It then clears every bound field, removes the
 * listener and drops the kept view.
 */
package com.lanmera.setting;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanmera.migo.R;

public class ReportReplyActivity_ViewBinding implements Unbinder {
  private ReportReplyActivity target;

  /**
   * Held only so unbind can remove the click listener from the same view it was set on.
   */
  private View viewAddPhotos;

  public ReportReplyActivity_ViewBinding(ReportReplyActivity target, View source) {
    this.target = target;

    View view;
    // The message names both the field and the method, since this one view serves as a field and a
    // click target.
    view = Utils.findRequiredView(source, R.id.iv_add_photos, "field 'mIvAddPhotos' and method 'onViewClicked'");
    target.mIvAddPhotos = Utils.castView(view, R.id.iv_add_photos, "field 'mIvAddPhotos'", ImageView.class);
    viewAddPhotos = view;
    // ButterKnife's debouncing listener ignores further clicks until the current one has been
    // handled, then passes the view to onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.mTvReportReplyLimit = Utils.findRequiredViewAsType(source, R.id.tv_report_reply_limit, "field 'mTvReportReplyLimit'", TextView.class);
    target.mLlSelectedPhotos = Utils.findRequiredViewAsType(source, R.id.ll_selected_photos, "field 'mLlSelectedPhotos'", LinearLayout.class);
    target.mRlInfo = Utils.findRequiredViewAsType(source, R.id.rl_info, "field 'mRlInfo'", RelativeLayout.class);
    target.mEtReportReplyContent = Utils.findRequiredViewAsType(source, R.id.et_report_reply_content, "field 'mEtReportReplyContent'", EditText.class);
  }

  @Override
  public void unbind() {
    ReportReplyActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvAddPhotos = null;
    target.mTvReportReplyLimit = null;
    target.mLlSelectedPhotos = null;
    target.mRlInfo = null;
    target.mEtReportReplyContent = null;

    viewAddPhotos.setOnClickListener(null);
    viewAddPhotos = null;
  }
}
