/*
 * Drives the home screen's game list and its header. The header has a friend-invite strip and a
 * grand-prix strip of avatars, and the screen switches between loading, failure and content
 * states. A red dot and a shake animation mark new messages on the message button, and the button
 * clicks send statistics. reportExposure looks at the rows on screen while the list is idle and
 * schedules animations after random delays: the top row pages the avatar strips, and the other
 * rows swap their state layout. pendingTasks records every scheduled task until it runs, so
 * cancelPending can take the unrun ones back off the main-thread handler.
 */
package com.lanmera.home.presenter;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.common.collect.Lists;
import com.lanmera.app.GlideHelper;
import com.lanmera.app.RobotAvatarManager;
import com.lanmera.championship.util.PrizeDialogManager;
import com.lanmera.common.resource.ResourceCompat;
import com.lanmera.common.util.DensityUtils;
import com.lanmera.common.util.SharedPrefs;
import com.lanmera.common.view.CircleLoadingView;
import com.lanmera.common.view.XgameRecyclerView;
import com.lanmera.home.model.ListItem;
import com.lanmera.home.model.MainDataModel;
import com.lanmera.home.ui.adapter.AvatarAdapter;
import com.lanmera.home.ui.adapter.HomeAdapter;
import com.lanmera.home.ui.view.HomeStateLinearLayout;
import com.lanmera.router.core.Router;
import com.lanmera.migo.R;
import com.lanmera.statistic.StatParams;
import com.lanmera.statistic.StatisticReporter;
import com.lanmera.statistic.event.ReachReport;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

public class HomeView {
    private Context context;
    private Resources resources;

    private View headerView;
    private HomeAdapter homeAdapter;
    private AvatarAdapter friendsAdapter;
    private AvatarAdapter grandPrixAdapter;

    private View emptyView;

    private ImageView avatarView;
    private View redDot;
    private RelativeLayout messageButton;
    private XgameRecyclerView homeRecycler;
    private ViewStub failViewStub;
    private CircleLoadingView loadingView;

    private LinearLayout friendsButton;
    private RecyclerView friendsRecycler;

    private LinearLayout grandPrixButton;
    private RecyclerView grandPrixRecycler;
    private TextView grandNameText;

    /**
     * The message button and the failure view call this presenter, so it must be set before either
     * can be tapped.
     */
    private HomePresenter listener;

    /**
     * Set only by bindFriends and never cleared, so once avatars have arrived later empty binds
     * still report friends.
     */
    private boolean hasFriends;

