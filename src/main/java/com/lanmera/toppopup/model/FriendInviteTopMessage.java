/*
 * Friend-request popup model. Clicking the button accepts the request from requesterId through
 * FriendManager instead of opening intentUrl. After a successful accept with a non-null result,
 * the friend list is reloaded through the FriendManager in the friends.manager package, which is a
 * different class.
 */
package com.lanmera.toppopup.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.lanmera.common.api.ApiCallback2;
import com.lanmera.common.util.Logger;
import com.lanmera.friends.FriendManager;
import com.lanmera.friends.model.FriendRelation;

/**
 * 好友请求切角标
 */
public class FriendInviteTopMessage extends BaseTopMessage {
    @SerializedName(value = "reqUserId")
    public String requesterId;

    @Override
    protected void openIntent() {
        // Without a requester id, nothing is sent. The click report from BaseTopMessage has
        // already gone out by then.
        if (TextUtils.isEmpty(requesterId)) {
            Logger.error("BaseTopMessage", "invite friend found userId is null!");
            return;
        }

        FriendManager.getInstance().acceptFriend(requesterId, new ApiCallback2<FriendRelation>() {
            @Override
            public void onSuccess(FriendRelation result) {
                if (result != null) {
                    Logger.info("BaseTopMessage", "accept friend onResponse result =" + result.toString());
                    // This is com.lanmera.friends.manager.FriendManager, not the FriendManager
                    // imported above.
                    com.lanmera.friends.manager.FriendManager.getInstance().loadFriends();
                }
            }

            @Override
            public void onFailure(FriendRelation result) {
                if (result != null) {
                    Logger.warn("BaseTopMessage", "accept friend fail result =" + result.toString());
                }
            }
        });
    }

    @Override
    public String getSenderId() {
        return requesterId;
    }
}
