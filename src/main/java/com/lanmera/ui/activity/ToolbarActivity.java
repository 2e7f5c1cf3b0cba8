/*
 * Places each subclass's content below a toolbar inside a shared layout. onCreate inflates that
 * layout through BaseActivity, which also applies the status bar, and then looks up the root and
 * toolbar views. Unless isToolbarEnabled returns false, it also sets the toolbar up as the action
 * bar. Later setContentView calls add the given content into the root layout instead of replacing
 * it, so subclasses must call super.onCreate before setting content.
 */
package com.lanmera.ui.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmera.migo.R;

public abstract class ToolbarActivity extends BaseActivity {

  private LinearLayout rootLayout;

  private Toolbar toolbar;
  private TextView titleView;
  private TextView rightTextView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // super is used so the base layout replaces the window content; the overrides below would
    // instead add into rootLayout, which is still null at this point.
    super.setContentView(R.layout.activity_base_tool_bar);
    findViews();
    if (!isToolbarEnabled()) {
      toolbar.setVisibility(View.GONE);
    }
    if (isToolbarEnabled()) {
      setupToolbar();
    }
  }

  /**
   * The overload taking View and LayoutParams is not overridden, so it still reaches BaseActivity
   * and replaces the whole toolbar layout.
   */
  @Override
  public void setContentView(View view) {
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    rootLayout.addView(view, params);
  }

  @Override
  public void setContentView(int viewId) {
    LayoutInflater inflater = (LayoutInflater) this
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Inflating with a null parent drops the layout root's own layout params, which is why
    // MATCH_PARENT params are supplied when the view is added.
    View view = inflater.inflate(viewId, null);
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    rootLayout.addView(view, params);
  }

  /**
   * 设置视图背景
   *
   * @param id
   */
  public void setRootBackground(int id) {
    rootLayout.setBackgroundResource(id);
  }

  private void findViews() {
    rootLayout = (LinearLayout) findViewById(R.id.layout_root);
    toolbar = (Toolbar) findViewById(R.id.base_tool_bar);
    titleView = (TextView) findViewById(R.id.txt_toolbar_title);
    rightTextView = (TextView) findViewById(R.id.tv_right);

  }

  private void setupToolbar() {
    setSupportActionBar(toolbar);
    // The built-in title is hidden because titles are shown in titleView through setTitleRes.
    getSupportActionBar().setDisplayShowTitleEnabled(false);
    setupNavigation();
    if (isToolbarEnabled()) {
      toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
          return handleMenuItem(menuItem);
        }
      });
    }
  }

  private void setupNavigation() {
    getSupportActionBar().setHomeAsUpIndicator(getNavigationIconRes());
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        onBackPressed();
      }
    });
  }

  public int getNavigationIconRes() {
    return R.drawable.icon_back_arrow_black;
  }

  public boolean isToolbarEnabled() {
    return true;
  }

  public void setTitleRes(int res) {
    if (isToolbarEnabled()) {
      titleView.setText(res);
    }
  }

  /**
   * An iconRes of 0 keeps whatever icon the view already has, because a drawable is set only for a
   * non-zero id; the icon goes to the left of the text. Each call replaces the click listener,
   * which forwards to onRightTextClick.
   */
  public void setRightText(int iconRes, String text) {
    if (isToolbarEnabled()) {
      rightTextView.setVisibility(View.VISIBLE);
      rightTextView.setText(text);
      if (iconRes != 0) {
        Drawable drawable = getResources().getDrawable(iconRes);
        rightTextView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
      }
      rightTextView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          onRightTextClick(view);
        }
      });
    }
  }

  public void setRightTextColor(int color) {
    if (isToolbarEnabled()) {
      // color is a colour resource id resolved here, not a packed colour value.
      rightTextView.setTextColor(appContext.getResources().getColor(color));
    }
  }

  protected boolean handleMenuItem(MenuItem menuItem) {
    return false;
  }

  protected void onRightTextClick(View view) {
  }
}
