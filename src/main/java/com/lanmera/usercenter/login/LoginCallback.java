/*
 * LoginPresenter implements this callback to receive the AccountInfo that a LoginType sign-in
 * delivers.
 */
package com.lanmera.usercenter.login;

public interface LoginCallback{
    void onAccountInfo(AccountInfo info);
}
