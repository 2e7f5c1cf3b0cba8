/*
 * Wires five views of PersonalDetailActivity: the nickname, age and gender items, the avatar
 * layout, and the avatar image as a CircleImageView. unbind drops the activity reference and then
 * nulls each field, so a repeated call throws.
 */
package com.lanmera.ui.activity.personal;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanmera.migo.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class PersonalDetailActivity_ViewBinding implements Unbinder {
  private PersonalDetailActivity target;

  public PersonalDetailActivity_ViewBinding(PersonalDetailActivity target, View source) {
    this.target = target;

    // findRequiredView fails when the id is absent from source, so every one of these views must
    // exist in the inflated layout.
    target.mItemNickName = Utils.findRequiredView(source, R.id.item_nickname, "field 'mItemNickName'");
    target.mItemAge = Utils.findRequiredView(source, R.id.item_age, "field 'mItemAge'");
    target.mItemGender = Utils.findRequiredView(source, R.id.item_gender, "field 'mItemGender'");
    // Typed lookup: the view found under avatar_image_view is returned as a CircleImageView.
    target.mAvatarImageView = Utils.findRequiredViewAsType(source, R.id.avatar_image_view, "field 'mAvatarImageView'", CircleImageView.class);
    target.mAvatarLayout = Utils.findRequiredView(source, R.id.avatar_layout, "field 'mAvatarLayout'");
  }

  @Override
  public void unbind() {
    PersonalDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields after the target reference keeps the activity from holding the views
    // once unbinding is done.
    target.mItemNickName = null;
    target.mItemAge = null;
    target.mItemGender = null;
    target.mAvatarImageView = null;
    target.mAvatarLayout = null;
  }
}
