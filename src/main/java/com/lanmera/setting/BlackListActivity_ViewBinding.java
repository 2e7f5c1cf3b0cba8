/*
 * Puts the rv_blacklist view into the activity's mRvBlacklist on construction. unbind clears that
 * field and the stored target, and throws IllegalStateException if it is called again.
 */
package com.lanmera.setting;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanmera.migo.R;

public class BlackListActivity_ViewBinding implements Unbinder {
    private BlackListActivity target;

    public BlackListActivity_ViewBinding(BlackListActivity target, View source) {
        this.target = target;

        target.mRvBlacklist = Utils.findRequiredViewAsType(source, R.id.rv_blacklist, "field 'mRvBlacklist'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        BlackListActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first makes a repeat call fail the check above.
        this.target = null;

        target.mRvBlacklist = null;
    }
}
