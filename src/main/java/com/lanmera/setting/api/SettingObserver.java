/*
 * A PackHandler whose three shown callbacks do nothing.
 */
package com.lanmera.setting.api;

import com.lanmera.base.mvp.result.PackHandler;

public class SettingObserver<T>  extends PackHandler<T> {
    @Override
    public void onSuccess2(T data) {

    }

    @Override
    public void onError(String e) {

    }

    @Override
    public void onFinish() {

    }
}
