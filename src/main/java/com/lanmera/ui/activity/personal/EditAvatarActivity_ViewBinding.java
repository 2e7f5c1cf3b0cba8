/*
 * Wires EditAvatarActivity's avatar grid. The constructor looks up R.id.avater_list in the source
 * view and assigns it as a RecyclerView, and unbind clears it again.
 */
package com.lanmera.ui.activity.personal;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanmera.migo.R;

public class EditAvatarActivity_ViewBinding implements Unbinder {
  private EditAvatarActivity target;

  public EditAvatarActivity_ViewBinding(EditAvatarActivity target, View source) {
    this.target = target;

    target.avatarRecyclerView = Utils.findRequiredViewAsType(source, R.id.avater_list, "field 'avatarRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    EditAvatarActivity target = this.target;
    // Nulling target first makes a second unbind throw instead of silently repeating.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.avatarRecyclerView = null;
  }
}