    /**
     * Bound to the main looper, so scheduled tasks run on the UI thread whichever thread calls
     * schedule.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private List<Runnable> pendingTasks;
    private Random random;

    public HomeView(Context context, View rootView) {
        this.context = context;
        resources = context.getResources();

        avatarView = (ImageView) rootView.findViewById(R.id.iv_avatar);
        redDot = rootView.findViewById(R.id.v_red_dot);
        messageButton = (RelativeLayout) rootView.findViewById(R.id.rl_msg);
        homeRecycler = (XgameRecyclerView) rootView.findViewById(R.id.home_recycler_view);
        failViewStub = (ViewStub) rootView.findViewById(R.id.vs_fail_layout);
        loadingView = (CircleLoadingView) rootView.findViewById(R.id.loading_view);

        initLoadingView();

        initHeader();

        // 站内信
        messageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Router.openUrl("xgame://migo.com/messages");
                // The presenter is asked to refresh after the messages screen is opened.
                listener.notifyRefresh();
                reportClick("主页消息列表按钮", null, "xgame://migo.com/messages", "右上角", null);
            }
        });

        // Each task passed to schedule is kept here until it runs, so cancelPending can remove it
        // from the handler. schedule also runs on HomeActivity's refresh thread.
        pendingTasks = new CopyOnWriteArrayList<>();
        random = new Random();
    }

    private void initLoadingView() {
        loadingView.setBackgroundColor(ResourceCompat.getColor(R.color.color_white));
        loadingView.setLogoImage(R.drawable.icon_circle_logo)
                .setCircleImage(R.drawable.icon_loading_blue)
                .setLoadingText(resources.getText(R.string.loading).toString());
    }

    private void initHeader() {
        //游戏列表头部
        headerView = LayoutInflater.from(context).inflate(R.layout.view_game_header, null, false);

        friendsButton = (LinearLayout) headerView.findViewById(R.id.ll_friend);
        grandPrixButton = (LinearLayout) headerView.findViewById(R.id.ll_big_grand);

        grandNameText = (TextView) headerView.findViewById(R.id.grand_name_tv);

        friendsRecycler = (RecyclerView) headerView.findViewById(R.id.rv_friends);
        grandPrixRecycler = (RecyclerView) headerView.findViewById(R.id.rv_grand_prix);

        friendsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Router.openUrl("xgame://migo.com/invite#friends");
                reportClick("主页好友约战按钮", "1", "xgame://migo.com/invite#friends", "游戏列表左上",
                        new StatParams().put("has_friend", hasFriends ? "1" : "0").getParams());
            }
        });

        homeAdapter = new HomeAdapter(context);
        homeRecycler.setAdapter(homeAdapter);
        homeRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        // item间的距离
        homeRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Puts a 13.33dp gap below every row of the game list.
                outRect.bottom = DensityUtils.dpToPx(context, 13.33f);
            }
        });

        homeRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Row animations are enabled while the list is dragging or settling and disabled
                // once it is idle.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    homeAdapter.setAnimateEnabled(false);
                } else {
                    homeAdapter.setAnimateEnabled(true);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        initRecyclers();
    }

    private void initRecyclers() {
        // Both avatar strips use the same square item size of 21.6dp, converted to pixels once
        // here.
        friendsAdapter = new AvatarAdapter(context, new int[]{R.drawable.icon_phone, R.drawable.icon_facebook_home, R.drawable.icon_line}, 4);
        int dim = DensityUtils.dpToPx(context, 21.6f);
        friendsAdapter.setItemSize(dim, dim);

        // item间的距离
        friendsRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Adds a 5dp gap to the right of each friend avatar.
                outRect.right = DensityUtils.dpToPx(context, 5f);
            }
        });
        friendsRecycler.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        friendsRecycler.setAdapter(friendsAdapter);

        grandPrixAdapter = new AvatarAdapter(context, 4);
        grandPrixAdapter.setItemSize(dim, dim);

        grandPrixRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.right = DensityUtils.dpToPx(context, 5f);
            }
        });
        grandPrixRecycler.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        grandPrixRecycler.setAdapter(grandPrixAdapter);
    }

    public void setListener(HomePresenter listener) {
        this.listener = listener;
    }

    public void loadAvatar(String url) {
        GlideHelper.getXgameManager(context).load(url).placeholder(R.drawable.default_avatar)
                .into(avatarView);
    }

    public void showRedDot() {
        redDot.setVisibility(View.VISIBLE);
        shakeMessageButton();
    }

    public void hideRedDot() {
        redDot.setVisibility(View.GONE);
    }

    private void shakeMessageButton() {
        // The nine values make eight linear segments of 75ms each over 600ms. The button bounces
        // up by 20, 15, 10 and then 5 pixels, returning to 0 each time; the negation moves it up,
        // since positive translationY points down.
        ValueAnimator animator = ValueAnimator.ofInt(0, 20, 0, 15, 0, 10, 0, 5, 0);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(600);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animatedValue = (int) animation.getAnimatedValue();
                messageButton.setTranslationY(-1 * animatedValue);
            }
        });
        animator.start();
    }

    /**
     * Friends are bound first, so the header is attached to the adapter even when grandPrix is
     * null.
     */
    public void bindData(String[] avatars, MainDataModel.GrandPrix grandPrix) {
        bindFriends(avatars);
        bindGrandPrix(grandPrix);
    }

