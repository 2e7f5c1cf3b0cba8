package com.lanmera.base.mvp.base;

/**
 * @param <V> view type.
 */
public abstract class SimplePresenter<V extends MvpView> extends MvpPresenter<V, Cancellable> {

}
