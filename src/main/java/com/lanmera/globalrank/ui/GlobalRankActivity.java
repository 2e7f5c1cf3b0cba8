/*
 * Shows a two-tab ranking screen for one solo game, a global tab and a friends tab, each backed by
 * a RankFragment in a ViewPager. onCreate reads the game detail from the launching intent and
 * passes it to both fragments as arguments. It then gives each fragment its presenter and sends
 * tab, share-click and share-success events to StatisticReporter. The share button asks the game
 * service for share info; ShareInfoCallback then opens the ShareManager dialog, whose
 * ShareCallback reports each channel the user picks. Calls must run in the order onCreate sets,
 * because initViews needs both the bound views and gameDetail.
 */
package com.lanmera.globalrank.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.common.collect.Maps;
import com.lanmera.base.ServiceLocator;
import com.lanmera.base.XgameImageView;
import com.lanmera.championship.share.ShareChannel;
import com.lanmera.championship.share.ShareContent;
import com.lanmera.championship.share.ShareManager;
import com.lanmera.common.api.ApiCallback;
import com.lanmera.common.util.StatusBarUtil;
import com.lanmera.common.util.ToastUtils;
import com.lanmera.game.model.SoloBattleGameDetail;
import com.lanmera.game.model.SoloBattleShareInfo;
import com.lanmera.globalrank.FriendsRankPresenter;
import com.lanmera.globalrank.GlobalRankPresenter;
import com.lanmera.router.core.Router;
import com.lanmera.router.core.route.RouteBuilder;
import com.lanmera.migo.R;
import com.lanmera.statistic.StatListener;
import com.lanmera.statistic.StatisticReporter;
import com.lanmera.statistic.event.PageViewReport;
import com.lanmera.statistic.event.ReachReport;
import com.lanmera.ui.activity.BaseActivity;
import com.lanmera.util.BirthdayUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class GlobalRankActivity extends BaseActivity {



    /**
     * Both fragments are created with the activity, but initViews may swap them for instances the
     * fragment manager restored.
     */
    private GlobalRankFragment globalFragment = new GlobalRankFragment();
    private SoloRankFragment friendsFragment = new SoloRankFragment();

    /**
     * The array index is the tab position: 0 is the global tab, 1 is the friends tab. getItem and
     * getCount read this array, so swapping entries in initViews changes what the pager shows.
     */
    private RankFragment[] fragments = {globalFragment, friendsFragment};


    /**
     * Pages come straight from the fragments array, so the tab count always matches its length,
     * which is two.
     */
    private PagerAdapter pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
        @Override
        public Fragment getItem(int position) {
            return fragments[position];
        }

        @Override
        public int getCount() {
            return fragments.length;
        }
    };


    /**
     * Does nothing when gameDetail is null. Otherwise the detail goes into the route under
     * "gameDetail", the same key initData reads from the intent.
     */
    public static void start(Activity context, SoloBattleGameDetail gameDetail) {
        if (gameDetail != null) {
            RouteBuilder builder = new RouteBuilder("xgame://migo.com/rank/single");
            builder.withParam("gameDetail", gameDetail);
            Router.navigate(builder);
        }
    }

    @BindView(R.id.img_back)
    XgameImageView mBackImageView;

    @BindView(R.id.img_share)
    XgameImageView mShareImageView;

    @BindView(R.id.layout_tab)
    TabLayout mRankTabLayout;

    @BindView(R.id.view_pager_rank)
    ViewPager mRankViewPager;

    @BindView(R.id.status_view)
    View statusView;

    /**
     * Back closes the screen. Share starts an async request for share info and opens no dialog
     * until ShareInfoCallback receives it.
     */
    @OnClick({R.id.img_back, R.id.img_share})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.img_share:

                // gameDetail may be null when the intent carried no detail, and then the share tap
                // is ignored.
                if (gameDetail != null) {
                    // The game id is parsed as a long and the task id turned into a string. The
                    // result goes to ShareInfoCallback, which holds this activity only weakly.
                    ServiceLocator.getGameService().getSoloBattleShareInfo(Long.parseLong(gameDetail.getGameId()), BirthdayUtils.intToString(gameDetail.getTaskId()), "daily")
                            .enqueue(new ShareInfoCallback(this));
                }

                break;
        }
    }

    private SoloBattleGameDetail gameDetail;
    private Unbinder unbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views must be bound before initViews touches them, and initData must run before
        // initViews, because the fragment arguments are built from gameDetail.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_global_rank);
        unbinder = ButterKnife.bind(this);
        initData();
        initViews();
        setupStatusBar();
        setMiuiStatusBarDarkMode(false);

        // Page 0 is shown first, and adding the listener does not report it as selected, so the
        // first tab view is reported here.
        trackTabSelected(0);
    }

    private void initData() {
        gameDetail = getIntent().getParcelableExtra("gameDetail");
    }

    private void initViews() {
        // Both fragments share one Bundle. RankFragment reads "gameDetail" from it in onCreateView
        // when there is no saved state.
        Bundle bundle = new Bundle();
        bundle.putParcelable("gameDetail", gameDetail);
        globalFragment.setArguments(bundle);
        friendsFragment.setArguments(bundle);
        mRankViewPager.setAdapter(pagerAdapter);
        // setupWithViewPager creates one tab per adapter page, so tabs 0 and 1 exist when the
        // custom views are set below.
        mRankTabLayout.setupWithViewPager(mRankViewPager);

        TextView global = new TextView(this);
        global.setText(getString(R.string.global));
        global.setTextSize(15);
        global.setTextColor(getResources().getColor(R.color.color_white));

        TextView friends = new TextView(this);
        friends.setText(getString(R.string.friends));
        friends.setTextSize(15);
        friends.setTextColor(getResources().getColor(R.color.color_white));

        mRankTabLayout.getTabAt(0).setCustomView(global);
        mRankTabLayout.getTabAt(1).setCustomView(friends);
        // Fragments restored by the pager adapter replace the new instances so they get the
        // presenters. RankFragment only binds a presenter that is non-null when it registers.
        for (int i = 0; i < fragments.length; i++) {
            Fragment restored = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager_rank + ":" + i);
            if (restored instanceof RankFragment) {
                fragments[i] = (RankFragment) restored;
            }
        }
        // Presenters are set only after the restored fragments are swapped in, so the instances
        // the pager really shows get them.
        fragments[0].setPresenter(new GlobalRankPresenter());
        fragments[1].setPresenter(new FriendsRankPresenter());

        // Each image view gets its own setter, which puts the game id into that view's click
        // reports.
        mBackImageView.setClickItemBuilder(new StatisticParamsSetter(gameDetail));
        mShareImageView.setClickItemBuilder(new StatisticParamsSetter(gameDetail));

        // Only onPageSelected is used: each switch of tab reports the new position through
        // trackTabSelected.
        mRankViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                trackTabSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    @Override
    protected void onDestroy() {
        unbinder.unbind();
        super.onDestroy();
    }

    /**
     * The page id is the tab position as a string, such as "1" for friends. The extras come from
     * buildRankParams.
     */
    private void trackTabSelected(int position) {
        ReachReport.Builder builder = new ReachReport.Builder();
        builder.withEventType("CLICK").withPageId(position + "")
                .withPageName("单人赛游戏榜单排名范围按钮").withElementType("btn").withTitle("")
                .withExtra1("单人赛游戏榜单页").withExtra2("选项卡").withExtras(buildRankParams(gameDetail, position));
        StatisticReporter.reportClick(new ReachReport(builder));
    }

    private void setupStatusBar() {
        // Resize mode lets the window shrink when the soft keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // On API 19 and above the status bar turns translucent and content is drawn beneath it.
        // statusView is then sized to the status bar height so it fills that strip.
        if (android.os.Build.VERSION.SDK_INT >= 19) {
            setTransparentStatusBar(true);
            statusView.getLayoutParams().height = StatusBarUtil.getStatusBarHeight(this);

            // Only devices whose manufacturer string differs from the one checked get a tint
            // behind the status bar. Those devices get their dark-mode setting from
            // setMiuiStatusBarDarkMode instead.
            if (!Build.MANUFACTURER.equals("Xiaomi")) {
                // ARGB color with alpha 0x40, which is 64 of 255 (about 25% opacity) over black.
                int color = Color.parseColor("#40000000");
                statusView.setBackgroundColor(color);
            }
        }
    }

    private void setMiuiStatusBarDarkMode(boolean darkmode) {
        // Runs only above API 19 and only on the same manufacturer that setupStatusBar skips for
        // the tint.
        if (Build.VERSION.SDK_INT > 19 && Build.MANUFACTURER.equals("Xiaomi")) {
            StatusBarUtil.setMiuiDarkMode(this, darkmode);
        }
    }

    @TargetApi(19)
    private void setTransparentStatusBar(boolean on) {
        // 修改Activity的状态栏
        Window win = getWindow();
        // The window flags are edited on a copy of the attributes, so setAttributes at the end is
        // what applies the change.
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        // true sets the translucent-status bit and false clears it; no other flag bit changes.
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * An empty map is returned when game is null. "range" is set only for positions 0 and 1, so
     * any other position sends only game_id and rank.
     */
    private Map<String, String> buildRankParams(SoloBattleGameDetail game, int position) {
        Map<String, String> params = Maps.newHashMap();
        if (game != null) {
            params.put("game_id", game.getGameId());
            if (position == 0) {
                params.put("range", getString(R.string.global));
            } else if (position == 1) {
                params.put("range", getString(R.string.friends));
            }
            params.put("rank", BirthdayUtils.intToString(game.getCurrentRank()));
        }
        return params;
    }

    /**
     * Reports the share dialog as a page view in state "READY". Its extras are empty when
     * gameDetail is null.
     */
    private void trackShareDialogShow(SoloBattleGameDetail gameDetail) {
        PageViewReport pageViewReport = new PageViewReport();
        Map<String, String> params1 = Maps.newHashMap();
        if (gameDetail != null) {
            params1.put("game_id", gameDetail.getGameId());
            params1.put("battle_type", BirthdayUtils.intToString(gameDetail.getClientBattleType()));
        }
        pageViewReport.setUrl("游戏结果分享弹窗");
        pageViewReport.setState("READY");
        pageViewReport.setExtras(params1);
        StatisticReporter.reportPageView(pageViewReport);
    }

    /**
     * Each channel maps to a page id and page name, and any channel not listed falls into
     * "others". The shared url becomes the report title.
     */
    private void shareTo(ShareChannel channel, String url, SoloBattleGameDetail gameInfo) {

        String pageId = null;
        String pageName = null;

        switch (channel) {
            case FACEBOOK:
                pageId = "facebook";
                pageName = "游戏结果分享弹窗facebook按钮";
                break;
            case WHATSAPP:
                pageId = "whatsapp";
                pageName = "游戏结果分享弹窗whatsapp按钮";
                break;
            case SMS:
                pageId = "msg";
                pageName = "游戏结果分享弹窗msg按钮";
                break;
            default:
                pageId = "others";
                pageName = "游戏结果分享弹窗其他按钮";
                break;
        }

        Map<String, String> params1 = Maps.newHashMap();
        if (gameInfo != null) {
            params1.put("game_id", gameInfo.getGameId());
            params1.put("battle_type", BirthdayUtils.intToString(gameInfo.getClientBattleType()));
        }

        ReachReport.Builder builder = new ReachReport.Builder();
        builder.withEventType("CLICK").withPageId(pageId)
                .withPageName(pageName).withElementType("btn").withTitle(url).withExtra1("游戏结果分享弹窗")
                .withExtra2("游戏结果分享弹窗").withExtras(params1);
        StatisticReporter.reportClick(new ReachReport(builder));
    }

    /**
     * The remark uses the same channel ids as shareTo, and "type" is always "1".
     */
    private void trackShareSuccess(ShareChannel channel) {
        String remark = null;
        switch (channel) {
            case FACEBOOK:
                remark = "facebook";
                break;
            case WHATSAPP:
                remark = "whatsapp";
                break;
            case SMS:
                remark = "msg";
                break;
            default:
                remark = "others";
                break;
        }
        Map<String, String> params1 = new HashMap<>(1);
        params1.put("remark", remark);
        params1.put("type", "1");

        StatisticReporter.reportEvent("ShareOutside", "游戏结果分享弹窗"
                , "分享事件", "分享成功", params1, null);
    }

    /**
     * Listener given to ShareManager for one dialog, holding the share info that was fetched.
     * Closing and failure are ignored; start and success are reported.
     */
    private class ShareCallback implements ShareManager.ShareListener {

        SoloBattleShareInfo shareInfo;

        public ShareCallback(SoloBattleShareInfo shareInfo) {
            this.shareInfo = shareInfo;
        }

        @Override
        public void onClose() {

        }

        @Override
        public void onShareStart(ShareChannel channel) {
            // Reads the activity's current gameDetail, not one stored in the callback.
            shareTo(channel, shareInfo.getUrl(), gameDetail);
        }

        @Override
        public void onShareSuccess(ShareChannel channel) {
            trackShareSuccess(channel);
        }

        @Override
        public void onShareFailure(ShareChannel channel) {

        }
    }

    /**
     * Turns the share-info response into either the share dialog or an error toast.
     */
    private class ShareInfoCallback extends ApiCallback {

        /**
         * Held weakly so that a slow request does not keep a closed screen alive through this
         * reference.
         */
        WeakReference<BaseActivity> activityRef;

        public ShareInfoCallback(BaseActivity activity) {
            super(activity);
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onSuccess(Object data) {
            handleShareInfo((SoloBattleShareInfo) data);
        }

        @Override
        public void onFailure(Object data) {
            showNetError((SoloBattleShareInfo) data);
        }

        public void handleShareInfo(SoloBattleShareInfo data) {
            // The dialog is shown only while the activity is alive and not finishing, since a late
            // reply must not attach a dialog to a dead window.
            if (activityRef.get() != null && !activityRef.get().isDestroyed()
                    && !activityRef.get().isFinishing()) {

                if (data != null) {


                    // The dialog is anchored to the activity's decor view, and its content comes
                    // from the url, title and summary of the reply.
                    ShareManager.getInstance().setContent(new ShareContent(data.getUrl(), data.getTitle(), data.getSummary()))
                            .setListener(new ShareCallback(data))
                            .show(getActivity(), getWindow().getDecorView());

                    trackShareDialogShow(gameDetail);

                } else {
                    // A success reply with no body is treated like a network failure.
                    showNetError(data);
                }
            }
        }


        public void showNetError(SoloBattleShareInfo data) {
            ToastUtils.show(GlobalRankActivity.this.getBaseContext(), GlobalRankActivity.this.getString(R.string.net_error_text));
        }

    }

    /**
     * Results from share targets return through this activity, so they are passed on to
     * ShareManager.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ShareManager.getInstance().onActivityResult(
                requestCode, resultCode, data);
    }


    /**
     * Click-report hook for the top bar image views, which adds the game id to each report.
     */
    public class StatisticParamsSetter implements StatListener {
        public SoloBattleGameDetail gameDetail;

        public StatisticParamsSetter(SoloBattleGameDetail gameDetail) {
            this.gameDetail = gameDetail;
        }

        @Override
        public void onStatusChanged(final ReachReport report, final int reachType) {
            Map<String, String> params = new HashMap<>(1);
            params.put("game_id", gameDetail.getGameId());
            // Replaces any extras the report already had with a map that holds only game_id.
            report.extras = params;
        }
    }

}
