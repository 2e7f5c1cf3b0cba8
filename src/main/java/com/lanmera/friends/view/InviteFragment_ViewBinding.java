/*
 * Connects the four invite buttons in a view tree to InviteFragment. The constructor stores each
 * found view both in the fragment's field and in a local field, and routes its clicks to the
 * fragment's onClick. unbind undoes both, so the fragment can drop its views when its view is
 * destroyed; an instance can be unbound only once.
 */
package com.lanmera.friends.view;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanmera.migo.R;

public class InviteFragment_ViewBinding implements Unbinder {
  private InviteFragment target;

  private View facebookView;

  private View smsView;

  private View whatsappView;

  private View othersView;

  /**
   * Each lookup uses findRequiredView, which throws IllegalStateException naming the field and
   * method when the id is absent from source.
   */
  public InviteFragment_ViewBinding(final InviteFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.invite_facebook, "field 'mInviteFacebook' and method 'onClick'");
    target.mInviteFacebook = view;
    facebookView = view;
    // DebouncingOnClickListener drops further clicks until the main thread re-enables it, so a
    // quick double tap reaches onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.invite_whatsapp, "field 'mInviteWhatsapp' and method 'onClick'");
    target.mInviteWhatsapp = view;
    whatsappView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.invite_sms, "field 'mInviteSms' and method 'onClick'");
    target.mInviteSms = view;
    smsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.invite_others, "field 'mInviteOthers' and method 'onClick'");
    target.mInviteOthers = view;
    othersView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    InviteFragment target = this.target;
    // target doubles as the bound flag: null means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mInviteFacebook = null;
    target.mInviteWhatsapp = null;
    target.mInviteSms = null;
    target.mInviteOthers = null;

    // The listeners capture target, so removing them stops clicks from reaching a fragment whose
    // views are gone.
    facebookView.setOnClickListener(null);
    facebookView = null;
    whatsappView.setOnClickListener(null);
    whatsappView = null;
    smsView.setOnClickListener(null);
    smsView = null;
    othersView.setOnClickListener(null);
    othersView = null;
  }
}
