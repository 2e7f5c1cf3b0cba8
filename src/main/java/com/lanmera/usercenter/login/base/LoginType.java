package com.lanmera.usercenter.login.base;

import android.content.Intent;

import com.lanmera.usercenter.login.AccountInfo;
import com.lanmera.usercenter.login.LoginCallback;
import com.lanmera.usercenter.login.LoginPresenter;

/**
 * Base for a platform login. Subclasses report through deliverResult or notifyFailure.
 */
public abstract class LoginType {

    protected int loginTypeCode;

    protected LoginCallback callback;

    public LoginType(int loginTypeCode) {
        this.loginTypeCode = loginTypeCode;
    }

    public void setCallback(LoginCallback callback) {
        this.callback = callback;
    }

    /**
     * Starts the platform sign-in; its result reaches the callback. Subclasses call this first.
     */
    public void login(LoginCallback callback) {
        setCallback(callback);
    }

    public void deliverResult(AccountInfo accountInfo) {
        // setCallback must have been called first, or this throws NullPointerException.
        this.callback.onAccountInfo(accountInfo);
    }

    /**
     * Notify login failure
     *
     * @param errorCode 错误代码
     * @param errorMsg  错误信息
     */
    public void notifyFailure(int errorCode, String errorMsg) {
        // Failures reach only a LoginPresenter. Any other LoginCallback gets nothing.
        if (callback instanceof LoginPresenter) {
            ((LoginPresenter) callback).onLoginFailed(loginTypeCode, errorMsg);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Release login platform
     */
    public void release() {
    }
}
