/*
 * Receives the modifyUserInfo reply for ProfileEditPresenter and reports it to the presenter's
 * view. On success, the returned user is passed to AccountManager.
 */
package com.lanmera.usercenter.edit;

import com.lanmera.account.AccountManager;
import com.lanmera.account.api.ServerLoginResult;
import com.lanmera.base.mvp.base.Cancellable;
import com.lanmera.base.mvp.base.MvpPresenter;

class SaveProfileObserver extends MvpPresenter<ProfileEditContract.View2, Cancellable>.DataObserver<ServerLoginResult> {
    final ProfileEditPresenter presenter;

    SaveProfileObserver(ProfileEditPresenter presenter) {
        // DataObserver is an inner class of MvpPresenter, so it needs the presenter as its
        // enclosing instance.
        presenter.super();
        this.presenter = presenter;
    }

    @Override
    public void onDataLoaded(ServerLoginResult data) {
        onLoginSuccess(data);
    }

    @Override
    public void onErrorMessage(String message) {
        presenter.getView().showError(message);
    }



    /**
     * The view hears of success before the user is saved, and a reply without a user still counts
     * as saved. A non-null user is passed to saveUser with true.
     */
    public void onLoginSuccess(ServerLoginResult data) {
        presenter.getView().onProfileSaved();
        if (data.getUser() != null) {
            AccountManager.getInstance().saveUser(data.getUser(), true);
        }
    }

}
