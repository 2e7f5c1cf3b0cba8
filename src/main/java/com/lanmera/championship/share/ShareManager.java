/*
 * Runs a share flow from one process-wide instance. Callers set content and a listener, then show
 * opens a SharePopup; a channel tap there calls share. share hands the content to the Facebook
 * share dialog or to InviteShareUtils helpers, and listener callbacks report start, success,
 * failure and close for the chosen channel. The Facebook path finishes asynchronously, so the host
 * Activity must forward onActivityResult here. reset drops the activity, listener, channel and
 * callback manager.
 */
package com.lanmera.championship.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.lanmera.ui.activity.invite.util.InviteShareUtils;

import java.lang.ref.WeakReference;

/**
 * 通过渠道分享
 */
public class ShareManager {
  /**
   * Eagerly created singleton, so every screen shares these fields; state left by one screen stays
   * until reset or until it is overwritten.
   */
  private static ShareManager instance = new ShareManager();
  private ShareListener listener;
  /**
   * Held weakly so a finished Activity can be collected; get() may then return null.
   */
  private WeakReference<Activity> activityRef;
  /**
   * Replaced for each Facebook share and read only from onActivityResult.
   */
  private CallbackManager callbackManager;
  private ShareContent content;
  private SharePopup popup;
  private ShareChannel channel;

  public static ShareManager getInstance() {
    return instance;
  }

  private ShareManager() {

  }

  /**
   * Nothing is shown unless setContent has supplied content. Each call builds a new popup.
   */
  public void show(Activity activity, View anchorView) {
    if (activity == null || content == null || anchorView == null) {
      return;
    }
    // Replaces any activity given earlier to setActivity; the new popup keeps this activity as its
    // Context.
    activityRef = new WeakReference<Activity>(activity);
    popup = new SharePopup(activityRef.get());
    popup.show(anchorView);
  }

  public ShareManager setActivity(Activity activity) {
    activityRef = new WeakReference<>(activity);
    return this;
  }

  public ShareManager setListener(ShareListener listener) {
    this.listener = listener;
    return this;
  }

  /**
   * 分享内容
   */
  public ShareManager setContent(ShareContent content) {
    this.content = content;
    return this;
  }

  /**
   * 分享成功
   */
  private void notifySuccess() {
    if (listener != null) {
      listener.onShareSuccess(channel);
    }
  }

  /**
   * 分享失败
   */
  private void notifyFailure() {
    if (listener != null) {
      listener.onShareFailure(channel);
    }
  }

  /**
   * 通知开启分享
   */
  private void notifyShared() {
    if (listener != null) {
      listener.onShareStart(channel);
    }
  }

  /**
   * facebook 分享
   */
  private void shareToFacebook() {
    // A fresh CallbackManager replaces the previous one, so onActivityResult feeds only this
    // dialog's callback.
    callbackManager = CallbackManager.Factory.create();
    ShareDialog shareDialog = new ShareDialog(activityRef.get());

    shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
      @Override
      public void onSuccess(Sharer.Result result) {
        notifySuccess();
      }

      // A cancelled share reports neither success nor failure, so the listener sees only
      // onShareStart.
      @Override
      public void onCancel() {

      }

      @Override
      public void onError(FacebookException error) {
        notifyFailure();
      }
    });

    ShareLinkContent linkContent = new ShareLinkContent.Builder()
        .setQuote(content.quote)
        .setContentDescription(content.description)
        .setContentUrl(Uri.parse(content.link == null ? " " : content.link))
        .build();

    shareDialog.show(linkContent);
  }

  /**
   * 分享
   *
   * @param channel 分享到指定的频道
   */
  public void share(ShareChannel channel) {
    // Stored before the dispatch because the notify helpers and onActivityResult read this field.
    this.channel = channel;
    switch (this.channel) {
      case FACEBOOK:
        shareToFacebook();
        // Start is reported right after the dialog opens; success or failure arrives later through
        // the registered callback.
        notifyShared();
        break;
      case WHATSAPP: {
        // This path reports synchronously: start first, then failure when the helper returns false
        // or success when it returns true.
        boolean needJump = InviteShareUtils.shareToWhatsApp(activityRef.get(), content.description, content.link);
        notifyShared();
        if (!needJump) {
          notifyFailure();
        } else {
          notifySuccess();
        }
      }
      break;
      case SMS:
        // The last argument is the channel ordinal, 2 for SMS. The SMS and OTHERS paths report
        // only start; no success or failure follows.
        InviteShareUtils.shareBySms(activityRef.get(), content.description, content.link, channel.ordinal());
        notifyShared();
        break;
      default:
        InviteShareUtils.shareToOthers(activityRef.get(), content.description, content.link);
        notifyShared();
        break;
    }

  }

  /**
   * Called from the popup's dismiss listener, so it fires after a channel tap as well as after an
   * outside touch.
   */
  public void dismissPopup() {
    if (listener != null) {
      listener.onClose();
    }
  }

  /**
   * Keeps content, so a later show reuses the last content.
   */
  public void reset() {
    if (activityRef != null) {
      activityRef.clear();
      activityRef = null;
    }
    this.listener = null;
    this.channel = null;
    this.callbackManager = null;
    this.popup = null;
  }

  /**
   * Only the Facebook channel consumes the result; other channels, and calls made before any share
   * or after reset, are ignored.
   */
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (channel == null) {
      return;
    }
    switch (channel) {
      case FACEBOOK:
        if (callbackManager != null) {
          callbackManager.onActivityResult(requestCode, resultCode, data);
        }
        break;
    }
  }

  public interface ShareListener {
    void onClose();

    void onShareStart(ShareChannel channel);

    void onShareSuccess(ShareChannel channel);

    void onShareFailure(ShareChannel channel);
  }
}
