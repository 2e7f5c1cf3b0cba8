/*
 * Declares the two sides of the profile screen. The presenter loads the user's own profile,
 * another user's profile and their played games, and sends friend accept or add requests. The view
 * receives the loaded user, friend and game list, and the outcome of each friend request.
 */
package com.lanmera.personal.profile;

import com.lanmera.account.model.User;
import com.lanmera.base.mvp.base.MvpView;
import com.lanmera.base.mvp.base.Presenter;
import com.lanmera.friends.model.Friend;
import com.lanmera.personal.profile.model.PlayedGame;

import java.util.List;

public interface ProfileContract
{
    interface ProfileView extends MvpView
    {
        void showUser(User user);

        void showFriend(Friend friend);

        void showPlayedGames(List<PlayedGame> gameList);

        void onFriendAccepted();

        void onFriendRequested();
    }

    interface ProfilePresenter extends Presenter<ProfileView>
    {
        void loadSelfProfile();

        void loadPlayedGames(String userId);

        void loadFriendProfile(String userId);

        void acceptFriend(String userId);

        void addFriend(String userId);
    }
}
