/*
 * Model for LoginPresenter that copies a server login result into the AccountManager singleton. It
 * clears the stored account, then sets type and sign. Phone and tokens are set only when
 * non-empty; empty ones keep whatever clear() left. The user is set last, only under the id rule
 * below.
 */
package com.lanmera.usercenter.login;

import android.text.TextUtils;

import com.lanmera.account.AccountManager;
import com.lanmera.account.api.ServerLoginResult;
import com.lanmera.account.model.User;
import com.lanmera.base.mvp.base.Cancellable;

/**
 * Stores the server login result used by {@link LoginPresenter}
 */
public class ServerLoginHandler implements Cancellable {

    public ServerLoginHandler() {
    }

    public void saveLoginResult(ServerLoginResult loginUser, int loginType, String phoneNum) {
        AccountManager.getInstance().clear();
        AccountManager.getInstance().setLoginType(loginType);
        AccountManager.getInstance().setSign(loginUser.getSign());
        if (!TextUtils.isEmpty(phoneNum)) {
            AccountManager.getInstance().getAccount().setPhone(phoneNum);
        }

        if (!TextUtils.isEmpty(loginUser.getToken())) {
            AccountManager.getInstance().setToken(loginUser.getToken());
        }

        if (!TextUtils.isEmpty(loginUser.getAdServiceToken())) {
            AccountManager.getInstance().setAdServiceToken(loginUser.getAdServiceToken());
        }

        if (!TextUtils.isEmpty(loginUser.getBailuToken())) {
            AccountManager.getInstance().setBailuToken(loginUser.getBailuToken());
        }

        User user = loginUser.getUser();
        if (user != null) {
            // Copies the result's new-user flag onto the user. LoginPresenter reads it via
            // result.getUser().isNewUser().
            user.setNewUser(loginUser.isNewUser());
            // Stored only if the id is nonzero and either equals the stored user id or no one is
            // logged in. Otherwise AccountManager keeps its earlier user.
            if (user.getId() != 0 && (user.getId() == AccountManager.getInstance().getUserId()
                    || !AccountManager.getInstance().isLoggedIn())) {
                AccountManager.getInstance().setUser(user,true);
            }
        }
    }

    @Override
    public void cancel() {
        //required method of interface
    }
}
