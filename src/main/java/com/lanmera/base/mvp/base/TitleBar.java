/*
 * Title bar view that inflates its own layout into itself and sets the back icon, title, right
 * icon and right text from XML attributes. Click listeners for the back area and the right
 * controls are set through chainable setters.
 */
package com.lanmera.base.mvp.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanmera.migo.R;

public class TitleBar extends RelativeLayout {

  private CharSequence titleText;

  private CharSequence rightText;

  private int backIconRes = R.drawable.icon_back_black;
  private int rightIconRes;

  private final int unsetValue = -19999;

  private View backLayout;

  private TextView titleView;

  private ImageView backIcon;

  private TextView rightTextView;

  private ImageView rightIcon;

  public TitleBar(Context context) {
    // This constructor inflates no layout, so the child views stay null and the listener setters
    // do nothing.
    super(context);
  }

  public TitleBar(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public TitleBar(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    TypedArray ta = context.obtainStyledAttributes(attrs, com.lanmera.R.styleable.TitleBar);
    if (null != ta) {
      int attrCount = ta.length();
      for (int i = 0; i < attrCount; i++) {
        // getIndex returns only attributes present in the XML, so absent ones keep their defaults.
        int attr = ta.getIndex(i);
        switch (attr) {
          case 0:
            backIconRes = ta.getResourceId(attr, backIconRes);
            break;
          case 1:
            // Falls back to the sentinel when the value is not a resource, which hides the icon
            // below.
            rightIconRes = ta.getResourceId(attr, unsetValue);
            break;
          case 2:
            rightText = ta.getText(attr);
            break;
          case 3:
            titleText = ta.getText(attr);
            break;
          default:
            break;
        }
      }
      ta.recycle();
    }

    View rootView = LayoutInflater.from(getContext()).inflate(R.layout.view_title_bar, this, true);
    backLayout = rootView.findViewById(R.id.back_layout);

    titleView = (TextView) rootView.findViewById(R.id.title);
    backIcon = (ImageView) rootView.findViewById(R.id.ic_back);
    rightTextView = (TextView) rootView.findViewById(R.id.right_text);
    rightIcon = (ImageView) rootView.findViewById(R.id.right_btn);

    backIcon.setImageResource(backIconRes);
    // Shown only with a real resource: 0 means the attribute was absent, and the sentinel means it
    // held no resource.
    if (rightIconRes != 0 && rightIconRes != unsetValue) {
      rightIcon.setVisibility(VISIBLE);
      rightIcon.setImageResource(rightIconRes);
    } else {
      rightIcon.setVisibility(GONE);
    }

    titleView.setText(titleText);
    // The right text is shown only when its attribute was given.
    if (rightText == null) {
      rightTextView.setVisibility(GONE);
    } else {
      rightTextView.setVisibility(VISIBLE);
      rightTextView.setText(rightText);
    }
  }

  public TitleBar setLeftClickListener(OnClickListener listener) {
    if (backLayout != null) {
      backLayout.setOnClickListener(listener);
    }
    return this;
  }

  /**
   * The same listener goes to both the right icon and the right text.
   */
  public TitleBar setRightClickListener(OnClickListener listener) {
    if (rightIcon != null) {
      rightIcon.setOnClickListener(listener);
    }
    if (rightTextView != null) {
      rightTextView.setOnClickListener(listener);
    }
    return this;
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
  }
}
