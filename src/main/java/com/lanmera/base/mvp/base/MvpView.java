package com.lanmera.base.mvp.base;

/**
 * Activity/Fragment should implement this interface.
 */

public interface MvpView extends LoadStateView {
  /**
   * 表示view是否激活
   *
   * @return 如果activity not is destroy or fragment is added !
   */
  boolean isViewActive();

}
