package com.lanmera.friends.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.n;

import com.lanmera.base.api.Pack;
import com.lanmera.common.api.ApiCallback2;
import com.lanmera.friends.FriendsRepository;
import com.lanmera.friends.model.FriendListResponse;

public class SearchResultViewModel extends AndroidViewModel {

    private n<Resource<FriendListResponse>> searchResults;

    public SearchResultViewModel(Application application) {
        super(application);
    }

    /**
     * Must be called before search, which uses the field without a null check.
     */
    public LiveData<Resource<FriendListResponse>> getSearchResults() {
        if (searchResults == null) {
            searchResults = new n<>();
        }
        return searchResults;
    }

    public void search(String key, int type) {
        searchResults.b(Resource.loading(FriendListResponse.EMPTY));
        FriendsRepository.getInstance().searchFriends2(key, type, new ApiCallback2() {
            @Override
            public void onSuccess(Object data) {
                showError((Pack<FriendListResponse>) data);
            }

            @Override
            public void onFailure(Object data) {
                applyPack((Pack<FriendListResponse>) data);
            }

            public void applyPack(Pack<FriendListResponse> response) {
                // A missing response, a missing body or a missing friends list all count as
                // errors.
                if (response == null || response.data == null || null == response.data.friends) {
                    showError(response);
                    return;
                }
                searchResults.b(Resource.success(response.data));
            }

            // show error page
            public void showError(Pack<FriendListResponse> response) {
                // The response is ignored; observers always get the empty placeholder here.
                searchResults.b(Resource.error(FriendListResponse.EMPTY));
            }
        });
    }

}
