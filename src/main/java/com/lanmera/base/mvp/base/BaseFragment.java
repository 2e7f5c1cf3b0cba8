/*
 * Fragment counterpart of the activity base: presenters are registered and attached in
 * onViewCreated, collected into a set and told of onResume, onStop and onDestroy. On pause and
 * resume it also reports the fragment's page names, but only when the host is the BaseActivity
 * from the ui.activity package. Content and failed states go to an optional LoadDataView wired by
 * initViews; empty and loading calls do nothing here.
 */
package com.lanmera.base.mvp.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.lanmera.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 用于简化Mvp扩展fragment
 */
public abstract class BaseFragment extends Fragment implements MvpView {

  /**
   * Filled on first use; as a set, one presenter instance bound in several calls is forwarded to
   * only once.
   */
  private Set<Presenter> presenters;

  private LoadDataView loadView;
  private TitleBar titleBar;

  public LoadDataView getLoadDataView() {
    return null;
  }

  public View.OnClickListener getRetryListener() {
    return null;
  }

  /**
   * -1 means no title bar for initViews to look up.
   */
  protected int getTitleBarResId() {
    return -1;
  }

  protected abstract void registerPresenters(PresenterBinder binder);

  public class PresenterBinder {
    private class PresenterPair {
      private Presenter presenter;
      private MvpView view;

      public PresenterPair(Presenter presenter, MvpView view) {
        this.presenter = presenter;
        this.view = view;
        // Attach happens at bind time.
        this.presenter.attachView(this.view);
      }
    }

    private List<PresenterPair> pairs = new ArrayList<>(1);

    private PresenterBinder() {
    }

    /**
     * Ignores pairs with a null presenter or view; returns the binder for chaining.
     */
    public PresenterBinder bind(Presenter presenter, MvpView view) {
      if (null != presenter && null != view) {
        pairs.add(new PresenterPair(presenter, view));
      }
      return this;
    }
  }

  /**
   * Each call makes a new binder, so registerPresenters runs and attaches again; presenters
   * already in the set are not duplicated.
   */
  private void bindPresenters() {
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

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Binding here rather than in onCreate means it repeats whenever the fragment's view is
    // recreated.
    bindPresenters();
  }

  @Override public void onDestroy() {
    super.onDestroy();

    // Detach happens in onDestroy, not when the view is destroyed, so a presenter stays attached
    // while the fragment has no view.
    if (null != presenters && presenters.size() > 0) {
      for (Presenter presenter : presenters) {
        if (null != presenter) {
          presenter.detachView();
        }
      }
    }
  }

  @Override public void onStop() {
    super.onStop();

    if (null != presenters && presenters.size() > 0) {
      for (Presenter presenter : presenters) {
        if (null != presenter) {
          presenter.onStop();
        }
      }
    }
  }

  protected List<String> getPageNames() {
    return null;
  }

  protected List<String> getExtraPageNames() {
    return null;
  }

  /**
   * Registers page names with a hosting BaseActivity while resumed and removes them on
   * pause. pageNames pass true and extra names pass false. Other hosts get no calls, and null or
   * empty lists are skipped.
   */
  private void dispatchPageVisibility(boolean isVisible) {
    if (getActivity() instanceof BaseActivity) {
      BaseActivity activity = (BaseActivity) getActivity();
      List<String> pageNames = getPageNames();
      List<String> extraPageNames = getExtraPageNames();
      if (null != pageNames && pageNames.size() > 0) {
        if (isVisible) {
          activity.addFilterPages(pageNames, true);
        } else {
          activity.removeFilterPages(pageNames, true);
        }
      }

      if (null != extraPageNames && extraPageNames.size() > 0) {
        if (isVisible) {
          activity.addFilterPages(extraPageNames, false);
        } else {
          activity.removeFilterPages(extraPageNames, false);
        }
      }
    }
  }

  @Override
  public void onPause() {
    // Page names are removed before the superclass pause runs.
    dispatchPageVisibility(false);
    super.onPause();
  }

  @Override public void onResume() {
    // Page names are reported before super.onResume and before presenters are resumed.
    dispatchPageVisibility(true);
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
   * Call only once the fragment has a view: getView() is dereferenced when a title bar id is set.
   */
  public void initViews() {
    loadView = getLoadDataView();
    if (null != loadView) {
      loadView.setRetryListener(getRetryListener());
    }

    int titleBarResId = getTitleBarResId();
    if (titleBarResId != -1) {
      titleBar = (TitleBar) getView().findViewById(titleBarResId);
    }
  }

  @Override public boolean isViewActive() {
    // Requires an attached activity that is neither finishing nor destroyed, and the fragment
    // added and not detached.
    return null != getActivity() && (!getActivity().isFinishing() && !getActivity().isDestroyed())
        && isAdded() && !isDetached();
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

  /**
   * Empty and loading states are not forwarded to the load view in fragments, so these four calls
   * have no visible effect.
   */
  @Override public void showEmpty() {
    ////empty
  }

  @Override public void hideEmpty() {
    ////empty
  }

  @Override public void showLoading() {
    ////empty
  }

  @Override public void hideLoading() {
    ////empty

  }
}
