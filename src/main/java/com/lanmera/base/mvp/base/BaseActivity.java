/*
 * Base activity that binds presenters to views, forwards its lifecycle to them, and routes
 * load-state calls to an optional LoadDataView. In onCreate it asks the subclass to register
 * presenter/view pairs. Each presenter is attached at bind time and kept in a set, then the intent
 * is handed to handleIntent. onResume, onStop and onDestroy are forwarded to every collected
 * presenter, onDestroy through detachView. The load view and title bar stay null until
 * setupNavigation is called, so the show/hide methods do nothing before that.
 */
package com.lanmera.base.mvp.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lanmera.ui.activity.ToolbarActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 用于简化Mvp界面的构建,该类中的方法都不进行重写，只实现对应接口。
 * 1、setupToolbar(),设置navigation view比如loading/failed/empty/content 之类的。
 * 2、registerPresenters,注册需要的presenter，与该界面实现绑定。
 */
public abstract class BaseActivity extends ToolbarActivity implements MvpView {

  /**
   * Created on the first valid pair; as a set, a presenter bound twice still gets one lifecycle
   * call.
   */
  private Set<Presenter> presenters;

  private LoadDataView loadView;
  private TitleBar titleBar;

  /**
   * 配置加载的布局
   */
  public LoadDataView setupToolbar() {
    return null;
  }

  /**
   * -1 means no title bar; any other value is looked up by setupNavigation.
   */
  protected int getTitleBarResId() {
    return -1;
  }

  /**
   * 注册界面和P绑定
   *
   * @param binder
   */
  protected abstract void registerPresenters(PresenterBinder binder);

  public TitleBar getTitleBar() {
    return titleBar;
  }

  public View.OnClickListener onUploadFailed() {
    return null;
  }

  /**
   * 处理intent，当获取intent不为空时
   *
   * @param intent 界面intent，可以重写获取传给该界面的参数
   */
  protected void handleIntent(Intent intent) {
  }

  public class PresenterBinder {
    private class PresenterPair {
      private Presenter presenter;
      private MvpView view;

      public PresenterPair(Presenter presenter, MvpView view) {
        this.presenter = presenter;
        this.view = view;
        // The presenter is attached as soon as the pair is built, during bind, not later in the
        // loop that collects presenters.
        this.presenter.attachView(this.view);
      }
    }

    private List<PresenterPair> pairs = new ArrayList<>(1);

    /**
     * Private, so binders only come from this activity, which reads their pair list.
     */
    private PresenterBinder() {
    }

    /**
     * A null presenter or view is silently ignored; returns the binder so calls can be chained.
     */
    public PresenterBinder bind(Presenter presenter, MvpView view) {
      if (null != presenter && null != view) {
        pairs.add(new PresenterPair(presenter, view));
      }
      return this;
    }
  }

  /**
   * Builds a binder, lets the subclass register pairs into it, and collects their presenters for
   * lifecycle forwarding.
   */
  private void showLoadError() {
    PresenterBinder binder = new PresenterBinder();

    registerPresenters(binder);

    for (PresenterBinder.PresenterPair pair : binder.pairs) {
      if (null != pair && null != pair.presenter && null != pair.view) {
        if (null == presenters) {
          presenters = new HashSet<Presenter>(1);
        }
        presenters.add(pair.presenter);
      }
    }
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Presenters are bound first, so handleIntent can already use them.
    showLoadError();
    //handle intent
    if (null != getIntent()) {
      handleIntent(getIntent());
    }
  }

  @Override protected void onDestroy() {
    super.onDestroy();

    if (null != presenters && presenters.size() > 0) {
      for (Presenter presenter : presenters) {
        if (null != presenter) {
          presenter.detachView();
        }
      }
    }
  }

  @Override protected void onStop() {
    super.onStop();

    if (null != presenters && presenters.size() > 0) {
      for (Presenter presenter : presenters) {
        if (null != presenter) {
          presenter.onStop();
        }
      }
    }
  }

  @Override protected void onResume() {
    super.onResume();

    if (null != presenters && presenters.size() > 0) {
      for (Presenter presenter : presenters) {
        if (null != presenter) {
          presenter.onResume();
        }
      }
    }
  }

  /**
   * Must run after the content view is set, since it calls findViewById; the listener from
   * onUploadFailed becomes the load view's retry listener here.
   */
  public void setupNavigation() {
    loadView = setupToolbar();
    if (null != loadView) {
      loadView.setRetryListener(onUploadFailed());
    }

    int titleBarResId = getTitleBarResId();
    if (titleBarResId != -1) {
      titleBar = ((TitleBar) findViewById(titleBarResId));
    }
  }

  /**
   * False once the activity is finishing or destroyed; presenters check this before touching the
   * view.
   */
  @Override public boolean isViewActive() {
    return !isFinishing() && !isDestroyed();
  }

  @Override public void showContent() {
    if (null != loadView) {
      loadView.showContent();
    }
  }

  @Override public void hideContent() {
    if (null != loadView) {
      loadView.hideContent();
    }
  }

  @Override public void showFailed() {
    if (null != loadView) {
      loadView.showFailed();
    }
  }

  @Override public void hideFailed() {
    if (null != loadView) {
      loadView.hideFailed();
    }
  }

  @Override public void showEmpty() {
    if (null != loadView) {
      loadView.showEmpty();
    }
  }

  @Override public void hideEmpty() {
    if (null != loadView) {
      loadView.hideEmpty();
    }
  }

  @Override public void showLoading() {
    if (null != loadView) {
      loadView.showLoading();
    }
  }

  @Override public void hideLoading() {
    if (null != loadView) {
      loadView.hideLoading();
    }
  }
}
