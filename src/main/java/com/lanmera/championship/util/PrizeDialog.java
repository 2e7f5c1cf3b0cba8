/*
 * Dialog showing one remotely loaded prize image and a close icon, with the BaseTransparentDialog
 * theme by default. Tapping the image runs the caller's listener and then dismisses. Tapping the
 * close icon, or outside the dialog, only dismisses. The layout is inflated in the constructor, so
 * setImageUrl can load straight into the image view.
 */
package com.lanmera.championship.util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.lanmera.app.GlideHelper;
import com.lanmera.migo.R;

public class PrizeDialog extends Dialog implements View.OnClickListener {

  /**
   * 去领奖点击
   */
  private View.OnClickListener clickListener;

  public PrizeDialog(Context context) {
    this(context, R.style.BaseTransparentDialog);
  }

  /**
   * The views exist once this constructor returns, and the later setters rely on that.
   */
  public PrizeDialog(Context context, int themeResId) {
    super(context, themeResId);
    initView();
  }

  /**
   * 设置点击事件
   */
  public void setClickListener(View.OnClickListener clickListener) {
    this.clickListener = clickListener;
  }

  public void setImageUrl(String imageUrl) {
    // A null URL is ignored and leaves any earlier image in place.
    if(imageUrl == null) return;

    this.imageUrl = imageUrl;
    if(contentImage != null) {
      GlideHelper.getXgameManager(getContext()).load(imageUrl).into(contentImage);
    }
  }

  private void initView() {
    View view = LayoutInflater.from(getContext()).inflate(R.layout.cham_get_prize_dialog, null);

    closeButton = (ImageView) view.findViewById(R.id.iv_close);
    contentImage = (ImageView) view.findViewById(R.id.content);

    bindListeners();

    // Android requires window features to be requested before setContentView, which is why this
    // call comes first.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(view);
    setCanceledOnTouchOutside(true);
    if(imageUrl != null) {
      GlideHelper.getXgameManager(getContext()).load(imageUrl).into(contentImage);
    }
  }

  private void bindListeners() {
    contentImage.setOnClickListener(this);
    closeButton.setOnClickListener(this);
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.iv_close:
        dismiss();
        break;
      case R.id.content:
        // The listener runs before dismiss; setClickListener must have been called before the
        // image can be tapped.
        clickListener.onClick(view);
        dismiss();
        break;
    }
  }

  @Override
  public void show() {
    super.show();

  }

  private ImageView closeButton;
  private ImageView contentImage;
  private String imageUrl;

}
