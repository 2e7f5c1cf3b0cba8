/*
 * Shows the result of one championship round: it reads the round, game detail, score, scene, room
 * and elapsed time from the launching intent, shows the score, and asks the result presenter to
 * upload it. The answer comes back through onGameResult, which fills a horizontal rank list, may
 * open a personal-best or out-of-chances dialog, and posts the player's score and rank on the
 * EventBus. Shares go through ShareManager and ask the guide presenter for an extra ticket. The
 * play-again button asks the same presenter whether a new game may start. Ticket answers update a
 * local count and flag, are broadcast as ItemState events, and feed the statistics that each click
 * reports.
 */
package com.lanmera.championship.result;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanmera.base.mvp.base.BaseActivity;
import com.lanmera.base.mvp.base.LoadDataView;
import com.lanmera.championship.guide.BuyTicketResult;
import com.lanmera.championship.guide.CheckStartGameResult;
import com.lanmera.championship.guide.GameGuideContract;
import com.lanmera.championship.guide.GameGuideInfo;
import com.lanmera.championship.guide.GameGuidePresenter;
import com.lanmera.championship.guide.IntPair;
import com.lanmera.championship.guide.ItemState;
import com.lanmera.championship.rank.ChampionshipRanksActivity;
import com.lanmera.championship.share.ShareChannel;
import com.lanmera.championship.share.ShareContent;
import com.lanmera.championship.share.ShareManager;
import com.lanmera.championship.stat.StatParams;
import com.lanmera.championship.stat.StatParamsMapper;
import com.lanmera.common.util.StatusBarUtil;
import com.lanmera.common.util.ToastUtils;
import com.lanmera.game.battle.BattleUtils;
import com.lanmera.game.model.SoloBattleGameDetail;
import com.lanmera.router.core.Router;
import com.lanmera.router.core.route.RouteBuilder;
import com.lanmera.migo.R;
import com.lanmera.statistic.StatisticReporter;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * 结果页.
 */
public class GameResultActivity extends BaseActivity implements GameResultContract.ResultView, GameGuideContract.View2 {

    /**
     * Route that launch() navigates to; the EXTRA_ keys below are the parameter names launch()
     * adds and handleIntent reads back.
     */
    private static final String REAL_URL = "xgame://migo.com/game/result";
    private static final String EXTRA_ROUND_ID = "round_id";
    private static final String EXTRA_GAME_INFO = "game_info";
    private static final String EXTRA_GAME_SCORE = "game_SCORE";
    private static final String EXTRA_GAME_SCENE = "game_scene";
    private static final String EXTRA_GAME_ROOMID = "game_roomid";
    private static final String EXTRA_COST_TIME = "cost_time";
    /**
     * Filled by handleIntent; when an extra is absent roundId is -1, score 0, gameScene 1 and
     * costTime -1, while gameDetail and roomId are null.
     */
    private int roundId;
    private SoloBattleGameDetail gameDetail;
    private int score;
    private int gameScene;
    private String roomId;
    private long costTime;
    private TextView scoreText;
    private RecyclerView rankRecycler;
    private ResultRankAdapter rankAdapter;
    private ViewGroup shareLayout;
    private TextView playAgainText;

    /**
     * Last response given to onGameResult; null until the upload answers, which the share methods
     * check before using it.
     */
    private GameResult gameResult;
    private GameResultContract.ResultPresenter resultPresenter = new GameResultPresenter();
    private GameGuideContract.Presenter guidePresenter = new GameGuidePresenter();

