/*
 * Binds SettingActivity's seven row views and its logout button from the content view, and clears
 * them in unbind. The rows are bound as plain View and only the logout button is checked as a
 * TextView, which matches the field types. unbind nulls the target before clearing the fields, so
 * a second call throws.
 */
package com.lanmera.setting;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanmera.migo.R;

public class SettingActivity_ViewBinding implements Unbinder {
  private SettingActivity target;

  public SettingActivity_ViewBinding(SettingActivity target, View source) {
    this.target = target;

    // Each lookup fails with the field name in its message if the id is missing from the layout.
    target.mItemFeedback = Utils.findRequiredView(source, R.id.item_feedback, "field 'mItemFeedback'");
    target.mItemPermission = Utils.findRequiredView(source, R.id.item_permission, "field 'mItemPermission'");
    target.mItemCache = Utils.findRequiredView(source, R.id.item_clear_cache, "field 'mItemCache'");
    target.mItemAbout = Utils.findRequiredView(source, R.id.item_about_us, "field 'mItemAbout'");
    target.mItemUpgrade = Utils.findRequiredView(source, R.id.item_upgrade, "field 'mItemUpgrade'");
    target.mLoginExit = Utils.findRequiredViewAsType(source, R.id.btn_login_exit, "field 'mLoginExit'", TextView.class);
    target.mItemBlackList = Utils.findRequiredView(source, R.id.item_blacklist, "field 'mItemBlackList'");
    target.mItemReport = Utils.findRequiredView(source, R.id.item_report, "field 'mItemReport'");
  }

  @Override
  public void unbind() {
    SettingActivity target = this.target;
    // A cleared target means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mItemFeedback = null;
    target.mItemPermission = null;
    target.mItemCache = null;
    target.mItemAbout = null;
    target.mItemUpgrade = null;
    target.mLoginExit = null;
    target.mItemBlackList = null;
    target.mItemReport = null;
  }
}
