/*
 * Builds a full-width PopupWindow at the bottom of the screen from view_game_share, with four
 * channel buttons. A tap maps the tapped view to a ShareChannel, starts the share through
 * ShareManager and then dismisses the window. Every dismissal, including one from an outside
 * touch, is forwarded to ShareManager.dismissPopup.
 */
package com.lanmera.championship.share;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.lanmera.common.util.DensityUtils;
import com.lanmera.migo.R;

public class SharePopup {
  /**
   * Set once the window is shown and not cleared in this class, so later show calls on the same
   * instance do nothing; ShareManager.show builds a new popup each time.
   */
  private boolean showing = false;
  private Context context;
  private ChannelClickListener channelListener;
  private PopupWindow popupWindow;

  public SharePopup(Context context) {
    this.context = context;
    initPopup();
  }

  public void initPopup() {
    View contentView = View.inflate(context, R.layout.view_game_share, null);
    // The height is fixed at 92dp, converted to pixels for the device density. The last argument
    // makes the window focusable, so it takes touches and the back key.
    popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
        DensityUtils.dp2px(context, 92f), true);

    popupWindow.setTouchable(true);
    popupWindow.setOutsideTouchable(true);
    // A transparent background drawable, together with outside touchability, lets a touch outside
    // the window dismiss it.
    popupWindow.setBackgroundDrawable(new ColorDrawable(0));
    popupWindow.setAnimationStyle(R.style.popup_window_pop_bottom);
    popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
      @Override
      public void onDismiss() {
        ShareManager.getInstance().dismissPopup();
      }
    });
    showing = false;

    channelListener = new ChannelClickListener();
    contentView.findViewById(R.id.layout_facebook_channel).setOnClickListener(channelListener);
    contentView.findViewById(R.id.layout_whatsapp_channel).setOnClickListener(channelListener);
    contentView.findViewById(R.id.layout_phone_channel).setOnClickListener(channelListener);
    contentView.findViewById(R.id.layout_others_channel).setOnClickListener(channelListener);
  }

  private class ChannelClickListener implements View.OnClickListener {
    /**
     * Starts as FACEBOOK and keeps the last value, so a click from a view with an unlisted id
     * reuses the previous channel.
     */
    ShareChannel channel = ShareChannel.FACEBOOK;

    @Override
    public void onClick(View v) {
      switch (v.getId()) {
        case R.id.layout_facebook_channel:
          channel = ShareChannel.FACEBOOK;
          break;
        case R.id.layout_whatsapp_channel:
          channel = ShareChannel.WHATSAPP;
          break;
        case R.id.layout_phone_channel:
          channel = ShareChannel.SMS;
          break;
        case R.id.layout_others_channel:
          channel = ShareChannel.OTHERS;
          break;
      }
      // share runs before dismiss, so the listener receives onShareStart before onClose.
      ShareManager.getInstance().share(channel);
      popupWindow.dismiss();
    }
  }

  public void show(View anchorView) {
    if (popupWindow == null) {
      initPopup();
    }
    if (!showing) {
      popupWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
      showing = true;
    }
  }
}
