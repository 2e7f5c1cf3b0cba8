/*
 * Contract for a presenter bound to a view: attach, forward stop and resume, detach.
 */
package com.lanmera.base.mvp.base;

public interface Presenter<V extends MvpView> {

  /**
   * 绑定viewimplemented activity/fragment,接口实现的是activity/fragment，通过该函数，在P内就可以更新v内容。
   *
   * @param view 需要更新的mvpview
   */
  void attachView(V view);

  /**
   * 解绑view，并取消未完成的请求。
   */
  void detachView();

  void onStop();

  void onResume();

}
