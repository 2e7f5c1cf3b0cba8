/*
 * Shows a list of friends in a four-column grid, each with an online-state icon and a play button
 * that opens a chat with that friend. Lists arrive from the activity-scoped FriendsViewModel's
 * LiveData into onChanged, which calls showFriends. showFriends keeps the full list in friends and
 * gives the adapter either the first eight or all of them; the extend button adds the rest.
 * ContactService presence callbacks trigger a full rebind, and BlacklistManager changes drop a
 * friend and redraw. Each row bind queries that friend's online state and records it in
 * onlineStates, which the click report then reads.
 */
package com.lanmera.friends.view;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanmera.app.GlideHelper;
import com.lanmera.common.util.ToastUtils;
import com.lanmera.friends.model.Friend;
import com.lanmera.friends.model.FriendListResponse;
import com.lanmera.friends.viewmodel.FriendsViewModel;
import com.lanmera.friends.viewmodel.Resource;
import com.lanmera.im.listener2.ContactService;
import com.lanmera.im.presence.OnlineStatesListener;
import com.lanmera.router.core.Router;
import com.lanmera.message.chat.view.ChatActivity;
import com.lanmera.migo.R;
import com.lanmera.setting.listener.BlacklistManager;
import com.lanmera.statistic.StatisticReporter;
import com.lanmera.statistic.event.PageViewReport;
import com.lanmera.statistic.event.ReachReport;
import com.lanmera.ui.activity.invite.view.ObservedRecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Registered as observer of the friend list, as a ContactService listener and as a blacklist
 * listener; the last two are registered in onActivityCreated and removed in onDestroy.
 */
