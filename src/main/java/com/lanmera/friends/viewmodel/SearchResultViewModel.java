/*
 * Searches friends by keyword from a start offset and publishes loading, success or error states
 * of the result list through LiveData. getSearchResults must be called before search, since it
 * creates the LiveData that search posts to.
 */
package com.lanmera.friends.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import com.lanmera.base.api.Pack;
import com.lanmera.common.api.ApiCallback2;
import com.lanmera.friends.FriendManager;
import com.lanmera.friends.model.FriendListResponse;

public class SearchResultViewModel extends AndroidViewModel {

    private MutableLiveData<Resource<FriendListResponse>> searchResults;

    public SearchResultViewModel(Application application) {
        super(application);
    }

    public LiveData<Resource<FriendListResponse>> getSearchResults() {
        if (searchResults == null) {
            searchResults = new MutableLiveData<>();
        }
        return searchResults;
    }

    public void search(String key, int startNum) {
        // Each search first posts LOADING with FriendListResponse.EMPTY as a placeholder.
        searchResults.postValue(Resource.loading(FriendListResponse.EMPTY));
        FriendManager.getInstance().searchFriends(key, startNum, new ApiCallback2() {
            @Override
            public void onSuccess(Object data) {
                applyPack((Pack<FriendListResponse>) data);
            }

            @Override
            public void onFailure(Object data) {
                showError((Pack<FriendListResponse>) data);
            }

            public void applyPack(Pack<FriendListResponse> response) {
                // The response, its data and its friends list must all be non-null to count as
                // success; otherwise the error state is shown.
                if (response == null || response.data == null || null == response.data.friends) {
                    showError(response);
                    return;
                }
                searchResults.postValue(Resource.success(response.data));
            }

            // show error page
            public void showError(Pack<FriendListResponse> response) {
                // Errors always carry FriendListResponse.EMPTY, so observers get no partial
                // results from a failed response.
                searchResults.postValue(Resource.error(FriendListResponse.EMPTY));
            }
        });
    }

}
