/*
 * ButterKnife binding for ReportActivity. The constructor finds each annotated view in the given
 * root and assigns it to the activity's field. For the six click targets it also adds a debouncing
 * listener that forwards to onViewClicked. Those six views are kept in fields so unbind can remove
 * their listeners. unbind clears every bound field and may run only once; a second call throws
 * IllegalStateException. A missing id fails the lookup with an error message naming the field.
 */
package com.lanmera.setting;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanmera.migo.R;
import com.lanmera.setting.view.NetCircleImageView;

public class ReportActivity_ViewBinding implements Unbinder {
  /**
   * Non-null while bound. unbind sets it to null, and its guard relies on that.
   */
  private ReportActivity target;

  /**
   * Each click target is kept here only so unbind can remove its listener.
   */
  private View viewRbYellow;

  private View viewRbAttack;

  private View viewRbCheap;

  private View viewIvAddPhotos;

  private View viewTvRefuse;

  private View viewTvAllow;

  public ReportActivity_ViewBinding(final ReportActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType finds the view and casts it in one call. The text names the field in
    // the error message if the view is missing or of another type.
    target.mNivUserHead = Utils.findRequiredViewAsType(source, R.id.niv_user_head, "field 'mNivUserHead'", NetCircleImageView.class);
    target.mTvUserName = Utils.findRequiredViewAsType(source, R.id.tv_user_name, "field 'mTvUserName'", TextView.class);
    // Views with a click handler are found first and cast after. Their description names both the
    // field and the method, for error messages.
    view = Utils.findRequiredView(source, R.id.rb_yellow, "field 'mRbYellow' and method 'onViewClicked'");
    target.mRbYellow = Utils.castView(view, R.id.rb_yellow, "field 'mRbYellow'", RadioButton.class);
    viewRbYellow = view;
    // ButterKnife's debouncing listener drops further clicks until the current one has been
    // handled, so a double tap does not call onViewClicked twice at once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rb_attack, "field 'mRbAttack' and method 'onViewClicked'");
    target.mRbAttack = Utils.castView(view, R.id.rb_attack, "field 'mRbAttack'", RadioButton.class);
    viewRbAttack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rb_cheap, "field 'mRbCheap' and method 'onViewClicked'");
    target.mRbCheap = Utils.castView(view, R.id.rb_cheap, "field 'mRbCheap'", RadioButton.class);
    viewRbCheap = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_add_photos, "field 'mIvAddPhotos' and method 'onViewClicked'");
    target.mIvAddPhotos = Utils.castView(view, R.id.iv_add_photos, "field 'mIvAddPhotos'", ImageView.class);
    viewIvAddPhotos = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // These views have no click handler, so they are only assigned.
    target.mLlSelectedPhotos = Utils.findRequiredViewAsType(source, R.id.ll_selected_photos, "field 'mLlSelectedPhotos'", LinearLayout.class);
    target.mRlInfo = Utils.findRequiredViewAsType(source, R.id.rl_info, "field 'mRlInfo'", RelativeLayout.class);
    target.mEtReportContent = Utils.findRequiredViewAsType(source, R.id.et_report_content, "field 'mEtReportContent'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tv_refuse, "field 'mTvRefuse' and method 'onViewClicked'");
    target.mTvRefuse = Utils.castView(view, R.id.tv_refuse, "field 'mTvRefuse'", TextView.class);
    viewTvRefuse = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_allow, "field 'mTvAllow' and method 'onViewClicked'");
    target.mTvAllow = Utils.castView(view, R.id.tv_allow, "field 'mTvAllow'", TextView.class);
    viewTvAllow = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mTvReportLimit = Utils.findRequiredViewAsType(source, R.id.tv_report_limit, "field 'mTvReportLimit'", TextView.class);
    target.mRgReport = Utils.findRequiredViewAsType(source, R.id.rg_report, "field 'mRgReport'", RadioGroup.class);
  }

  @Override
  public void unbind() {
    ReportActivity target = this.target;
    // A second call finds target already null and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields removes the activity's references to its views after unbinding.
    target.mNivUserHead = null;
    target.mTvUserName = null;
    target.mRbYellow = null;
    target.mRbAttack = null;
    target.mRbCheap = null;
    target.mIvAddPhotos = null;
    target.mLlSelectedPhotos = null;
    target.mRlInfo = null;
    target.mEtReportContent = null;
    target.mTvRefuse = null;
    target.mTvAllow = null;
    target.mTvReportLimit = null;
    target.mRgReport = null;

    // Removing the listeners stops the views from calling back into the unbound activity.
    viewRbYellow.setOnClickListener(null);
    viewRbYellow = null;
    viewRbAttack.setOnClickListener(null);
    viewRbAttack = null;
    viewRbCheap.setOnClickListener(null);
    viewRbCheap = null;
    viewIvAddPhotos.setOnClickListener(null);
    viewIvAddPhotos = null;
    viewTvRefuse.setOnClickListener(null);
    viewTvRefuse = null;
    viewTvAllow.setOnClickListener(null);
    viewTvAllow = null;
  }
}