public class PlayWithFriendsFragment extends Fragment implements Observer<Resource<FriendListResponse>>, OnlineStatesListener,
        BlacklistManager.BlacklistListener {

    @BindView(R.id.rv_friends)
    ObservedRecyclerView mRvFriends;

    @BindView(R.id.tv_empty)
    TextView mTvEmpty;

    @BindView(R.id.tv_extend_friends)
    TextView mTvExtendFriends;

    private Unbinder unbinder;

    private FriendsViewModel viewModel;
    private PlayWithFriendsAdapter adapter;

    /**
     * Full friend list from the last load; the adapter's data holds either all of it or its first
     * eight entries.
     */
    private List<Friend> friends = new ArrayList<>();
    /**
     * Starts true and is cleared once the whole list has been shown, either by the extend button
     * or by a load of eight or fewer friends; after that, every refresh shows the full list.
     */
    private boolean showingPartial = true;

    // account id -> "1" online / "0" offline
    private Map<String, String> onlineStates = new HashMap<>();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getActivity() != null) {
            // Taking the ViewModel from the activity means the same instance is shared with
            // anything else in that activity that asks for it.
            viewModel = ViewModelProviders.of(getActivity()).get(FriendsViewModel.class);
            // The fragment is the lifecycle owner, so onChanged only runs while the fragment is
            // started.
            viewModel.getFriendList().observe(this, this);

            viewModel.loadFriends();
        }

        ContactService.getInstance().setIntervalMinutes(1);
        ContactService.getInstance().addListener(this);
        BlacklistManager.getInstance().registerListener(this);

        // ContactService is initialised only when it reports not ready, so creating the fragment
        // again does not init it a second time.
        if (!ContactService.getInstance().isReady()) {
            ContactService.getInstance().init();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.play_with_friends_layout, container, false);
        // The Unbinder is kept so onDestroyView can null the bound views.
        unbinder = ButterKnife.bind(this, view);

        // Must run after binding, because initViews uses mRvFriends and mTvExtendFriends.
        initViews();
        return view;
    }

    private void initViews() {
        adapter = new PlayWithFriendsAdapter(this);
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

                // Reads the fragment's adapter field, because the callback parameter shadows it;
                // position indexes the rows currently shown.
                Friend friend = PlayWithFriendsFragment.this.adapter.getData().get(position);
                // The account id is a string parsed as a long, so a non-numeric id throws
                // NumberFormatException here.
                Router.open(ChatActivity.buildChatUrl(Long.valueOf(friend.getAccountId())));
                trackItemClick(friend.getAccountId());
            }
        });
        mRvFriends.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        mRvFriends.setAdapter(adapter);
        // tv_empty is used while the adapter has no rows.
        mRvFriends.setEmptyView(mTvEmpty);

        mRvFriends.setNestedScrollingEnabled(false);

        mTvExtendFriends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: with 12 friends and 8 rows shown, subList(8, 12) appends the last 4 and
                // the button is hidden.
                showingPartial = false;
                if (adapter.getData().size() < friends.size()) {
                    adapter.addData(friends.subList(adapter.getData().size(), friends.size()));

                    mTvExtendFriends.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        // Unbinding before super nulls the three bound fields; a second unbind would throw.
        unbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reports has_friend as "1" only if a list has already been loaded, so a resume before the
        // first load reports "0".
        trackEntry(!friends.isEmpty());
    }

    /**
     * A null resource or ERROR shows a toast; SUCCESS renders; any other status is ignored.
     */
    @Override
    public void onChanged(Resource<FriendListResponse> resource) {
        if (resource == null || resource.status == Resource.Status.ERROR) {
            showNetError();
            return;
        }

        if (resource.status == Resource.Status.SUCCESS) {
            showFriends(resource.data.friends);
        }
    }

    public void showFriends(List<Friend> data) {
        // Copies the incoming list into friends, so the sublists added later come from the stored
        // list.
        friends.clear();
        friends.addAll(data);

        // Clears the adapter's backing list directly; addData then adds the rows and notifies the
        // adapter.
        adapter.getData().clear();
        // Example: 10 friends while partial shows the first 8 plus the extend button; 8 or fewer
        // shows all and clears the flag.
        if (showingPartial && friends.size() > 8) {
            adapter.addData(friends.subList(0, 8));
            mTvExtendFriends.setVisibility(View.VISIBLE);
        } else {
            showingPartial = false;
            adapter.addData(friends);
            mTvExtendFriends.setVisibility(View.GONE);
        }
    }

    public void showNetError() {
        ToastUtils.show(getContext(), R.string.net_error_text);
    }

    /**
     * The map is ignored; notifying the adapter rebinds every row, and each bind queries its own
     * online state again.
     */
    @Override
    public void onStatesLoaded(Map<String, Boolean> onlineStates) {
        adapter.notifyDataSetChanged();
    }

    /**
     * Removes only the first friend whose account id matches, then redraws.
     */
    @Override
    public void onBlackChanged(String blackUserId) {
        // An empty or null id changes nothing.
        if (TextUtils.isEmpty(blackUserId)) {
            return;
        }
        boolean needRefresh = false;
        for (Iterator<Friend> iter = friends.iterator(); iter.hasNext(); ) {
            Friend friend = iter.next();
            if (friend.getAccountId().equals(blackUserId)) {
                iter.remove();
                needRefresh = true;
                break;
            }

        }
        if (needRefresh) {
            // Passes a copy, because showFriends clears friends before adding from its argument;
            // passing friends itself would leave it empty.
            showFriends(new ArrayList<>(friends));
        }
    }

    /**
     * The tag records which account the icon currently belongs to, since the callback can arrive
     * after a recycled row has been rebound to another friend.
     */
    private void bindOnlineState(final ImageView imageView, final String onlineUid) {
        imageView.setTag(onlineUid);
        ContactService.getInstance().queryOnlineState(onlineUid, new ContactService.ActivityStateListener(getActivity()) {
            @Override
            public void handleStateChange(String userId, boolean online) {
                // 保存当前的状态
                onlineStates.put(userId,online?"1":"0");

                if (imageView.getTag().equals(userId)) {
                    if (online) {
                        imageView.setImageResource(R.drawable.online_state);
                    } else {
                        imageView.setImageResource(R.drawable.unonline_state);
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the two listeners registered in onActivityCreated.
        ContactService.getInstance().removeListener(this);
        BlacklistManager.getInstance().unregisterListener(this);
    }

    private void trackEntry(boolean hasData) {
        Map<String, String> params = new HashMap<>();
        params.put("has_friend", hasData ? "1" : "0");

        StatisticReporter.report(new PageViewReport("好友约战二级入口", params));
    }

    private void trackItemClick(String otherId) {
        Map<String, String> params = new HashMap<>();
        params.put("other_id", otherId);
        // is_online is null when no state has been recorded yet for this friend.
        params.put("is_online", onlineStates.get(otherId));

        ReachReport.Builder builder = new ReachReport.Builder();
        builder.withEventType("CLICK")
                .withPageId("")
                .withPageName("好友约战二级入口play按钮")
                .withElementType("btn")
                .withExtra1("好友约战二级入口")
                .withExtra2("好友信息")
                .withTitle("")
                .withExtras(params);
        StatisticReporter.report(builder.build());
    }

    /**
     * Keeps the fragment only through a WeakReference, so the adapter does not keep it reachable.
     */
    private static class PlayWithFriendsAdapter extends BaseQuickAdapter<Friend, BaseViewHolder> {

        private WeakReference<PlayWithFriendsFragment> fragmentRef;

        public PlayWithFriendsAdapter(PlayWithFriendsFragment fragment) {
            super(R.layout.play_with_friends_item);
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected void convert(BaseViewHolder helper, Friend item) {
            bindItem(helper, item);
        }

        /**
         * Registering tv_play as a child click makes the fragment's OnItemChildClickListener fire
         * for that button.
         */
        protected void bindItem(BaseViewHolder helper, Friend item) {
            helper.setText(R.id.tv_name, item.getNickname())
                    .addOnClickListener(R.id.tv_play);

            ImageView imageView = helper.getView(R.id.iv_unOnline_state);
            // try to bind online states
            if (fragmentRef != null && fragmentRef.get() != null && fragmentRef.get().isVisible()) {
                fragmentRef.get().bindOnlineState(imageView,
                        item.getAccountId());
            }

            ImageView iv_avatar = helper.getView(R.id.iv_avatar);
            // The avatar is cropped to a circle, with the default avatar shown until the image
            // loads.
            GlideHelper.with(iv_avatar)
                    .load(item.getAvatar())
                    .circleCrop()
                    .placeholder(R.drawable.default_avatar)
                    .into(iv_avatar);
        }
    }
}