    private void bindGrandPrix(final MainDataModel.GrandPrix grandPrix) {
        if (grandPrix != null) {
            String[] rankAvatars = grandPrix.rankAvatars;
            // With no rank avatars, four robot avatar URLs are used instead. The check after this
            // also skips the strip if that fallback returns nothing.
            if (rankAvatars == null || rankAvatars.length == 0) {
                rankAvatars = RobotAvatarManager.getInstance().getAvatarUrls(4);
            }
            if (rankAvatars != null && rankAvatars.length > 0) {
                grandPrixAdapter.setAvatarUrls(Arrays.asList(rankAvatars));
            }

            homeAdapter.setGrandPrix(grandPrix);
            grandNameText.setText(grandPrix.name);
            grandPrixButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Router.openUrl(grandPrix.targetUrl);
                    reportClick(grandPrix.name, "2", grandPrix.targetUrl, "游戏列表右上",
                            new StatParams().put("remark", grandPrix.introduceComment)
                                    .put("activity", (grandPrix.introduceType + "")).getParams());
                    // Stores the click time in milliseconds under "grand_prix_pref_key".
                    SharedPrefs.putLong(context, "grand_prix_pref_key", System.currentTimeMillis());
                }
            });
        }
    }

    private void bindFriends(String[] avatars) {
        // A null or empty array leaves the friend strip and hasFriends as they were.
        if (avatars != null && avatars.length > 0) {
            friendsAdapter.setAvatarUrls(Arrays.asList(avatars));
            hasFriends = true;
        }
        homeAdapter.setHasFriend(hasFriends);
        homeAdapter.setHeaderView(headerView);
    }

    public void setHomeItems(List<ListItem> items) {
        homeAdapter.setItems(items);
        PrizeDialogManager.show(context);
    }

    public void showContent() {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
        homeRecycler.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
    }

    /**
     * A ViewStub can be inflated only once, so the failure view is created on the first failure
     * and then reused. Tapping it asks the presenter to reload the home data.
     */
    public void showFailure() {
        if (emptyView == null) {
            emptyView = failViewStub.inflate();
            emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.refreshHome();
                }
            });
        }
        emptyView.setVisibility(View.VISIBLE);
        homeRecycler.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
    }

    public void showLoading() {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
        homeRecycler.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
    }

    public void onResume() {

    }

    /**
     * Returns null while the list is scrolling, and also when last is not greater than first. That
     * happens with a single visible row or with none, where both positions are -1. For example, if
     * rows 0 to 3 are visible, four entries are returned.
     */
    private List<PositionedView> getVisibleItems() {
        List<PositionedView> items = null;

        if (homeRecycler.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) homeRecycler.getLayoutManager();

            int first = layoutManager.findFirstVisibleItemPosition();
            int last = layoutManager.findLastVisibleItemPosition();

            if (last > first) {
                items = Lists.newArrayList();

                for (int i = first; i <= last; i++) {
                    items.add(new PositionedView(i, layoutManager.findViewByPosition(i)));
                }
            }
        }

        return items;
    }

    public void reportExposure() {
        List<PositionedView> items = getVisibleItems();

        if (items != null) {
            for (PositionedView pv : items) {
                // Row 0 is treated as the header row, which holds the avatar strips; every other
                // row gets a state swap.
                if (pv.position == 0) {
                    animateAvatars();
                } else {
                    scheduleStateAnimation(pv.view);
                }
            }
        }
    }

    private void animateAvatars() {
        schedule(new Runnable() {
            @Override
            public void run() {
                friendsAdapter.nextPage();
            }
        });

        schedule(new Runnable() {
            @Override
            public void run() {
                grandPrixAdapter.nextPage();
            }
        });
    }

    private void scheduleStateAnimation(View itemView) {
        // Rows without an R.id.ll_home_state view are skipped.
        final HomeStateLinearLayout stateLayout = (HomeStateLinearLayout) itemView.findViewById(R.id.ll_home_state);

        if (stateLayout != null) {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    stateLayout.animateSwap();
                }
            };
            // The mode toggles right away; the swap animation runs later through schedule.
            stateLayout.toggleMode();
            schedule(task);
        }
    }

    // Runs the task after a random delay of 2 to 5 seconds
    private void schedule(final Runnable r) {
        Runnable wrapped = new Runnable() {
            @Override
            public void run() {
                // Here this is the wrapper, so the task removes itself before running and
                // pendingTasks holds only tasks that have not run.
                pendingTasks.remove(this);
                r.run();
            }
        };
        // The task is recorded before it is posted, so a cancelPending call right after schedule
        // can still find it.
        pendingTasks.add(wrapped);
        // nextInt(3000) gives 0 to 2999, so the delay is between 2000 and 4999 ms.
        handler.postDelayed(wrapped, random.nextInt(3000) + 2000);
    }

    /**
     * Removes every pending scheduled task from the handler. Tasks that already ran are unaffected.
     */
    public void cancelPending() {
        if (pendingTasks != null && pendingTasks.size() != 0) {
            // A CopyOnWriteArrayList is iterated over a snapshot, so a task removing itself on the
            // main thread during this loop does not throw.
            for (Runnable r : pendingTasks) {
                handler.removeCallbacks(r);
            }
            pendingTasks.clear();
        }
    }

    /**
     * Pairs an adapter position with the row view found for it.
     */
    private static class PositionedView {
        int position;
        View view;

        private PositionedView(int position, View view) {
            this.position = position;
            this.view = view;
        }
    }

    /**
     * Sends the click at once under the "主页" extra1. controlType goes to extra2 and the URL to the
     * title, and no event type is set.
     */
    private void reportClick(String controlName, String controlID, String controlURL,
                            String controlType, Map<String, String> params) {
        StatisticReporter.report(new ReachReport.Builder()
                .withPageName(controlName)
                .withPageId(controlID)
                .withExtra1("主页")
                .withTitle(controlURL)
                .withExtra2(controlType)
                .withExtras(params)
                .build());
    }
}
