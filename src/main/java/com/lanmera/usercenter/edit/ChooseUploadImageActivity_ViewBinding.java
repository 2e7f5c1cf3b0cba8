/*
 * ButterKnife view binding for ChooseUploadImageActivity. The constructor, reached through
 * ButterKnife.bind, looks up the avater_list view and stores it in avatarRecyclerView, failing if
 * the view is absent; unbind clears the field.
 */
package com.lanmera.usercenter.edit;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanmera.migo.R;

public class ChooseUploadImageActivity_ViewBinding implements Unbinder {
    private ChooseUploadImageActivity target;

    public ChooseUploadImageActivity_ViewBinding(ChooseUploadImageActivity target, View source) {
        this.target = target;

        target.avatarRecyclerView = Utils.findRequiredViewAsType(source, R.id.avater_list, "field 'avatarRecyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        ChooseUploadImageActivity target = this.target;
        // A second unbind throws, because target is set to null by the first one.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.avatarRecyclerView = null;
    }
}
