/*
 * Binds GlobalRankActivity's annotated fields to views found in the given source view and routes
 * clicks on the back and share images to onViewClicked. The constructor does the binding and
 * unbind undoes it. A second unbind throws an IllegalStateException, because the first one clears
 * the target.
 */
package com.lanmera.globalrank.ui;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanmera.base.XgameImageView;
import com.lanmera.migo.R;

public class GlobalRankActivity_ViewBinding implements Unbinder {
  private GlobalRankActivity target;

  private View viewBack;

  private View viewShare;

  /**
   * Each lookup fails at once if the view is missing from the layout. The message names the field
   * or method that needed it.
   */
  public GlobalRankActivity_ViewBinding(final GlobalRankActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.img_back, "field 'mBackImageView' and method 'onViewClicked'");
    target.mBackImageView = Utils.castView(view, R.id.img_back, "field 'mBackImageView'", XgameImageView.class);
    viewBack = view;
    // The listener drops clicks that come too fast in a row and passes the rest to onViewClicked,
    // which tells back from share by view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Share gets its own debounced listener that calls the same handler as back.
    view = Utils.findRequiredView(source, R.id.img_share, "field 'mShareImageView' and method 'onViewClicked'");
    target.mShareImageView = Utils.castView(view, R.id.img_share, "field 'mShareImageView'", XgameImageView.class);
    viewShare = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mRankTabLayout = Utils.findRequiredViewAsType(source, R.id.layout_tab, "field 'mRankTabLayout'", TabLayout.class);
    target.mRankViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager_rank, "field 'mRankViewPager'", ViewPager.class);
    target.statusView = Utils.findRequiredView(source, R.id.status_view, "field 'statusView'");
  }

  @Override
  public void unbind() {
    GlobalRankActivity target = this.target;
    // target is null only after an earlier unbind, so a second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBackImageView = null;
    target.mShareImageView = null;
    target.mRankTabLayout = null;
    target.mRankViewPager = null;
    target.statusView = null;

    // Listeners are removed from the kept view references so the views no longer point back to the
    // activity.
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewShare.setOnClickListener(null);
    viewShare = null;
  }
}
