/*
 * Exposes the FriendManager singleton's friends LiveData and forwards reload requests to it.
 */
package com.lanmera.friends.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;

import com.lanmera.friends.manager.FriendManager;
import com.lanmera.friends.model.FriendListResponse;

public class FriendsViewModel extends AndroidViewModel {

    private LiveData<Resource<FriendListResponse>> friendList;
    private FriendManager friendManager = FriendManager.getInstance();

    public FriendsViewModel(Application application) {
        super(application);
    }

    public LiveData<Resource<FriendListResponse>> getFriendList() {
        if (friendList == null) {
            // Fetched from the manager on first call and reused afterwards, so all observers of
            // this view model get that first instance.
            friendList = friendManager.getFriendsLiveData();
        }
        return friendList;
    }

    /**
     * Asks the friend manager to reload the friends list.
     *
     * @return the manager's result for the reload request
     */
    public boolean loadFriends() {
        return friendManager.loadFriends();
    }
}
