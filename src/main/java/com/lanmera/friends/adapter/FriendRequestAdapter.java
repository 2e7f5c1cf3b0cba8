/*
 * Binds friend-request rows, showing an accept button for relative 2 and an added label for
 * relative 3. Pressing accept reports a statistic and calls FriendManager.acceptFriend. On status
 * 3 it updates the model, redraws the row if it still shows the same friend, and reloads friends
 * through the manager package's FriendManager.
 */
package com.lanmera.friends.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.common.collect.Maps;
import com.lanmera.app.GlideHelper;
import com.lanmera.common.api.ApiCallback2;
import com.lanmera.friends.FriendManager;
import com.lanmera.friends.model.Friend;
import com.lanmera.friends.model.FriendRelation;
import com.lanmera.router.core.Router;
import com.lanmera.message.chat.view.ChatActivity;
import com.lanmera.migo.R;
import com.lanmera.statistic.StatisticReporter;
import com.lanmera.statistic.event.ReachReport;

import java.util.List;
import java.util.Map;

public class FriendRequestAdapter extends BaseQuickAdapter<Friend, BaseViewHolder> {

    /**
     * BaseQuickAdapter calls this for each row it binds; all binding happens in bindFriend.
     */
    @Override
    protected void convert(BaseViewHolder helper, Friend item) {
        bindFriend(helper, item);
    }


    public FriendRequestAdapter(List<Friend> data) {
        super(R.layout.item_friend_request, data);
    }

    protected void bindFriend(final BaseViewHolder holder, final Friend friend) {
        final ImageView avatarView = holder.getView(R.id.avatar_image_view);
        final TextView nickNameView = holder.getView(R.id.nick_name_text_view);
        final TextView subTitleView = holder.getView(R.id.sub_title_text_view);
        final TextView statusView = holder.getView(R.id.status_text_view);
        final TextView operateView = holder.getView(R.id.operate_text_view);
        // The tag records which friend this recycled row currently shows; the accept callback
        // compares against it before touching the views.
        operateView.setTag(friend);

        // A null or empty nickname falls back to the unknown string.
        nickNameView.setText(TextUtils.isEmpty(friend.getNickname()) ? nickNameView.getResources().getString(R.string.unkown) : friend.getNickname());
        String avatarUrl = friend.getAvatar();
        if (!TextUtils.isEmpty(avatarUrl)) {
            GlideHelper.getXgameManager(avatarView.getContext()).load(avatarUrl).placeholder(R.drawable.default_avatar).into(avatarView);
        }
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // accountId must parse as a long, or Long.valueOf throws NumberFormatException on
                // tap.
                Router.open(ChatActivity.buildChatUrl(Long.valueOf(friend.getAccountId())));
            }
        });

        // getSourceStr supplies a string resource id, resolved here against the view's resources.
        subTitleView.setText(subTitleView.getResources().getString(friend.getSourceStr()));
        if (2 == friend.getRelative()) {
            statusView.setVisibility(View.GONE);
            operateView.setVisibility(View.VISIBLE);
            operateView.setText(R.string.accept);
            operateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    trackAcceptButton(friend.getAccountId());
                    FriendManager.getInstance().acceptFriend(friend.getAccountId(), new ApiCallback2<FriendRelation>() {
                        @Override
                        public void onSuccess(FriendRelation data) {
                            handleRelation(data);
                        }

                        @Override
                        public void onFailure(FriendRelation data) {
                            handleFailure(data);
                        }

                        private void handleRelation(FriendRelation relation) {
                            // Only status 3 changes anything; other successes and every failure
                            // leave the row as it was.
                            if (relation != null && relation.getStatus() == 3) {
                                // The model is updated even if the row has been rebound, so the
                                // next bind of this friend shows the added state.
                                friend.setRelative(3);
                                // Identity check: if the row was recycled for another friend while
                                // the request was in flight, its views are left alone.
                                if (operateView.getTag() == friend) {
                                    statusView.setVisibility(View.VISIBLE);
                                    statusView.setText(R.string.already_add);
                                    operateView.setVisibility(View.GONE);
                                }

                                com.lanmera.friends.manager.FriendManager.getInstance().loadFriends();
                            }
                        }

                        private void handleFailure(FriendRelation data) {

                        }
                    });
                }
            });
        } else if (3 == friend.getRelative()) {
            statusView.setVisibility(View.VISIBLE);
            statusView.setText(R.string.already_add);
            operateView.setVisibility(View.GONE);
        }

        // The divider is hidden on any row whose friend equals the last item, so the list ends
        // without a line.
        if (getItemCount() > 0) {
            Friend last = getItem(getItemCount() - 1);
            View splitLine = holder.getView(R.id.split_line);
            splitLine.setVisibility(friend.equals(last) ? View.GONE : View.VISIBLE);
        }
    }

    private void trackAcceptButton(String otherId) {
        try {
            // Exceptions while building or sending the report are caught, so the accept request
            // that follows still runs.
            Map<Object, Object> extra = Maps.newHashMap();
            extra.put("other_id", otherId);
            StatisticReporter.report(new ReachReport.Builder().withPageName("好友申请页好友通过按钮")
                    .withExtra1("好友申请页").withElementType("btn")
                    .withTitle("跳转链接").withExtra2("信息列表").withExtras(extra).build());
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }
}
