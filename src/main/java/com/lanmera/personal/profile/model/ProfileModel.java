/*
 * Gives the profile presenter its data sources: the signed-in user from AccountManager, a
 * played-games call enqueued on the personal service, a friend lookup, and accept or add requests
 * through a second FriendManager. Each request method returns at once and delivers its result
 * later through the callback it is given.
 */
package com.lanmera.personal.profile.model;

import com.lanmera.account.AccountManager;
import com.lanmera.account.model.User;
import com.lanmera.base.ServiceLocator;
import com.lanmera.base.mvp.base.Cancellable;
import com.lanmera.base.mvp.base.RequestTracker;
import com.lanmera.base.mvp.result.PackHandler;
import com.lanmera.common.api.ApiCallback2;
import com.lanmera.friends.callback.FriendCallback;
import com.lanmera.friends.manager.FriendManager;
import com.lanmera.friends.model.FriendRelation;

public class ProfileModel extends RequestTracker implements Cancellable
{
    public User cancelPending()
    {
        // Reads the current user from AccountManager directly, so no callback is involved.
        return AccountManager.getInstance().getCurrentUser();
    }

    public void requestPlayedGames(String userId, PackHandler<PlayedGameList> callBack)
    {
        ServiceLocator.getPersonalService()
                      .getPlayedGames(userId)
                      .enqueue(callBack);
    }

    public void requestFriendInfo(String userId, FriendCallback callback)
    {
        FriendManager.getInstance().fetchFriend(userId, callback);
    }

    public void acceptFriend(String userId, ApiCallback2<FriendRelation> callback)
    {
        // The fully qualified name is needed because the imported simple name FriendManager refers
        // to the class in the manager package.
        com.lanmera.friends.FriendManager.getInstance().acceptFriend(userId, callback);
    }

    public void addFriend(String userId, ApiCallback2<FriendRelation> callback)
    {
        com.lanmera.friends.FriendManager.getInstance().addFriend(userId,
                3, callback);
    }
}
