/*
 * Binds ReportListActivity's list and error layout from the content view, and clears them again in
 * unbind. Each view is looked up by id as a required view of its expected type. unbind nulls the
 * target first, so a second call throws instead of clearing the fields twice.
 */
package com.lanmera.setting;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanmera.migo.R;
import com.lanmera.widget.ErrorLayout;

public class ReportListActivity_ViewBinding implements Unbinder {
  private ReportListActivity target;

  public ReportListActivity_ViewBinding(ReportListActivity target, View source) {
    this.target = target;

    target.mRvReportList = Utils.findRequiredViewAsType(source, R.id.rv_report_list, "field 'mRvReportList'", RecyclerView.class);
    target.mErrorLayout = Utils.findRequiredViewAsType(source, R.id.error_layout, "field 'mErrorLayout'", ErrorLayout.class);
  }

  @Override
  public void unbind() {
    ReportListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRvReportList = null;
    target.mErrorLayout = null;
  }
}
