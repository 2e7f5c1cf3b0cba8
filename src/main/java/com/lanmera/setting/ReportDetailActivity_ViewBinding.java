/*
 * ButterKnife binding for ReportDetailActivity. It binds the list, the error layout and the
 * continue row, and sends debounced clicks on that row to the no-argument onViewClicked. unbind
 * clears the three fields and the row's listener, and a second call throws IllegalStateException.
 */
package com.lanmera.setting;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanmera.migo.R;
import com.lanmera.widget.ErrorLayout;

public class ReportDetailActivity_ViewBinding implements Unbinder {
  private ReportDetailActivity target;

  /**
   * Kept only so unbind can remove the row's click listener.
   */
  private View viewRlContinueReply;

  public ReportDetailActivity_ViewBinding(final ReportDetailActivity target, View source) {
    this.target = target;

    View view;
    target.mRvFeedbackDetail = Utils.findRequiredViewAsType(source, R.id.rv_feedback_detail, "field 'mRvFeedbackDetail'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.rl_continue_reply, "field 'mRlContinueReply' and method 'onViewClicked'");
    target.mRlContinueReply = Utils.castView(view, R.id.rl_continue_reply, "field 'mRlContinueReply'", RelativeLayout.class);
    viewRlContinueReply = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // The target method takes no arguments, so the clicked view is not passed on.
        target.onViewClicked();
      }
    });
    target.mErrorLayout = Utils.findRequiredViewAsType(source, R.id.error_layout, "field 'mErrorLayout'", ErrorLayout.class);
  }

  @Override
  public void unbind() {
    ReportDetailActivity target = this.target;
    // target is null after the first unbind, so calling it again throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRvFeedbackDetail = null;
    target.mRlContinueReply = null;
    target.mErrorLayout = null;

    viewRlContinueReply.setOnClickListener(null);
    viewRlContinueReply = null;
  }
}
