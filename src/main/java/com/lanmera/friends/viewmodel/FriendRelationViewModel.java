/*
 * Sends a friend or accept request for a user and publishes the updated Friend through LiveData.
 * requestRelation snapshots the current relative value, then applyRelation sets the server's
 * status on success or restoreRelation puts the snapshot back and posts an error. getRelations
 * must be called before any request, because it creates the LiveData that the callbacks post to.
 */
package com.lanmera.friends.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import com.lanmera.common.api.ApiCallback2;
import com.lanmera.friends.manager.FriendManager;
import com.lanmera.friends.model.Friend;
import com.lanmera.friends.model.FriendRelation;

public class FriendRelationViewModel extends AndroidViewModel {

    private MutableLiveData<Resource<Friend>> relations;

    public FriendRelationViewModel(Application application) {
        super(application);
    }

    public LiveData<Resource<Friend>> getRelations() {
        if (relations == null) {
            relations = new MutableLiveData<>();
        }
        return relations;
    }

    /**
     * Only strangers or pending-confirmation friends trigger a request; a pending one is accepted,
     * a stranger gets an add request.
     */
    public void refreshRelation(Friend friend, int from) {
        if (friend.isStranger() || friend.isWaitConfirm()) {
            requestRelation(friend, from, friend.isWaitConfirm());
        }
    }

    public void requestRelation(Friend friend, int from, boolean accept) {
        // Saved before the request so restoreRelation can undo any change to the Friend.
        int relative = friend.getRelative();
        ApiCallback2 callback = new ApiCallback2() {
            @Override
            public void onSuccess(Object data) {
                applyRelation((FriendRelation) data);
            }

            @Override
            public void onFailure(Object data) {
                restoreRelation((FriendRelation) data);
            }

            public void applyRelation(FriendRelation relation) {
                // A null result or one whose friend id, as a string, differs from the account id
                // is handled like a failure.
                if (relation == null || !String.valueOf(relation.getFriendId()).equals(friend.getAccountId())) {
                    restoreRelation(relation);
                    return;
                }
                // replace friend relative status
                friend.setRelative(relation.getStatus());
                relations.postValue(Resource.success(friend));
                // notify friends for update
                FriendManager.getInstance().loadFriends();
            }

            public void restoreRelation(FriendRelation relation) {
                friend.setRelative(relative);
                relations.postValue(Resource.error(friend));
            }
        };
        if (accept) {
            com.lanmera.friends.FriendManager.getInstance().acceptFriend(friend.getAccountId(), callback);
        } else {
            com.lanmera.friends.FriendManager.getInstance().addFriend(friend.getAccountId(), from, callback);
        }
    }
}
