/*
 * Shows the result of a solo battle round and lets the player replay, share the score or open the
 * full ranking. onCreate reads the score, cost time, scene and game detail from the launching
 * Intent or from a saved Bundle, then binds the views. loadDetailData sends a signed request, and
 * its reply fills the previous, current and next rank rows. Three flags handle a replay tapped
 * while that request is still out: the replay is held, then resumed from onResultLoaded or
 * onResultFailed. Sharing first fetches share info, then opens ShareManager's dialog and reports
 * statistics at each step.
 */
package com.lanmera.ui.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanmera.app.GlideHelper;
import com.lanmera.app.XgameApplication;
import com.lanmera.base.ServiceLocator;
import com.lanmera.base.XgameButton;
import com.lanmera.base.XgameTextView;
import com.lanmera.championship.share.ShareChannel;
import com.lanmera.championship.share.ShareContent;
import com.lanmera.championship.share.ShareManager;
import com.lanmera.common.api.ApiCallback;
import com.lanmera.common.util.AppVersionUtil;
import com.lanmera.common.util.DeviceUtil;
import com.lanmera.common.util.Logger;
import com.lanmera.common.util.NetworkUtils;
import com.lanmera.common.util.StatusBarUtil;
import com.lanmera.common.util.ToastUtils;
import com.lanmera.game.battle.BattleUtils;
import com.lanmera.game.model.SoloBattleGameDetail;
import com.lanmera.game.model.SoloBattleResult;
import com.lanmera.game.model.SoloBattleShareInfo;
import com.lanmera.globalrank.entity.RankInfo;
import com.lanmera.globalrank.ui.GlobalRankActivity;
import com.lanmera.migo.R;
import com.lanmera.monitor.NetFlowMonitor;
import com.lanmera.statistic.StatListener;
import com.lanmera.statistic.StatisticReporter;
import com.lanmera.statistic.event.PageViewReport;
import com.lanmera.statistic.event.ReachReport;
import com.lanmera.util.BirthdayUtils;
import com.lanmera.util.sign.SignUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class SingleBattleResultActivity extends BaseActivity implements StatListener {
    /**
     * Intent extra keys, read on a fresh start. The saved-state keys further down have different
     * names, except SCENE, which both paths use.
     */
    private static final String RESULT = "RESULT";
    private static final String COST_TIME = "COST_TIME";
    private static final String SCORE = "SCORE";
    private static final String GAME_COST_TIME = "GAME_COST_TIME";
    private static final String EXTRAS_GAME_DETAIL = "gameDetail";
    private static final String GAME_RESULT = "GAME_RESULT";
    private static final String SCENE = "scene";
    /**
     * Scene used when neither the Intent nor the saved Bundle supplies one. It is passed on to the
     * replay launch.
     */
    private static final int NO_SOLO_GAME = 2;
    /**
     * Bundle key for the parcelable game detail that onSaveInstanceState writes and readExtras
     * reads back.
     */
    private static final String SAVED_GAME_INFO = "saved_game_info";
    private static final String GAME_SCORE = "GAME_SCORE";

    @BindView(R.id.task_result) TextView mTaskResult;
    @BindView(R.id.task_title) TextView mTaskTitle;
    @BindView(R.id.all_ranking) XgameTextView mAllRankView;
    @BindView(R.id.play_again) XgameButton mStartGame;
    @BindView(R.id.share_score) XgameButton mShareScore;

    @BindView(R.id.rank) TextView mLastUserRank;
    @BindView(R.id.header)
    CircleImageView mLastUserHeader;
    @BindView(R.id.user_name) TextView mLastUserNickname;
    @BindView(R.id.score) TextView mLastUserScore;

    @BindView(R.id.rank1)
    TextView mCurrentUserRank;
    @BindView(R.id.header1)
    CircleImageView mCurrentUserHeader;
    @BindView(R.id.user_name1)
    TextView mCurrentUserNickname;
    @BindView(R.id.score1)
    TextView mCurrentUserScore;

    @BindView(R.id.rank2) TextView mNextUserRank;
    @BindView(R.id.header2)
    CircleImageView mNextUserHeader;
    @BindView(R.id.user_name2) TextView mNextUserNickname;
    @BindView(R.id.score2) TextView mNextUserScore;
    @BindView(R.id.rank_layout) LinearLayout mLastUserRankLayout;
    @BindView(R.id.rank1_layout) LinearLayout mCurrentUserRankLayout;
    @BindView(R.id.rank2_layout) LinearLayout mNextUserRankLayout;
    @BindView(R.id.status_view) View statusView;
    private int resultCode;
    /**
     * Sent as costTime in the result request. It is 60 when neither source supplies it.
     */
    private long costTime;
    /**
     * Clamped to at least 0 in initViews before it is shown. It is also sent in the result request
     * and put into every statistics map.
     */
    private int score;
    /**
     * Set just before the result request is enqueued and cleared again if it fails. Together with
     * resultReceived, it tells onUploadFailed whether a reply is still pending.
     */
    private boolean resultRequested = false;
    private boolean resultReceived = false;
    /**
     * Set when replay is tapped while the reply is pending, so that onResultLoaded or
     * onResultFailed can resume the replay.
     */
    private boolean playPending = false;
    private int scene;

    /**
     * Null when no extra or saved value was present. The click handling and loadDetailData check
     * for this before using it.
     */
    private SoloBattleGameDetail gameDetail;

    @OnClick(value = {
            R.id.all_ranking
            , R.id.rel_back
            , R.id.play_again
            , R.id.share_score
    })
    public void onViewClicked(View view) {
        // Every id handled here is listed in the @OnClick annotation, and the binding class routes
        // all four views to this method.
        switch (view.getId()) {
            case R.id.share_score:
                if (gameDetail != null) {
                    // Asks the server for share text for this game id and task id under the fixed
                    // type daily. ShareInfoCallback opens the dialog when the reply arrives.
                    ServiceLocator.getGameService()
                            .getSoloBattleShareInfo(Long.parseLong(gameDetail.getGameId()), BirthdayUtils.valueOf(gameDetail.getTaskId()), "daily")
                            .enqueue(new ShareInfoCallback(this));
                }
                break;
            case R.id.play_again:
                // Replay needs a network connection. Without one, only an error toast is shown and
                // the page stays open.
                if (NetworkUtils.isNetworkAvailable(this)) {
                    // onUploadFailed starts the replay, or holds it while the result request is
                    // still outstanding.
                    onUploadFailed();
                } else {
                    ToastUtils.show(this, getString(R.string.net_error_text));
                }
                break;
            case R.id.rel_back:
                onBackPressed();
                break;
            case R.id.all_ranking:
                // GlobalRankActivity.start takes the game detail, so without one the click is
                // ignored.
                if (gameDetail == null) {
                    return;
                }

                GlobalRankActivity.start(this, gameDetail);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_solo_battle_result);

        // readExtras must run before initViews, because initViews shows score and loadDetailData
        // sends score, costTime and gameDetail.
        readExtras(bundle);
        initViews();
        // Status bar setup comes after initViews, because the ButterKnife.bind call there is what
        // assigns statusView.
        initStatusBar();
        setXiaomiStatusBarMode(false);

        // Tags network-flow records with this class name and a readable page label.
        NetFlowMonitor.getInstance(getApplication()).recordPageName(SingleBattleResultActivity.class.getSimpleName(), "单人赛游戏结果页");
    }

    @Override
    public PageViewReport getStatisticPage() {
        // Builds the page-view report for this screen. Its extras carry the battle type, the game
        // id and the clamped score.
        PageViewReport page = new PageViewReport("单人赛游戏结果页");
        Map<String, String> map = new HashMap<>(1);
        map.put("battle_type", BirthdayUtils.valueOf(gameDetail.getClientBattleType()));
        map.put("game_id", gameDetail.getGameId());
        map.put("score", BirthdayUtils.valueOf(score));

        page.setExtras(map);
        return page;
    }

    private void bindClickListeners() {
        // Hands this activity to each of the three buttons. This must come after ButterKnife.bind
        // in initViews, because the button fields are null until then.
        mStartGame.setClickItemBuilder(this);
        mShareScore.setClickItemBuilder(this);
        mAllRankView.setClickItemBuilder(this);
    }

    @Override
    public boolean isTrackingEnabled() {
        return false;
    }

    @Override
    public void onStatusChanged(ReachReport report, int pageNumber) {
        // Fills a reach report's extras with the same fields as the page view, plus the current
        // rank. showResult overwrites that rank when the reply arrives, so an earlier report
        // carries whatever rank the detail arrived with.
        Map<String, String> map = new HashMap<>(1);
        map.put("battle_type", BirthdayUtils.valueOf(gameDetail.getClientBattleType()));
        map.put("game_id", gameDetail.getGameId());
        map.put("score", BirthdayUtils.valueOf(score));
        map.put("rank", BirthdayUtils.valueOf(gameDetail.getCurrentRank()));
        report.extras = map;
    }

    private void initViews() {
        ButterKnife.bind(this);
        // A missing SCORE extra defaults to -1. Clamping turns it into 0 for the display, the
        // request and the saved state. For example, -1 becomes 0 and 35 stays 35.
        if (score < 0) {
            score = 0;
        }
        mTaskResult.setText(BirthdayUtils.valueOf(score));
        // The request goes out only after score has been clamped, so the server receives the same
        // value the screen shows.
        loadDetailData();
        bindClickListeners();
    }

    /**
     * Defaults when an extra is absent are resultCode 0, costTime 60, score -1 and scene
     * NO_SOLO_GAME. A saved Bundle, when there is one, is read instead of the Intent.
     */
    private void readExtras(Bundle bundle) {
        Intent intent = getIntent();

        // If both the Bundle and the Intent are null, every field keeps its Java default: score 0,
        // scene 0 and gameDetail null.
        if (bundle == null && intent != null) {
            resultCode = intent.getIntExtra(RESULT, 0);
            costTime = intent.getLongExtra(COST_TIME, 60);

            score = intent.getIntExtra(SCORE, -1);
            scene = intent.getIntExtra(SCENE, NO_SOLO_GAME);

            gameDetail = intent.getParcelableExtra(EXTRAS_GAME_DETAIL);
        } else if (bundle != null) {
            gameDetail = bundle.getParcelable(SAVED_GAME_INFO);
            score = bundle.getInt(GAME_SCORE, -1);
            costTime = bundle.getLong(GAME_COST_TIME, 60);
            resultCode = bundle.getInt(GAME_RESULT, 0);
            scene = bundle.getInt(SCENE, NO_SOLO_GAME);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Each value is stored under its own key. This lets a recreated activity rebuild the page
        // and resend the result request without the Intent extras.
        outState.putParcelable(SAVED_GAME_INFO, gameDetail);
        outState.putInt(GAME_SCORE, score);
        outState.putLong(GAME_COST_TIME, costTime);
        outState.putInt(GAME_RESULT, resultCode);
        outState.putInt(SCENE, scene);
    }

    public void onUploadFailed() {
        // Holds the replay while a request is out with no reply yet. For example, request sent and
        // reply pending gives resultRequested true and resultReceived false, so playPending
        // becomes true and nothing opens until a callback comes back here.
        boolean navigate = true;
        if (resultRequested && !resultReceived) {
            playPending = true;
            navigate = false;
        }

        if (navigate) {
            // Type 6 opens the V3 battle screen and type 11 opens openSingleBattle, each with the
            // same third argument. Any other type opens nothing, but the page still finishes.
            if (gameDetail.getClientBattleType() == 6) {
                BattleUtils.openSingleBattleV3(this, gameDetail, 6, scene);
            } else if (gameDetail.getClientBattleType() == 11) {
                BattleUtils.openSingleBattle(this, gameDetail, 6, scene);
            }

            // Finishing removes this result page, so pressing back in the new battle does not land
            // here.
            finish();
        }
    }

    private void initStatusBar() {
        // The resize mode makes the window shrink when the soft keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // The translucent status flag needs API 19. On older versions the status view keeps the
        // size from its layout.
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatusBar(true);
            // Sizes the status view to the status bar height so content starts below the
            // translucent bar. The params object is changed in place during onCreate, before the
            // first layout.
            ViewGroup.LayoutParams layoutParams = statusView.getLayoutParams();
            layoutParams.height = StatusBarUtil.getStatusBarHeight(this);
            // Devices from the manufacturer checked here keep the default background and get
            // setXiaomiStatusBarMode instead. All other devices get a tinted strip.
            if (!Build.MANUFACTURER.equals("Xiaomi")) {
                statusView.setBackgroundColor(Color.parseColor("#40000000"));
            }
        }
    }

    private void setXiaomiStatusBarMode(boolean openBoolean) {
        // Only devices whose manufacturer string matches get the vendor call. openBoolean is
        // passed through unchanged, and onCreate passes false.
        if (Build.MANUFACTURER.equals("Xiaomi")) {
            StatusBarUtil.setXiaomiStatusBarMode(this, openBoolean);
        }
    }

    @TargetApi(19)
    private void setTranslucentStatusBar(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        // Sets or clears only the translucent-status bit and leaves other window flags alone.
        // setAttributes is what applies the changed params to the window.
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    private void onResultLoaded(SoloBattleResult result) {
        // The reply must be marked as received before resuming. That is what lets onUploadFailed
        // navigate instead of holding the replay again.
        resultReceived = true;
        if (playPending) {
            onUploadFailed();
        }

        // The rows are still filled after a resumed replay, because onUploadFailed only calls
        // finish and returns.
        showResult(result);
    }

    /**
     * A failed request ends the wait as well, so a pending replay goes ahead.
     */
    private void onResultFailed() {
        // The check in onUploadFailed passes here because resultRequested is cleared, not because
        // resultReceived is set.
        resultRequested = false;
        if (playPending) {
            onUploadFailed();
        }
    }

    private void postRankUpdate(RankInfo rankInfo) {
        // Posts the new score and rank as a RankScoreEvent on the default EventBus. Nothing is
        // posted when there is no game detail.
        if (gameDetail != null) {
            // 更新分数和排行
            org.greenrobot.eventbus.EventBus.getDefault().post(new SingleBattleDetailActivity.RankScoreEvent(rankInfo.getGameScore(), rankInfo.getRank()));
        }
    }

    private void showResult(SoloBattleResult result) {
        // A null result leaves all three rows in the state the layout gave them.
        if (result != null) {
            RankInfo lastRankInfo = result.getLastRankInfo();
            // Each row is made visible only when the server sent that entry. A rank of 0 or below
            // is shown as dashes: rank 0 shows dashes, while rank 12 shows 12.
            if (lastRankInfo != null) {
                mLastUserRankLayout.setVisibility(View.VISIBLE);
                if (lastRankInfo.getRank() <= 0) {
                    mLastUserRank.setText("－－");
                } else {
                    mLastUserRank.setText(String.valueOf(lastRankInfo.getRank()));
                }
                mLastUserNickname.setText(lastRankInfo.getNickName());
                mLastUserScore.setText(String.valueOf(lastRankInfo.getGameScore()));
                loadAvatar(mLastUserHeader, lastRankInfo.getAvatarUrl());
            }

            RankInfo currentRankInfo = result.getCurrentRankInfo();
            if (currentRankInfo != null) {
                mCurrentUserRankLayout.setVisibility(View.VISIBLE);
                if (currentRankInfo.getRank() <= 0) {
                    mCurrentUserRank.setText("－－");
                } else {
                    mCurrentUserRank.setText(String.valueOf(currentRankInfo.getRank()));
                }
                mCurrentUserNickname.setText(currentRankInfo.getNickName());
                mCurrentUserScore.setText(String.valueOf(currentRankInfo.getGameScore()));
                loadAvatar(mCurrentUserHeader, currentRankInfo.getAvatarUrl());

                // Storing the rank in gameDetail lets later reach reports, and the rank page
                // opened with this detail, see it.
                gameDetail.setCurrentRank(currentRankInfo.getRank());
                postRankUpdate(currentRankInfo);
            }

            RankInfo nextRankInfo = result.getNextRankInfo();
            if (nextRankInfo != null) {
                mNextUserRankLayout.setVisibility(View.VISIBLE);
                if (nextRankInfo.getRank() <= 0) {
                    mNextUserRank.setText("－－");
                } else {
                    mNextUserRank.setText(String.valueOf(nextRankInfo.getRank()));
                }
                mNextUserNickname.setText(nextRankInfo.getNickName());
                mNextUserScore.setText(String.valueOf(nextRankInfo.getGameScore()));
                loadAvatar(mNextUserHeader, nextRankInfo.getAvatarUrl());
            }
        }
    }

    public void loadAvatar(ImageView imageView, String uri) {
        // An empty or null URL sets the default avatar straight away. Otherwise Glide loads the
        // URL and shows the same default image as a placeholder.
        if (TextUtils.isEmpty(uri))
            imageView.setImageResource(R.drawable.default_avatar);
        else {
            GlideHelper.getXgameManager(getApplicationContext())
                    .load(uri)
                    .placeholder(R.drawable.default_avatar)
                    .into(imageView);
        }
    }

    private void loadDetailData() {
        Logger.info(SingleBattleResultActivity.class.getSimpleName(), "loadDetailData()");
        if (gameDetail != null) {
            // Long.parseLong requires the game id to be a numeric string.
            long gameId = Long.parseLong(gameDetail.getGameId());
            int taskId = gameDetail.getTaskId();
            Map<String, String> params = new HashMap<>();
            params.put("version", AppVersionUtil.getVersionName(getBaseContext()));
            params.put("score", "" + score);
            params.put("costTime", "" + costTime);
            params.put("taskId", "" + taskId);
            params.put("gameId", "" + gameId);
            params.put("appSecret", SignUtils.getAppSecret());
            params.put("imei", DeviceUtil.getDeviceId(XgameApplication.getInstance()));
            // The signature is computed with appSecret in the map, and then appSecret is removed,
            // so it is signed over but not sent. The sign entry is added after signing, so it is
            // not part of its own input.
            String sign = SignUtils.sign(params);
            params.put("sign", sign);
            params.remove("appSecret");

            // Set before the enqueue so a replay tapped during the request is held. It is cleared
            // only on failure.
            resultRequested = true;
            ServiceLocator.getGameService().getSoloBattleResult(params).enqueue(new BattleResultCallback(SingleBattleResultActivity.this));
        }
    }

    private void trackShareDialogShown() {
        // Reports the share dialog as a page in READY state. Game id and battle type are included
        // when a detail exists; otherwise the extras map is empty.
        PageViewReport pageViewReport = new PageViewReport();
        pageViewReport.setUrl("游戏结果分享弹窗");
        pageViewReport.setState("READY");
        Map<String, String> map = com.google.common.collect.Maps.newHashMap();
        if (gameDetail != null) {
            map.put("game_id", gameDetail.getGameId());
            map.put("battle_type", BirthdayUtils.valueOf(gameDetail.getClientBattleType()));
        }
        pageViewReport.setExtras(map);
        StatisticReporter.reportPage(pageViewReport);
    }

    private void trackShareClick(ShareChannel channel, String url, SoloBattleGameDetail gameDetail) {
        String pageId, pageName;

        // Maps each channel to a page id and label. Any channel not named here falls into others;
        // for example, SMS gives the page id msg.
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

        Map<String, String> map = com.google.common.collect.Maps.newHashMap();
        if (gameDetail != null) {
            map.put("game_id", gameDetail.getGameId());
            map.put("battle_type", BirthdayUtils.valueOf(gameDetail.getClientBattleType()));
        }

        // The share URL goes into the title field, and both extra fields carry the dialog's page
        // label.
        ReachReport.Builder builder = new ReachReport.Builder();
        builder.withEventType("CLICK")
                .withPageId(pageId)
                .withPageName(pageName)
                .withElementType("btn")
                .withTitle(url)
                .withExtra1("游戏结果分享弹窗")
                .withExtra2("游戏结果分享弹窗")
                .withExtras(map);
        StatisticReporter.reportReach(new ReachReport(builder));
    }

    private void trackShareSuccess(ShareChannel channel) {
        String shareChannel;
        // Uses the same channel mapping as trackShareClick. Here the result is sent as remark,
        // with type 1, in a ShareOutside event.
        switch (channel) {
            case FACEBOOK:
                shareChannel = "facebook";
                break;
            case WHATSAPP:
                shareChannel = "whatsapp";
                break;
            case SMS:
                shareChannel = "msg";
                break;
            default:
                shareChannel = "others";
                break;
        }

        Map<String, String> map = new HashMap<>(1);
        map.put("remark", shareChannel);
        map.put("type", "1");

        StatisticReporter.reportEvent("ShareOutside", "游戏结果分享弹窗", "分享事件", "分享成功", map, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every activity result to ShareManager, whatever the request code.
        ShareManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * An inner class, so it can reach the activity's window and tracking methods. The weak
     * reference is checked before the dialog is shown, so a destroyed or finishing activity gets
     * no dialog.
     */
    private class ShareInfoCallback extends ApiCallback<SoloBattleShareInfo> {
        WeakReference<BaseActivity> activityRef;

        public ShareInfoCallback(BaseActivity activity) {
            super(activity);
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onError(SoloBattleShareInfo shareInfo) {
            handleShareError(shareInfo);
        }

        @Override
        public void onSuccess(SoloBattleShareInfo shareInfo) {
            handleShareInfo(shareInfo);
        }

        void handleShareInfo(SoloBattleShareInfo shareInfo) {
            if (activityRef.get() != null && !activityRef.get().isDestroyedOrFinishing()) {
                if (shareInfo != null) {
                    ShareManager.getInstance()
                            .setContent(new ShareContent(shareInfo.getUrl(), shareInfo.getTitle(), shareInfo.getSummary()))
                            .setListener(new ShareResultListener(shareInfo))
                            .show(getActivity(), getWindow().getDecorView());
                    trackShareDialogShown();
                } else {
                    // A successful call with no body is handled like an error and shows the
                    // network toast.
                    handleShareError(shareInfo);
                }
            }
        }

        void handleShareError(SoloBattleShareInfo shareInfo) {
            // Every share-info error shows the same network error toast.
            ToastUtils.show(getBaseContext(), getString(R.string.net_error_text));
        }
    }

    /**
     * A static class, so it reaches the activity only through getActivity and not through an
     * implicit outer reference.
     */
    private static class BattleResultCallback extends ApiCallback<SoloBattleResult> {

        public BattleResultCallback(final SingleBattleResultActivity activity) {
            super(activity);

            setCheckActivity(true);
        }

        @Override
        public void onLoadFailed(SoloBattleResult result, boolean b) {
            onResultFailure(result, b);
        }

        @Override
        public void onLoaded(SoloBattleResult result, boolean b) {
            onResultSuccess(result, b);
        }

        public void onResultSuccess(SoloBattleResult result, boolean valid) {
            // When valid is false, onResultLoaded is not called, so resultReceived and playPending
            // are left unchanged.
            if (!valid) {
                return;
            }

            SingleBattleResultActivity activity = (SingleBattleResultActivity) getActivity();
            activity.onResultLoaded(result);
        }

        /**
         * Every failure ends the wait in the activity. The toast appears only when the flag is
         * true.
         */
        public void onResultFailure(SoloBattleResult data, boolean code) {
            ((SingleBattleResultActivity) getActivity()).onResultFailed();
            if (code) {
                SingleBattleResultActivity activity = (SingleBattleResultActivity) getActivity();
                ToastUtils.show(getActivity(), activity.getString(R.string.net_error_text));
            }
        }
    }

    private class ShareResultListener implements ShareManager.ShareListener {
        /**
         * Share info captured when the dialog opened. Its URL goes into each click report.
         */
        SoloBattleShareInfo shareInfo;

        public ShareResultListener(SoloBattleShareInfo info) {
            shareInfo = info;
        }

        @Override
        public void onShareStart(ShareChannel shareChannel) {
            trackShareClick(shareChannel, shareInfo.getUrl(), gameDetail);
        }

        /**
         * Share failures and closing the dialog are not reported.
         */
        @Override
        public void onShareFailure(ShareChannel shareChannel) {

        }

        @Override
        public void onShareSuccess(ShareChannel shareChannel) {
            trackShareSuccess(shareChannel);
        }

        @Override
        public void onClose() {

        }
    }
}
