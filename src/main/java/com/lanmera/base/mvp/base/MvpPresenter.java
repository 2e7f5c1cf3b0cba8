/*
 * Base presenter that holds its view weakly, tracks API calls and owns an optional model.
 * Detaching drops the view, cancels the tracked calls flagged for it and cancels the model. Result
 * callbacks built from the inner classes first check that the view is still active, then drive its
 * load states.
 */
package com.lanmera.base.mvp.base;

import com.lanmera.base.mvp.result.PackHandler;
import com.lanmera.common.api.ApiCall;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 用于模块化的mvp实现，能够有效地和view绑定，并且能有效地管理HTTP请求。
 *
 * @see DataObserver for result
 * @param <V> view类型
 * @param <M> model 类型
 */
public abstract class MvpPresenter<V extends MvpView, M extends Cancellable>
    implements Presenter<V> {

  /**
   * Weak, so the presenter does not keep the view alive.
   */
  private volatile WeakReference<V> viewRef;

  private List<PendingRequest> requests;

  /**
   * Initialized during this class's construction, so a subclass's createModel override runs before
   * that subclass's own fields are set.
   */
  private M model = createModel();

  private class PendingRequest {
    private ApiCall request;
    private boolean cancelOnDetach;

    public PendingRequest(ApiCall request, boolean cancelOnDetach) {
      this.request = request;
      this.cancelOnDetach = cancelOnDetach;
    }
  }

  /**
   * 自动创建调用的model
   *
   * @return 数据模块
   */
  protected M createModel() {
    return null;
  }

  /**
   * 获取model
   *
   * @return 实现了Cancellable接口的model
   */
  protected M getModel() {
    return model;
  }

  @Override public void attachView(V view) {
    viewRef = new WeakReference<V>(view);
  }

  @Override public void detachView() {
    viewRef = null;

    cancelPendingRequests();

    if (null != getModel()) {
      getModel().cancel();
    }
  }

  @Override public void onStop() {

  }

  @Override public void onResume() {

  }

  public V getView() {
    return null != viewRef ? viewRef.get() : null;
  }

  protected boolean isViewActive() {
    // False when no view is attached, the weak reference was cleared, or the view reports itself
    // inactive.
    return null == getView() ? false : getView().isViewActive();
  }

  public void showLoadingState() {
    if (isViewActive()) {
      getView().showLoading();
      getView().hideContent();
      getView().hideFailed();
    }
  }

  public void hideLoadingState() {
    if (isViewActive()) {
      getView().hideLoading();
    }
  }

  protected void addRequest(ApiCall call, boolean cancelOnDetach) {
    if (null != call) {
      if (null == requests) {
        requests = new ArrayList<>(1);
      }
      requests.add(new PendingRequest(call, cancelOnDetach));
    }
  }

  protected void addRequest(ApiCall call) {
    // By default the call is cancelled on detach.
    addRequest(call, true);
  }

  private void cancelPendingRequests() {
    if (null != requests) {
      for (PendingRequest request : requests) {
        // Skips calls that are already cancelled and those added with cancelOnDetach false.
        if (null != request && null != request.request && !request.request.isCanceled() && request
            .cancelOnDetach) {
          request.request.cancel();
        }
      }
    }
  }

  public abstract class PackPresenter<T> extends PackHandler<T> {
    protected PackPresenter() {
    }

    /**
     * Ties callback delivery to the view being active, so results arriving after detach are
     * dropped.
     */
    @Override protected boolean isActive() {
      return isViewActive();
    }
  }

  public abstract class DataObserver<T> extends PackPresenter<T> {
    protected DataObserver() {
      super();
    }

    @Override public void onError(String message) {
      if (isViewActive()) {
        getView().hideEmpty();
        getView().hideContent();

        getView().showFailed();
        onErrorMessage(message);
      }
    }

    @Override public void onSuccess2(T data) {
      if (isViewActive()) {
        // With the default isEmpty, only null counts as empty; override it to treat, say, an empty
        // list as empty.
        if (isEmpty(data)) {
          getView().hideFailed();
          getView().hideContent();

          getView().showEmpty();
        } else {
          getView().hideEmpty();
          getView().hideFailed();

          getView().showContent();
          onDataLoaded(data);
        }
      }
    }

    protected boolean isEmpty(T data) {
      return null == data;
    }

    @Override
    public void onFinish() {
      hideLoadingState();
    }

    public abstract void onErrorMessage(String message);

    public abstract void onDataLoaded(T data);
  }
}
