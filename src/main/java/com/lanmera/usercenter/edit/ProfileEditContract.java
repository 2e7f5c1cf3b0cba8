/*
 * Defines the MVP pair for profile editing: the presenter saves a ProfileInfo, and the view hears
 * of success or gets an error message.
 */
package com.lanmera.usercenter.edit;

import com.lanmera.base.mvp.base.MvpView;

public interface ProfileEditContract {

    interface View2 extends MvpView {
        void onProfileSaved();


        void showError(String msg);
    }

    interface Presenter extends com.lanmera.base.mvp.base.Presenter<ProfileEditContract.View2> {
        void saveProfile(ProfileInfo profileInfo,int type);

    }


}
