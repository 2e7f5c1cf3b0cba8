/*
 * Connects ProfileView to ProfileModel. Each load or friend method starts a model call, and when
 * the callback answers, the result is forwarded to the view. Only the self profile arrives
 * synchronously; the rest come back later, so most callbacks check the view before using it.
 * Errors, not-found results and failures are ignored, which leaves the view unchanged.
 */
package com.lanmera.personal.profile.presenter;

import com.lanmera.account.model.User;
import com.lanmera.base.mvp.base.MvpPresenter;
import com.lanmera.common.api.ApiCallback2;
import com.lanmera.friends.callback.FriendCallback;
import com.lanmera.friends.manager.FriendManager;
import com.lanmera.friends.model.Friend;
import com.lanmera.friends.model.FriendRelation;
import com.lanmera.personal.profile.ProfileContract;
import com.lanmera.personal.profile.model.PlayedGameList;
import com.lanmera.personal.profile.model.ProfileModel;

public class ProfilePresenterImpl extends MvpPresenter<ProfileContract.ProfileView, ProfileModel>
        implements ProfileContract.ProfilePresenter {

    @Override
    protected ProfileModel createModel() {
        // The model is built through cancelPendingRequests, which only returns a new ProfileModel,
        // so a subclass can override that method to supply another model.
        return cancelPendingRequests();
    }

    protected ProfileModel cancelPendingRequests() {
        return new ProfileModel();
    }

    @Override
    public void loadSelfProfile() {
        User selfUser = getModel().cancelPending();
        // The user is pushed to the view only while isViewActive reports true.
        if(isViewActive()) {
            getView().showUser(selfUser);
        }
    }

    @Override
    public void loadPlayedGames(String userId) {
        getModel().requestPlayedGames(userId, new PackPresenter<PlayedGameList>() {
            @Override
            protected void onSuccess2(PlayedGameList data) {
                // A null payload is skipped. A non-null payload with a null games list still
                // reaches the view, which ignores null.
                if (data != null) {
                    getView().showPlayedGames(data.games);
                }
            }

            @Override
            protected void onError(String errorMessage) {

            }

            @Override
            protected void onFinish() {

            }
        });

    }

    @Override
    public void loadFriendProfile(String userId) {
        getModel().requestFriendInfo(userId, new FriendCallback() {
            @Override
            public void onFriendLoaded(Friend friend) {
                if (friend != null && getView() != null) {
                    getView().showFriend(friend);
                }
            }

            @Override
            public void onFriendNotFound() {

            }
        });
    }

    @Override
    public void acceptFriend(String userId) {
        getModel().acceptFriend(userId, new ApiCallback2<FriendRelation>() {
            @Override
            public void onFailure(FriendRelation friendRelation) {
            }

            @Override
            public void onSuccess(FriendRelation friendRelation) {
                // Both the view notice and the friend list reload require a non-null relation and
                // an attached view.
                if (friendRelation != null && getView() != null) {
                    getView().onFriendAccepted();

                    FriendManager.getInstance().loadFriends();
                }
            }
        });
    }

    @Override
    public void addFriend(String userId) {
        getModel().addFriend(userId, new ApiCallback2<FriendRelation>() {
            @Override
            public void onFailure(FriendRelation friendRelation) {
            }

            @Override
            public void onSuccess(FriendRelation friendRelation) {
                // Unlike acceptFriend, this reloads the friend list on every success, even when
                // the relation is null or the view is gone.
                FriendManager.getInstance().loadFriends();
                if (friendRelation != null && getView() != null) {
                    getView().onFriendRequested();

                }
            }
        });
    }
}