    /**
     * These are local copies of the ticket state. They are seeded from ChampionshipInfo, raised by
     * a bought ticket, lowered by each successful start result, and reported as the
     * remaining-challenge stat.
     */
    private int ticketCount = 0;
    /**
     * Starts true, but shareWithChannel checks gameResult first, so the flag only matters once a
     * result has arrived.
     */
    private boolean ableToGetTicket = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.championship_activity_result);
        StatusBarUtil.setStatusBar(this);
        // Relies on gameDetail and the other intent fields already having been set by
        // handleIntent.
        StatisticReporter.reportEvent("奖品赛结果页", "READY", StatParamsMapper.toMap(new StatParams().setBattleType(gameDetail.getClientBattleType())
                .setGameId(gameDetail.getGameId()).setBsId(roundId).setScore(score).setRoomId(roomId).setSource(gameScene)));
        // setupNavigation looks up the views, so it must come before bindClickListeners, which
        // sets a listener on playAgainText.
        setupNavigation();
        bindClickListeners();
        // The answer arrives later through onGameResult; the first argument is always 0, here and
        // on retry.
        resultPresenter.uploadScore(0, score, costTime, roundId, Integer.valueOf(gameDetail.getGameId()));
    }


    @Override
    public boolean isToolbarEnabled() {
        return false;
    }

    @Override
    protected void registerPresenters(PresenterBinder rb) {
        // The activity implements both view contracts, so answers from either presenter arrive on
        // its own callbacks.
        rb.bind(resultPresenter, this).bind(guidePresenter, this);
    }

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        roundId = intent.getIntExtra(EXTRA_ROUND_ID, -1);
        gameDetail = intent.getParcelableExtra(EXTRA_GAME_INFO);
        score = intent.getIntExtra(EXTRA_GAME_SCORE, 0);
        gameScene = intent.getIntExtra(EXTRA_GAME_SCENE, 1);
        roomId = intent.getStringExtra(EXTRA_GAME_ROOMID);
        costTime = intent.getLongExtra(EXTRA_COST_TIME, -1);
    }

    @Override
    public void setupNavigation() {
        super.setupNavigation();
        scoreText = (TextView) findViewById(R.id.tv_myScore);
        rankRecycler = (RecyclerView) findViewById(R.id.rc_rank);
        shareLayout = (ViewGroup) findViewById(R.id.layout_share);
        playAgainText = (TextView) findViewById(R.id.tv_playAgain);

        // The score comes straight from the intent, so it shows before the upload answers.
        scoreText.setText(String.valueOf(score));
    }

    private void bindClickListeners() {
        // The activity itself handles every button; onClick routes the taps by view id.
        playAgainText.setOnClickListener(this);
        findViewById(R.id.bt_backHome).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.all_ranking).setOnClickListener(this);
        findViewById(R.id.iv_fb).setOnClickListener(this);
        findViewById(R.id.iv_whatApp).setOnClickListener(this);
        findViewById(R.id.iv_phone).setOnClickListener(this);
        findViewById(R.id.iv_other).setOnClickListener(this);
    }


    @Override
    public LoadDataView setupToolbar() {
        super.setupToolbar();
        return (LoadDataView) findViewById(R.id.load);
    }

    @Override
    public View.OnClickListener onUploadFailed() {
        super.onUploadFailed();
        // The retry listener sends the same score, time, round and game id again unchanged.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultPresenter.uploadScore(0, score, costTime, roundId, Integer.valueOf(gameDetail.getGameId()));
            }
        };
    }

    private void handleStartGameResult(CheckStartGameResult result) {
        // On success the game reopens with the same detail, round and scene, and finish() closes
        // this page so it is not left behind the new game.
        if (result != null && result.success()) {
            BattleUtils.openSoloGameDetail(this, gameDetail, 10, roundId, gameScene);
            finish();
        } else {
            // A null result or an empty message gives "", which showToast drops, so no toast
            // appears.
            String errMsg = result != null && !TextUtils.isEmpty(result.getMsg()) ? result.getMsg() : "";
            showToast(errMsg);
        }
    }

    private void handleBuyTicketResult(BuyTicketResult result) {
        if (result == null || !result.success()) {
            // showBuyTicketError has an empty body here, so a failed purchase shows nothing on
            // this page.
            String errMsg = result != null && !TextUtils.isEmpty(result.getMsg()) ? result.getMsg() : "";
            showBuyTicketError(errMsg);
        }
    }

    /**
     * 展示排行列表和结果弹窗.
     */
    private void showGameResult(GameResult gameResult) {
        // Reads the field, not the parameter; onGameResult assigns the field first, so both refer
        // to the same object.
        if (this.gameResult.getChampionshipinfo() != null) {
            ticketCount = this.gameResult.getChampionshipinfo().getCurrentTicket();
            ableToGetTicket = this.gameResult.getChampionshipinfo().isAbleToGetTicket();
        }
        if (rankAdapter == null) {
            // The layout manager refuses horizontal scrolling, so the horizontal list shows only
            // the items that fit and cannot be swiped.
            LinearLayoutManager layoutManager = new LinearLayoutManager(this) {
                @Override
                public boolean canScrollHorizontally() {
                    return false;
                }
            };
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            rankRecycler.setLayoutManager(layoutManager);
            // The adapter is created once; later results only swap its data through setGameResult.
            rankAdapter = new ResultRankAdapter(gameResult, this);
            rankRecycler.setAdapter(rankAdapter);
            rankRecycler.setHorizontalScrollBarEnabled(false);
        } else {
            rankAdapter.setGameResult(gameResult);
        }

        showResultDialogs();
    }

    private void showResultDialogs() {
        if (gameResult.getChampionshipinfo() != null) {
            // The personal-best dialog wins: when tickets can still be earned and the score is a
            // best, only that dialog shows, even if the out-of-chances conditions also hold.
            if (gameResult.getChampionshipinfo().isAbleToGetTicket() && gameResult.isBestScore()) {
                StatisticReporter.reportEvent("奖品赛通用弹窗", "READY", StatParamsMapper.toMap(new StatParams().setRemark("个人新高")
                        .setBsId(roundId)));
                // This dialog shows the server's current-user score, while the out-of-chances
                // dialog shows the local score from the intent.
                new ResultDialog.Builder(this).setTitle(getString(R.string.championship_result_share_friend))
                        .setScore(gameResult.getCurrentUser().getGameScore())
                        .setIcon(R.drawable.championship_ic_result_highest)
                        .setListener(new ResultDialog.OnShareClickListener() {
                            @Override
                            public void onShareClick() {
                                trackShareDialogClick("个人新高");
                                showShareDialog();
                            }
                        })
                        .setLayout(R.layout.championship_dialog_highest)
                        .show();

            } else if (gameResult.getChampionshipinfo().getCurrentTicket() == 0 && gameResult.getChampionshipinfo()
                    .isAbleToGetTicket() && gameResult.getChampionshipinfo().isFirstTimeNoTicket()) {
                // Reached only when currentTicket is 0, tickets can still be earned and it is the
                // first time without one; e.g. currentTicket 1 with no best score shows no dialog.
                StatisticReporter.reportEvent("奖品赛通用弹窗", "READY", StatParamsMapper.toMap(new StatParams().setRemark("机会用尽")
                        .setBsId(roundId)));
                new ResultDialog.Builder(this).setTitle(getString(R.string.championship_result_count_empty))
                        .setScore(score)
                        .setIcon(R.drawable.championship_ic_result_friend)
                        .setListener(new ResultDialog.OnShareClickListener() {
                            @Override
                            public void onShareClick() {
                                trackShareDialogClick("机会用尽");
                                showShareDialog();
                            }
                        })
                        .setLayout(R.layout.championship_dialog_nocount)
                        .show();
            }
        }
    }

    /**
     * Shares on channels other than WhatsApp ask for the extra ticket as soon as sharing starts;
     * WhatsApp shares ask only once onShareSuccess reports success.
     */
    private ShareManager.ShareListener shareListener = new ShareManager.ShareListener() {
        @Override
        public void onShareStart(ShareChannel shareChannel) {
            StatisticReporter.reportEvent("奖品赛toast", "READY", StatParamsMapper.toMap(new StatParams().setRank("分享成功")));
            if (shareChannel != ShareChannel.WHATSAPP) {
                guidePresenter.buyTicket2(roundId);
            }
        }

        @Override
        public void onShareSuccess(ShareChannel shareChannel) {
            if (shareChannel == ShareChannel.WHATSAPP) {
                guidePresenter.buyTicket2(roundId);
            }
            trackShareSuccess(shareChannel);
        }

        @Override
        public void onShareFailure(ShareChannel shareChannel) {

        }

        @Override
        public void onClose() {
            // Makes the share buttons visible again after showShareDialog hid them.
            shareLayout.setVisibility(View.VISIBLE);
        }
    };

    private void showShareDialog() {
        if (gameResult == null || gameResult.getShareinfo() == null) {
            return;
        }
        // INVISIBLE keeps the layout's space while the share panel is open; shareListener.onClose
        // makes it visible again.
        shareLayout.setVisibility(View.INVISIBLE);
        ShareManager.getInstance()
                .setContent(new ShareContent(gameResult.getShareinfo().getUrl(), gameResult.getShareinfo().getTitle(),
                        gameResult.getShareinfo().getContent()))
                .setListener(shareListener)
                .show(GameResultActivity.this, shareLayout);

    }

    private void shareWithChannel(ShareChannel channel) {
        if (gameResult == null || gameResult.getChampionshipinfo() == null || gameResult.getShareinfo() == null) {
            return;
        }
        // Uses the local flag, which showBuyTicketResult may have changed since the result
        // arrived, not the value inside gameResult.
        if (ableToGetTicket == true) {
            ShareManager.getInstance()
                    .setContent(new ShareContent(gameResult.getShareinfo().getUrl(), gameResult.getShareinfo().getTitle(),
                            gameResult.getShareinfo().getContent()))
                    .setListener(shareListener)
                    .setActivity(GameResultActivity.this)
                    .share(channel);

        } else {
            // With the flag false no share starts; a stat and a toast report the refusal.
            StatisticReporter.reportEvent("奖品赛toast", "READY", StatParamsMapper.toMap(new StatParams()
                    .setRank("分享次数已满")));
            showToastRes(R.string.championship_result_dont_share);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result goes on to ShareManager, whatever its request code.
        ShareManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void showBuyTicketResult(BuyTicketResult result) {
        handleBuyTicketResult(result);
        // Only a successful purchase refreshes the flag and adds one to the local count; e.g. a
        // count of 0 becomes 1, and the next click stat reports 1 remaining challenge.
        if (result != null && result.success()) {
            ableToGetTicket = result.isAbleToGetTicket();
            ticketCount++;
            StatisticReporter.reportCustomEvent(null, "运营活动页面", "运营事件", "大奖赛", StatParamsMapper.toMap(new StatParams()
                    .setRemark("获得额外的机会")), null);
        }
        // Posted for any non-null result, failed or not, so subscribers get the server's flag and
        // count either way.
        postTicketEvent(result);
    }

    private void postTicketEvent(BuyTicketResult result) {
        if (result != null) {
            ItemState itemState = new ItemState();
            itemState.setEnabled(result.isAbleToGetTicket());
            // The event carries the server's count, not ticketCount, so the two can differ.
            itemState.setCount(result.getCurrentCount());
            EventBus.getDefault().post(itemState);
        }
    }

    @Override
    public void showBuyTicketError(String msg) {
    }

    @Override
    public void showGameInfo(GameGuideInfo guideInfo) {
    }

    @Override
    public void showLoadError() {
    }

    @Override
    public void showCheckStartGameResult(CheckStartGameResult result) {
        // Enables the button again that onClick disabled, whatever the outcome.
        playAgainText.setEnabled(true);
        // The local count drops by one only when the start succeeded.
        if (result != null && result.success()) {
            ticketCount--;
        }
        handleStartGameResult(result);
        // A CheckStartGameResult can be passed here because it is a BuyTicketResult, so a start
        // answer also broadcasts its count and flag.
        postTicketEvent(result);
    }

    @Override
    public void onGameResult(GameResult gameResult) {
        // Stored before showGameResult because that method and the dialogs read the field, not the
        // argument.
        this.gameResult = gameResult;
        showGameResult(gameResult);

        if (gameResult.getCurrentUser() != null) {
            // The pair holds the current user's score first and rank second.
            IntPair pair = new IntPair(gameResult.getCurrentUser().getGameScore(), gameResult.getCurrentUser().getRank());
            EventBus.getDefault().post(pair);
        }
    }

    @Override
    public void showCheckStartGameError(String errorMsg) {
        playAgainText.setEnabled(true);
        // The errorMsg passed in is not shown; a fixed string resource is shown in its place.
        ToastUtils.showRes(GameResultActivity.this, R.string.match_wrong_game);
    }

    @Override
    public void showMessage(String msg) {
        showToast(msg);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void showToast(String msg) {
        // Null and empty messages are dropped, so the error paths that fall back to "" show no
        // toast.
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.showText(this, msg);
        }
    }


    public void showToastRes(int msgId) {
        ToastUtils.showRes(this, msgId);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            // bt_backHome goes back without a click stat; iv_back reports one first.
            case R.id.bt_backHome:
                onBackPressed();
                break;
            case R.id.iv_back:
                trackClick(null, "奖品赛结果页返回按钮");
                onBackPressed();
                break;
            case R.id.iv_fb:
                trackClick("facebook", "奖品赛结果页facebook分享按钮");
                shareWithChannel(ShareChannel.FACEBOOK);
                break;
            case R.id.iv_other:
                trackClick("other", "奖品赛结果页其他分享按钮");
                shareWithChannel(ShareChannel.OTHERS);
                break;
            case R.id.iv_whatApp:
                trackClick("whatsapp", "奖品赛结果页whatsapp分享按钮");
                shareWithChannel(ShareChannel.WHATSAPP);
                break;
            case R.id.iv_phone:
                trackClick("msg", "游戏结果分享弹窗msg按钮");
                shareWithChannel(ShareChannel.SMS);
                break;
            case R.id.tv_playAgain:
                trackClick(null, "奖品赛结果页再来一局按钮");
                playAgainText.setEnabled(false); //防止重复点击
                // The button stays disabled until showCheckStartGameResult or
                // showCheckStartGameError enables it again.
                guidePresenter.checkCanStartGame2(roundId);
                break;
            case R.id.all_ranking:
                // Opens the full ranking for this round with the score from the intent and the
                // game id converted by Integer.valueOf.
                ChampionshipRanksActivity.start(GameResultActivity.this, roundId, score, Integer.valueOf(gameDetail.getGameId()));
                trackClick(null, "奖品赛结果页排行榜按钮");
                break;
            default:
                break;
        }
    }

    /**
     * 启动该页面.
     */
    public static void launch(Context context, int roundId, SoloBattleGameDetail gameDetail, int score, String roomId, int
            gameScene, long costTime) {
        // A null context does nothing; otherwise each value goes under the same key that
        // handleIntent reads back.
        if (context != null) {
            RouteBuilder rb = new RouteBuilder(REAL_URL);
            rb.withParam(EXTRA_ROUND_ID, roundId);
            rb.withParam(EXTRA_GAME_INFO, gameDetail);
            rb.withParam(EXTRA_GAME_SCORE, score);
            rb.withParam(EXTRA_GAME_ROOMID, roomId);
            rb.withParam(EXTRA_GAME_SCENE, gameScene);
            rb.withParam(EXTRA_COST_TIME, costTime);
            Router.navigate(rb);
        }
    }

    public void trackClick(String modlName, String elementName) {
        // Passes an empty remark, so plain button clicks carry no remark in their stats.
        StatisticReporter.reportClick("CLICK", modlName, elementName, "btn", "跳转链接", "奖品赛结果页", "奖品赛结果页", buildStatisticParams(""));
    }

    public void trackShareDialogClick(String remark) {
        StatisticReporter.reportClick("CLICK", null, "奖品赛通用弹窗立刻Share按钮", "btn",
                "跳转链接", "奖品赛通用弹窗", "奖品赛结果页", buildStatisticParams(remark));
    }

    private void trackShareSuccess(ShareChannel shareplatform) {
        // Any channel other than Facebook, WhatsApp or SMS, e.g. OTHERS, keeps the default remark
        // "others".
        String remark = "others";
        switch (shareplatform) {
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
                break;
        }
        // The capacity of 1 is only a starting size; the map grows to hold both entries.
        Map<String, String> details = new HashMap<>(1);
        details.put("remark", remark);
        details.put("type", "1");
        StatisticReporter.reportCustomEvent("ShareOutside", "奖品赛结果页", "分享事件", "分享成功", details, null);
    }


    public Map<String, String> buildStatisticParams(String remark) {
        // The remaining challenge is the local ticketCount when the call is made, so it includes
        // purchases and starts made on this page.
        return StatParamsMapper.toMap(new StatParams().setGameId(gameDetail.getGameId())
                .setScore(score).setSource(gameScene).setBsId(roundId)
                .setBattleType(gameDetail.getClientBattleType())
                .setRoomId(roomId)
                .setRemainChallenge(String.valueOf(ticketCount)).setRemark(remark));
    }
}
