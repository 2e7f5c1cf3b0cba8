/*
 * Sends the profile fields and the current user's phone to the user center service's
 * modifyUserInfo call; SaveProfileObserver handles the reply.
 */
package com.lanmera.usercenter.edit;

import com.lanmera.account.AccountManager;
import com.lanmera.base.ServiceLocator;
import com.lanmera.base.mvp.base.SimplePresenter;
import com.lanmera.usercenter.login.LoginHelper;

public class ProfileEditPresenter extends SimplePresenter<ProfileEditContract.View2> implements ProfileEditContract.Presenter {

    @Override
    public void saveProfile(ProfileInfo profileInfo, int type) {
        // A null profile is dropped without a request, so the view gets neither callback.
        if (profileInfo != null) {
            String phone = AccountManager.getInstance().getCurrentUser().getPhone();
            // Platform and gender become strings by concatenation with an empty string, so gender
            // 1 is sent as "1".
            ServiceLocator.getUserCenterService().modifyUserInfo(LoginHelper.getLoginPlatform(type) + "", phone,
                    profileInfo.nickName, profileInfo.birthday, "" + profileInfo.gender, profileInfo.avatarUrl)
                    .enqueue(new SaveProfileObserver(this));
        }
    }
}
