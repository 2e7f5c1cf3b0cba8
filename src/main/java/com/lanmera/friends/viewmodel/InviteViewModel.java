/*
 * Loads share information for an invite by id and publishes loading, success or error states
 * through LiveData. getInviteInfo must be called before loadInviteInfo, since it creates the
 * LiveData that loadInviteInfo posts to.
 */
package com.lanmera.friends.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.MutableLiveData;

import com.lanmera.base.ServiceLocator;
import com.lanmera.base.api.Pack;
import com.lanmera.common.api.ApiCallback2;
import com.lanmera.invite.model.InviteInfo;

public class InviteViewModel extends AndroidViewModel {

    private MutableLiveData<Resource<InviteInfo>> inviteInfo;

    public InviteViewModel(Application application) {
        super(application);
    }

    public MutableLiveData<Resource<InviteInfo>> getInviteInfo() {
        if (inviteInfo == null) {
            inviteInfo = new MutableLiveData<>();
        }
        return inviteInfo;
    }

    public void loadInviteInfo(String shareId) {
        // Posts LOADING with InviteInfo.EMPTY so observers have a non-null placeholder while the
        // request runs.
        inviteInfo.postValue(Resource.loading(InviteInfo.EMPTY));
        ServiceLocator.getFriendsService().getShareInfo(shareId)
                .enqueue(new ApiCallback2() {
                    @Override
                    public void onSuccess(Object data) {
                        applyPack((Pack<InviteInfo>) data);
                    }

                    @Override
                    public void onFailure(Object data) {
                        showError((Pack<InviteInfo>) data);
                    }

                    public void applyPack(Pack<InviteInfo> pack) {
                        // A missing pack or missing data is shown as an error rather than success.
                        if (pack == null || pack.data == null) {
                            showError(pack);
                            return;
                        }
                        // setValue, unlike the postValue above, updates at once and must run on
                        // the main thread under LiveData's rules.
                        inviteInfo.setValue(Resource.success(pack.data));
                    }

                    // show error page
                    public void showError(Pack<InviteInfo> pack) {
                        // The pack is ignored; error always carries InviteInfo.EMPTY.
                        inviteInfo.setValue(Resource.error(InviteInfo.EMPTY));
                    }
                });
    }
}
