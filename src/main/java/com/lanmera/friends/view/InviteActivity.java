/*
 * Hosts the invite screen in one of three modes chosen by a string extra: a friends mode, a search
 * mode, or a plain invite mode for any other value. onCreate first reads the mode into two flags,
 * then registers observers and builds the views, because both of those steps branch on the flags.
 * An InviteFragment is always added and shares the activity-scoped InviteViewModel, whose loading
 * state drives this activity's loading indicator. Friends mode also adds PlayWithFriendsFragment
 * and enables pull-to-refresh backed by FriendsViewModel. Every activity result is passed on to
 * ShareManager.
 */
package com.lanmera.friends.view;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import com.lanmera.account.AccountManager;
import com.lanmera.championship.share.ShareManager;
import com.lanmera.common.util.NetworkUtils;
import com.lanmera.common.util.ToastUtils;
import com.lanmera.friends.model.FriendListResponse;
import com.lanmera.friends.viewmodel.FriendsViewModel;
import com.lanmera.friends.viewmodel.InviteViewModel;
import com.lanmera.friends.viewmodel.Resource;
import com.lanmera.invite.model.InviteInfo;
import com.lanmera.migo.R;
import com.lanmera.router.core.Router;
import com.lanmera.statistic.StatisticReporter;
import com.lanmera.statistic.event.PageViewReport;
import com.lanmera.statistic.event.ReachReport;
import com.lanmera.ui.activity.ToolbarActivity;


public class InviteActivity extends ToolbarActivity {

    /**
     * Intent extra key whose value selects the mode; the same value is handed to InviteFragment
     * unchanged.
     */
    private static final String FRAGMENT_TYPE = "uri_param_fragment";

    /**
     * 邀请好友类型参数值 ：添加好友页，好友约战
     */
    private static final String FRAGMENT_TYPE_SEARCH = "search";
    private static final String FRAGMENT_TYPE_FRIENDS = "friends";

    /**
     * Created only in friends mode and null otherwise, which onRefreshRequested checks before
     * using it.
     */
    private FriendsViewModel friendsViewModel;

    private SwipeRefreshLayout swipeRefresh;

