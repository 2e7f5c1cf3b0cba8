/*
 * Assigns SearchActivity's bound fields from the layout and routes clicks on the clear and back
 * views to clearEditText and onBackClicked. unbind may be called only once: it nulls the fields
 * and detaches both click listeners. clearView and backView are kept so unbind can remove those
 * listeners.
 */
package com.lanmera.friends.view;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanmera.migo.R;
import com.lanmera.ui.activity.invite.view.ObservedRecyclerView;

public class SearchActivity_ViewBinding implements Unbinder {

    private SearchActivity target;

    private View clearView;
    private View backView;

    public SearchActivity_ViewBinding(final SearchActivity target, View source) {
        this.target = target;

        target.mEvSearchEditor = Utils.findRequiredViewAsType(source, R.id.ev_search_editor, "field 'mEvSearchEditor'", EditText.class);
        // Found once and then cast, so the same view serves as the mIvClear field and as the
        // clearEditText click target.
        View clear = Utils.findRequiredView(source, R.id.iv_clear, "field 'mIvClear' and method 'clearEditText'");
        target.mIvClear = Utils.castView(clear, R.id.iv_clear, "field 'mIvClear'", ImageView.class);
        clearView = clear;
        // DebouncingOnClickListener collapses rapid repeated clicks into one call.
        clear.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.clearEditText();
            }
        });
        target.mRvSearchResults = Utils.findRequiredViewAsType(source, R.id.rv_search_results, "field 'mRvSearchResults'", ObservedRecyclerView.class);
        target.mTvUsername = Utils.findRequiredViewAsType(source, R.id.tv_username, "field 'mTvUsername'", TextView.class);
        target.mTvID = Utils.findRequiredViewAsType(source, R.id.tv_id, "field 'mTvID'", TextView.class);

        // The back view has no field; it is bound only to onBackClicked.
        View back = Utils.findRequiredView(source, R.id.iv_back, "method 'onBackClicked'");
        backView = back;
        back.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onBackClicked();
            }
        });

        // The order here sets the indices showEmptyState uses: 0 empty, 1 no result, 2 loading.
        target.mEmptyLayouts = Utils.arrayOf(new View[]{
                Utils.findRequiredView(source, R.id.empty_layout, "field 'mEmptyLayouts'"),
                Utils.findRequiredView(source, R.id.no_result_layout, "field 'mEmptyLayouts'"),
                Utils.findRequiredView(source, R.id.loading_layout, "field 'mEmptyLayouts'")
        });
    }

    @Override
    public void unbind() {
        SearchActivity target = this.target;
        // A null target shows that unbind already ran, so a second call throws.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mEvSearchEditor = null;
        target.mIvClear = null;
        target.mRvSearchResults = null;
        target.mTvUsername = null;
        target.mTvID = null;
        target.mEmptyLayouts = null;

        // Removing the listeners stops later clicks from calling into the activity.
        clearView.setOnClickListener(null);
        clearView = null;

        backView.setOnClickListener(null);
        backView = null;
    }
}
