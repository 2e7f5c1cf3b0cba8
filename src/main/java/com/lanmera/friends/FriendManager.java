/*
 * Wraps the friend endpoints of the service from ServiceLocator behind a lazily created singleton.
 * List, news, invite and search calls go straight through to the caller's callback. Adding and
 * accepting friends wrap the caller's callback in a listener that reinterprets the server's
 * FriendRelation before passing it on. An add that fails with one status pair becomes a success
 * after a dialog, and an accept with status 3 first writes a chat message and marks the friend.
 * The blacklist held by BlacklistManager gates adding through a confirmation dialog shown on the
 * current activity.
 */
package com.lanmera.friends;

import android.app.Activity;
import android.view.View;

import com.lanmera.app.XgameApplication;
import com.lanmera.base.ServiceLocator;
import com.lanmera.base.api.Pack;
import com.lanmera.common.api.ApiCallback2;
import com.lanmera.friends.model.Friend;
import com.lanmera.friends.model.FriendList;
import com.lanmera.friends.model.FriendListResponse;
import com.lanmera.friends.model.FriendRelation;
import com.lanmera.friends.model.FriendSummary;
import com.lanmera.im.ImMsgDaoHelper;
import com.lanmera.im.protocol.message.type.FriendMessage;
import com.lanmera.message.chat.view.ChatMessageDispatcher;
import com.lanmera.migo.R;
import com.lanmera.setting.listener.BlacklistManager;
import com.lanmera.util.dialog.CommonDialog;
import com.lanmera.util.dialog.RemoveOrReportDialog;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class FriendManager {

    /**
     * Marked volatile so the double-checked locking in getInstance cannot hand another thread a
     * reference to an instance whose construction it does not yet see as complete.
     */
    private static volatile FriendManager instance;

    /**
     * The first null check skips locking once the instance exists; the second, inside the lock,
     * stops two threads that both saw null from each creating an instance.
     */
    public static FriendManager getInstance() {
        if (instance == null) {
            synchronized (FriendManager.class) {
                if (instance == null) {
                    instance = new FriendManager();
                }
            }
        }
        return instance;
    }

    /**
     * Private, so getInstance is the only way to obtain one.
     */
    private FriendManager() {
    }

    /**
     * Returns true when BlacklistManager returns non-null blacklist info for the id; unlike
     * isBlacklisted, it uses getBlackInfo rather than isBlack.
     */
    public boolean isBlocked(String accountId) {
        //是否黑名单
        if (BlacklistManager.getInstance().getBlackInfo(accountId) != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Whether the account is on the blacklist. A true result makes addFriend ask for confirmation
     * before sending any request.
     */
    public boolean isBlacklisted(String accountId) {
        //是否曾经是我的好友，添加好友提示A曾是你好友是否继续添加
        if (BlacklistManager.getInstance().isBlack(accountId)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The caller's callback is passed straight to the request, so success and failure arrive
     * unmodified; the news, invited-list and search loaders below work the same way.
     */
    public void loadFriendList(ApiCallback2<Pack<FriendListResponse>> callback) {
        //好友列表
        ServiceLocator.getFriendsService().getFriendList().enqueue(callback);
    }

    public void loadFriendNews(ApiCallback2<Pack<FriendSummary>> callback) {
        //好友动态
        ServiceLocator.getFriendsService().getFriendNews().enqueue(callback);
    }

    public void loadFriendInvitedList(ApiCallback2<Pack<FriendList>> callback) {
        //邀请过我的列表
        ServiceLocator.getFriendsService().getFriendInvitedList().enqueue(callback);
    }

    /**
     * startNum is sent unchanged as the startNum query parameter, so the caller controls where
     * each page of results starts.
     */
    public void searchFriends(String keyword, int startNum, ApiCallback2<Pack<FriendListResponse>> callback) {
        //搜索好友
        ServiceLocator.getFriendsService().searchFriends(keyword, startNum).enqueue(callback);
    }

    @Deprecated
    public void loadUserDetail(String accountId, ApiCallback2<Friend> callback) {
        ServiceLocator.getFriendsService().getUserDetail(accountId).enqueue(callback);
    }

    /**
     * Blocks the calling thread for up to two seconds waiting on the detail request, which stalls
     * the UI if called on the main thread; a caught IOException or InterruptedException makes it
     * return null.
     */
    public Friend getUserDetailSync(String accountId) {
        try {
            return (Friend) ServiceLocator.getFriendsService().getUserDetail(accountId).toFuture().get(2L, TimeUnit.SECONDS);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return null;
    }

    public void addFriend(final String accountId, int source, final ApiCallback2<FriendRelation> callback) {
        //请求添加好友
        ApiCallback2<FriendRelation> listener = new ApiCallback2<FriendRelation>() {
            @Override
            public void onSuccess(FriendRelation relation) {
                forwardSuccess(relation);
            }

            @Override
            public void onFailure(FriendRelation relation) {
                handleRelation(relation);
            }

            private void handleRelation(FriendRelation relation) {
                // A failure with no relation body reaches the caller as onFailure with null.
                if (relation == null) {
                    callback.onFailure(relation);
                } else {
                    //移除黑名单信息
                    BlacklistManager.getInstance().removeBlackLocal(accountId);
                    // Only status 4 together with orientation 4 takes this branch, showing the
                    // refuse dialog and reporting onSuccess; status 4 with orientation 2, for
                    // example, still reaches onFailure.
                    if (relation.getStatus() == 4
                            && relation.orientation == 4) {
                        showRefuseDialog(accountId);
                        //定义为成功
                        callback.onSuccess(relation);
                    } else {
                        callback.onFailure(relation);
                    }
                }
            }

            private void forwardSuccess(FriendRelation relation) {
                callback.onSuccess(relation);
            }
        };

        // A blacklisted account is not requested directly: the request goes out only if the user
        // confirms in the dialog, and cancelling, or having no current activity, leaves the
        // callback uncalled.
        if (isBlacklisted(accountId)) {
            showAddAgainDialog(accountId, source, listener);
        } else {
            ServiceLocator.getFriendsService().addFriend(accountId, source).enqueue(listener);
        }
    }

    /**
     * With no current activity nothing is shown or reported, though addFriend still reports
     * success to its caller.
     */
    private void showRefuseDialog(String accountId) {
        Activity activity = XgameApplication.getCurrentActivity();
        if (null != activity) {
            final CommonDialog dialog = new CommonDialog(activity);
            dialog.setTitleText(activity.getString(R.string.title_add_friend_refuse))
                    .setRightButton(activity.getString(R.string.sure), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            RemoveOrReportDialog.reportClickStat("确认", accountId, "拒绝添加好友");
                        }
                    });
            dialog.show();
            // The confirm statistic is recorded when the dialog appears, and the click statistic
            // separately when the button is pressed.
            RemoveOrReportDialog.reportConfirmStat(accountId, "拒绝添加好友");
        }
    }

    /**
     * callback is addFriend's wrapping listener, so a request sent from this dialog gets the same
     * failure handling as a direct one.
     */
    private void showAddAgainDialog(final String accountId, final int source, final ApiCallback2<FriendRelation> callback) {
        Activity activity = XgameApplication.getCurrentActivity();
        if (null != activity) {
            final CommonDialog dialog = new CommonDialog(activity);
            dialog.setTitleText(activity.getString(R.string.title_add_friend_again))
                    .setSubtitle(activity.getString(R.string.subtitle_add_friend_again))
                    .setLeftButton(activity.getString(R.string.cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            RemoveOrReportDialog.reportClickStat("取消", accountId, "加回好友确认");
                        }
                    })
                    .setRightButton(activity.getString(R.string.sure), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            RemoveOrReportDialog.reportClickStat("确认", accountId, "加回好友确认");
                            // Sent only after the dialog is dismissed, with the accountId and
                            // source captured from addFriend.
                            ServiceLocator.getFriendsService().addFriend(accountId, source).enqueue(callback);
                        }
                    });
            dialog.show();
            RemoveOrReportDialog.reportConfirmStat(accountId, "加回好友确认");
        }
    }

    /**
     * A success response with status 3 means the accept took effect. It triggers local side
     * effects before the caller is told.
     */
    public void acceptFriend(final String accountId, final ApiCallback2<FriendRelation> callback) {
        //接受好友申请
        ApiCallback2<FriendRelation> listener = new ApiCallback2<FriendRelation>() {
            @Override
            public void onSuccess(FriendRelation relation) {
                handleRelation(relation);
            }

            @Override
            public void onFailure(FriendRelation relation) {
                callback.onFailure(relation);
            }

            private void handleRelation(FriendRelation relation) {
                // Status 3 does three things: it stores a self-sent friend message (detail type 1),
                // marks the friend in the cache, and notifies chat listeners.
                if (relation != null && relation.getStatus() == 3) {
                    //主动推送一条添加好友消息到消息展示列表中
                    FriendMessage newFriendMessage = new FriendMessage();
                    newFriendMessage.setDetailType(FriendMessage.DETAIL_TYPE_PASS);
                    newFriendMessage.setSenderId(String.valueOf(relation.getUserId()));
                    newFriendMessage.setReceiverId(String.valueOf(relation.getFriendId()));
                    newFriendMessage.setSelf(true);
                    // The relation's update time serves as both message id and creation time, so
                    // two relations with the same update time give messages with the same id.
                    newFriendMessage.setId(String.valueOf(relation.getUpdateTime()));
                    newFriendMessage.setCreateTime(relation.getUpdateTime());
                    ImMsgDaoHelper.saveMessage(XgameApplication.getAppContext(), newFriendMessage.getSaveData());
                    //标记为好友
                    com.lanmera.friends.manager.FriendManager.getInstance().markAsFriend(String.valueOf(relation.getFriendId()));

                    ChatMessageDispatcher.getInstance().accept(newFriendMessage);
                    // The caller hears of success only after the message is saved, the friend is
                    // marked and the message is dispatched.
                    forwardSuccess(relation);
                } else {
                    // Any other answer, including a null relation, reaches the caller as
                    // onFailure.
                    callback.onFailure(relation);
                }
            }

            private void forwardSuccess(FriendRelation relation) {
                callback.onSuccess(relation);
            }

        };

        // Unlike addFriend, no blacklist check runs before accepting.
        ServiceLocator.getFriendsService().acceptFriend(accountId).enqueue(listener);
    }

}