    private String  fragmentType;      // 邀请好友类型参数值 ：添加好友页，好友约战，邀请好友二级页
    /**
     * The friends value sets both flags, so fromFriends implies fromSearch and any check must test
     * fromFriends first.
     */
    private boolean fromSearch = false;
    private boolean fromFriends = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_invite);
        setupToolbar();
        // Order matters: setupToolbar has to run before this call and setupNavigation, since both
        // read fromFriends and fromSearch.
        onUploadFailed();
        setupNavigation();
    }

    @Override
    protected PageViewReport getStatisticPage() {
        // Friends mode reports no page view; for example type "search" gives fromSearch true and
        // fromFriends false, so the add-friends page name is used, and any other type falls
        // through to the second-level invite page name.
        return fromFriends ? null :
                fromSearch ? new PageViewReport("添加好友页") : new PageViewReport("邀请好友二级页");
    }

    private void onUploadFailed() {
        ViewModelProviders.of(this).get(InviteViewModel.class)
                .getInviteInfo()
                .observe(this, new Observer<Resource<InviteInfo>>() {
                    @Override
                    public void onChanged(Resource<InviteInfo> resource) {
                        // Only a LOADING resource shows the indicator; null, SUCCESS and ERROR all
                        // hide it.
                        if (resource != null && resource.status == Resource.Status.LOADING) {
                            showLoading2();
                        } else {
                            hideLoading2();
                        }
                    }
                });

        // In the other modes no friend list is observed and friendsViewModel stays null.
        if (fromFriends) {
            friendsViewModel = ViewModelProviders.of(this).get(FriendsViewModel.class);
            friendsViewModel.getFriendList()
                    .observe(this, new Observer<Resource<FriendListResponse>>() {
                        @Override
                        public void onChanged(Resource<FriendListResponse> userResource) {
                            // Any finished result, success or error, ends the pull-to-refresh
                            // spinner; null and LOADING leave it running.
                            if (userResource == null || userResource.status == Resource.Status.LOADING) {
                                return;
                            }

                            stopRefreshing();
                        }
                    });
        }
    }

    private void setupToolbar() {
        // The extra is expected to be present, since equals is called on it directly.
        String fragmentType = getIntent().getStringExtra(FRAGMENT_TYPE);
        this.fragmentType = fragmentType;
        // For example "friends" sets both flags, "search" sets only fromSearch, and any other
        // value leaves both false for the plain invite mode.
        if (fragmentType.equals(FRAGMENT_TYPE_FRIENDS)) {
            fromSearch = true;
            fromFriends = true;
        } else if (fragmentType.equals(FRAGMENT_TYPE_SEARCH)) {
            fromSearch = true;
        }
    }

    private void setupNavigation() {
        setTitle();

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        // Friends and search modes both show the search bar.
        if (fromSearch) {
            setupSearchBar();
        }

        if (fromFriends) {
            // Fragments restored by the fragment manager after recreation are kept, so the null
            // check stops a second copy being added.
            if (getSupportFragmentManager().findFragmentById(R.id.friends_content) == null) {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.friends_content, new PlayWithFriendsFragment())
                        .commit();
            }
            // Pull-to-refresh is only enabled in friends mode, where the listener sends requests
            // to onRefreshRequested.
            swipeRefresh.setEnabled(true);
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    onRefreshRequested();
                }
            });
        } else {
            swipeRefresh.setEnabled(false);
        }

        // The invite fragment is added in every mode and receives the raw type so it can label its
        // reports.
        if (getSupportFragmentManager().findFragmentById(R.id.invite_content) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.invite_content, InviteFragment.newInstance(fragmentType))
                    .commit();
        }
    }

    private void setupSearchBar() {
        View contentView = findViewById(R.id.search_content);
        contentView.setVisibility(View.VISIBLE);
        View searchEditor = contentView.findViewById(R.id.tv_search_editor);
        searchEditor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportSearchClick();
                Router.open("xgame://migo.com/search");
            }
        });

        TextView tipsView = (TextView) contentView.findViewById(R.id.tv_tips);
        // The tip string is formatted with the current user's id.
        tipsView.setText(getResources().getString(R.string.invite_tips, AccountManager.getInstance().getUserId()));
    }

    private void setTitle() {
        // fromFriends is tested first because friends mode also sets fromSearch.
        if (this.fromFriends) {
            setTitleRes(R.string.play_with_friends_title);
        } else if (this.fromSearch) {
            setTitleRes(R.string.invite_title);
        } else {
            setTitleRes(R.string.invite_friend);
        }
    }


    private void onRefreshRequested() {
        if (NetworkUtils.isConnected(this)) {
            // When loadFriends returns false the spinner is stopped here instead of waiting for
            // the friend list observer; a true return leaves stopping to that observer.
            if (friendsViewModel != null && !friendsViewModel.loadFriends()) {
                stopRefreshing();
            }
        } else {
            // Offline, the spinner is stopped at once and a no-network toast is shown.
            stopRefreshing();

            ToastUtils.show(this, R.string.chat_hint_no_network, false);
        }
    }

    private void stopRefreshing() {
        swipeRefresh.setRefreshing(false);
    }

    private void reportSearchClick() {
        ReachReport.Builder builder = new ReachReport.Builder();
        // Reports a click on the search box, with page id, title and extras left empty or null.
        builder.withEventType("CLICK")
                .withPageId("")
                .withPageName("添加好友页搜索框")
                .withElementType("text")
                .withExtra1("添加好友页")
                .withExtra2("顶部")
                .withTitle("")
                .withExtras(null);

        StatisticReporter.reportReach(builder.build());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to ShareManager, which InviteFragment uses to launch shares from
        // this activity.
        ShareManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
