/*
 * Shows a championship round's guide screen (score, rank, remaining tickets, round end time, theme
 * image and prize tiers) and drives entry into the game. On create it asks the presenter for the
 * guide data; showGameInfo then starts a background preload, stores the data in gameInfo and sends
 * statistics. The start button either opens the share sheet to earn a ticket, downloads missing
 * game resources, or asks the presenter whether the game may start, after which
 * showCheckStartGameResult opens the solo game. EventBus events and presenter callbacks update the
 * shared gameInfo and refresh the ticket count and the start button.
 */
package com.lanmera.championship.guide;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmera.app.GlideHelper;
import com.lanmera.base.GameItemCache;
import com.lanmera.base.mvp.base.BaseActivity;
import com.lanmera.base.mvp.base.LoadDataView;
import com.lanmera.championship.rank.ChampionshipRanksActivity;
import com.lanmera.championship.share.ShareChannel;
import com.lanmera.championship.share.ShareContent;
import com.lanmera.championship.share.ShareManager;
import com.lanmera.championship.stat.StatParams;
import com.lanmera.championship.stat.StatParamsMapper;
import com.lanmera.common.util.ToastUtils;
import com.lanmera.game.battle.BattleUtils;
import com.lanmera.game.model.SoloBattleGameDetail;
import com.lanmera.migo.R;
import com.lanmera.preloadcache.CacheFiles;
import com.lanmera.preloadcache.DownloadTask;
import com.lanmera.preloadcache.PreloadListener;
import com.lanmera.preloadcache.PreloadManager;
import com.lanmera.router.core.Router;
import com.lanmera.statistic.StatisticReporter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the View2 side of the contract: the presenter is bound to it in registerPresenters and
 * answers through the show methods below.
 */
public class GameGuideActivity extends BaseActivity implements GameGuideContract.View2 {


    /**
     * This one instance is bound in registerPresenters and is used by every click handler, the
     * share listener and the retry handler.
     */
    private GameGuideContract.Presenter presenter = new GameGuidePresenter();

    private TextView myScoreText;
    private TextView myRankingText;
    private View allRankingView;
    private TextView curGameTimeText;
    private TextView remindTimesText;
    private TextView startGameText;

    private ViewGroup prizeLayout;

    private ImageView themeImage;
    private ImageView backButton;
    private ImageView aboutGameButton;

    /**
     * Holds the three podium image views in rank order, filled in setupNavigation;
     * bindPrizeRewards indexes it by rankFrom - 1, so rank 1 goes to index 0.
     */
    private List<ImageView> top3Images = new ArrayList<>(3);

    /**
     * Created lazily by bindPrizeRewards and grown one inflated row at a time; rows are reused on
     * later binds and spare ones are hidden.
     */
    private List<PrizeRowHolder> prizeRows;

    /**
     * Null until showGameInfo binds data; the click handlers check for null, but the EventBus
     * handlers, ticket updates and start-check result read it without a check, so data must be
     * shown before they run.
     */
    private GameGuideInfo gameInfo;

    /**
     * Built from the guide's share info in bindGameInfo and handed to the share sheet; stays null
     * if the server sends no share info.
     */
    private ShareContent shareInfo;

    /**
     * Drives the earn-a-ticket flow: when sharing starts, a ticket request for the current round
     * goes to the presenter, whose reply arrives in showBuyTicketResult; a click statistic is sent
     * for each known channel.
     */
    private ShareManager.ShareListener shareListener = new ShareManager.ShareListener() {
        @Override
        public void onShareStart(ShareChannel channel) {
            // Runs before any share outcome is known; onShareFailure and onClose do nothing, so
            // the request stands whatever happens next.
            presenter.buyTicket2(gameInfo.getCurrentRound().getRoundId());
            if (channel == ShareChannel.FACEBOOK) {
                reportJumpClick("facebook", "奖品赛结果页facebook分享按钮");
            } else if (channel == ShareChannel.OTHERS) {
                reportJumpClick("other", "奖品赛结果页其他分享按钮");
            } else if (channel == ShareChannel.SMS) {
                reportJumpClick("msg", "游戏结果分享弹窗msg按钮");
            } else if (channel == ShareChannel.WHATSAPP) {
                reportJumpClick("whatsapp", "奖品赛结果页whatsapp分享按钮");
            }
        }

        @Override
        public void onShareSuccess(ShareChannel channel) {
            // Success only sends the share statistic, because the ticket was already requested in
            // onShareStart.
            reportShareChannel(channel);
        }

        @Override
        public void onShareFailure(ShareChannel channel) {
        }

        @Override
        public void onClose() {

        }
    };

    /**
     * Listens to the resource download that the start button triggers when the game cannot start
     * from the cache yet.
     */
    private PreloadListener preloadListener = new PreloadListener() {
        @Override
        public void onComplete(String preloadID, String extra, String downloadURL) {
            // Re-enables the button and clicks it again, so the second pass finds the resources
            // cached and goes on to the server start check.
            startGameText.setEnabled(true);
            startGameText.performClick();
        }

        @Override
        public void onError(String preloadID, String extra, String downloadURL) {
            // On error the button is only re-enabled, so the user can tap again to retry.
            startGameText.setEnabled(true);
        }

        @Override
        public void onProgress(String preloadURL, String downloadURL, int progress) {
            // Shows download progress; for example, progress 42 fills the downloading_game format
            // with 42 and a literal percent sign.
            startGameText.setText(getString(R.string.downloading_game, progress, "%"));
        }
    };

    /**
     * Maps the channel to the remark label sent with the share-success statistic; any channel
     * without its own case, such as OTHERS, is reported as others.
     */
    private void reportShareChannel(ShareChannel channel) {
        String remark;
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
        Map<String, String> extra = new HashMap<>(1);
        extra.put("remark", remark);
        extra.put("type", "1");
        StatisticReporter.report("ShareOutside", "奖品赛页面"
                , "分享事件"
                , "分享成功"
                , extra
                , null);
    }

    /**
     * Formats the round end in English in the device time zone; for example, 5 March at 14:07
     * gives "05.Mar   14:07", keeping the three spaces from the pattern.
     */
    private static String formatDate(long ms) {
        Date time = new Date(ms);
        SimpleDateFormat format = new SimpleDateFormat("dd.MMM   HH:mm", Locale.ENGLISH);
        return format.format(time);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_guide);
        setupNavigation();

        // Views are looked up first because the presenter callbacks write into them.
        presenter.loadGameGuideInfo();

        // Rank and ticket events are received from here until onDestroy unregisters.
        EventBus.getDefault().register(this);
    }

    @Override
    public boolean isToolbarEnabled() {
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveRankInfo(IntPair rankInfo) {
        if (rankInfo != null) {
            gameInfo.setScore(rankInfo.getFirst());
            gameInfo.setRank(rankInfo.getSecond());
            updateRankText();
            myScoreText.setText(gameInfo.getScore() + "");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveRankInfo(ItemState itemState) {
        if (itemState != null) {
            gameInfo.setTicketCount(itemState.getCount());
            gameInfo.setAbleToGetTicket(itemState.isEnabled());
            // refreshStartButton only changes the enabled state and background in the no_chance
            // case; unlike updateTicketState, it never re-enables the button.
            refreshStartButton();
            curGameTimeText.setText(gameInfo.getTicketCount() + "");
        }
    }

    @Override
    public View.OnClickListener onUploadFailed() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.loadGameGuideInfo();
            }
        };
    }

    @Override
    public LoadDataView setupToolbar() {
        return (LoadDataView) findViewById(R.id.load);
    }

    @Override
    protected void registerPresenters(PresenterBinder binder) {
        binder.bind(presenter, this);
    }

    @Override
    public void setupNavigation() {
        super.setupNavigation();
        myScoreText = (TextView) findViewById(R.id.my_score);
        myRankingText = (TextView) findViewById(R.id.my_ranking);
        allRankingView = findViewById(R.id.all_ranking);
        allRankingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ranks page needs a round id, so clicks before data arrives, or when there is
                // no round info, only send the statistic.
                if (gameInfo != null && gameInfo.roundInfoAvailable()) {
                    ChampionshipRanksActivity.start(GameGuideActivity.this, gameInfo.getCurrentRound().getRoundId(), gameInfo.getScore(), gameInfo.getGameItem().gameId);
                }
                reportViewAllClick();
            }
        });
        curGameTimeText = (TextView) findViewById(R.id.cur_game_time);
        remindTimesText = (TextView) findViewById(R.id.ramind_times);
        startGameText = (TextView) findViewById(R.id.start_game);

        startGameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored until the guide data has loaded.
                if (gameInfo == null) {
                    return;
                }
                if (gameInfo.gameUrlIsEmpty()) {
                    ToastUtils.show(GameGuideActivity.this, R.string.match_wrong_game);
                } else {
                    // There are three cases. With no tickets but one to earn, it opens the share
                    // sheet. With tickets left, it either downloads the game or checks with the
                    // server. With no tickets and none to earn, it only sends the statistic.
                    if (gameInfo.getTicketCount() <= 0 && gameInfo.isAbleToGetTicket()) {
                        ShareManager.getInstance()
                                .setListener(shareListener)
                                .setContent(shareInfo)
                                .show(GameGuideActivity.this, setupToolbar());
                    } else if (gameInfo.getTicketCount() > 0) {
                        // When CacheFiles.canPreload returns false, the resources are downloaded
                        // first; preloadListener clicks this button again once the download is
                        // done.
                        if (!CacheFiles.canPreload(gameInfo.getGameItem().gameUrl, gameInfo.getGameItem().preloadResource)) {
                            PreloadManager.getInstance().preload(GameGuideActivity.this, gameInfo.getGameItem().preloadResource, gameInfo.getGameItem().gameUrl, preloadListener);
                            startGameText.setText(getString(R.string.downloading_game, 0, "%"));
                            // Disabled to block repeat clicks during the download; preloadListener
                            // re-enables it.
                            startGameText.setEnabled(false);
                        } else {
                            // Stays disabled until showCheckStartGameResult or
                            // showCheckStartGameError answers; both set the button state again.
                            presenter.checkCanStartGame2(gameInfo.getCurrentRound().getRoundId());
                            startGameText.setEnabled(false);
                        }
                    }
                    // Reported on every click that has a game url, whichever branch ran, with the
                    // status from buildStatusParams.
                    reportStartClick();
                }
            }
        });

        prizeLayout = (ViewGroup) findViewById(R.id.prize_layout);
        themeImage = (ImageView) findViewById(R.id.theme);
        backButton = (ImageView) findViewById(R.id.back);
        aboutGameButton = (ImageView) findViewById(R.id.about_game);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        aboutGameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the game info link through the router only when the server sent one.
                if (gameInfo != null && !TextUtils.isEmpty(gameInfo.getGameInfoUrl())) {
                    Router.open(gameInfo.getGameInfoUrl());
                    reportGameInfoClick();
                }
            }
        });

        top3Images.add((ImageView) findViewById(R.id.top1));
        top3Images.add((ImageView) findViewById(R.id.top2));
        top3Images.add((ImageView) findViewById(R.id.top3));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The share manager is a singleton that holds this screen's listener and content, so it is
        // reset when the screen is destroyed.
        ShareManager.getInstance().reset();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Inflates one prize row without a parent, appends it to the prize layout and records its
     * holder; the row stays hidden until bindReward shows it.
     */
    private void addPrizeRow() {
        View prizeRow = LayoutInflater.from(this).inflate(R.layout.item_game_guide_prize_row, null);
        prizeLayout.addView(prizeRow);
        PrizeRowHolder prizeRowHolder = new PrizeRowHolder(prizeRow);
        prizeRows.add(prizeRowHolder);
    }

    /**
     * Stores the new ticket state and sets the button. No tickets and none to earn greys it out
     * with no_chance. No tickets but one to earn shows share_game. Otherwise it shows start_game.
     * For example, count 0 and able true give share_game, enabled.
     */
    private void updateTicketState(int ticket, boolean ableToGetTicket) {
        gameInfo.setTicketCount(ticket);
        gameInfo.setAbleToGetTicket(ableToGetTicket);
        curGameTimeText.setText(gameInfo.getTicketCount() + "");
        if (gameInfo.getTicketCount() == 0 && !gameInfo.isAbleToGetTicket()) {
            startGameText.setEnabled(false);
            startGameText.setText(R.string.no_chance);
            startGameText.setBackgroundResource(R.drawable.common_rectangle_gray_50_redius_shape);

        } else if (gameInfo.getTicketCount() == 0 && gameInfo.isAbleToGetTicket()) {
            startGameText.setText(R.string.share_game);
            startGameText.setEnabled(true);
        } else {
            startGameText.setText(R.string.start_game);
            startGameText.setEnabled(true);
        }
    }

    /**
     * Applies the same three cases as updateTicketState on first bind and on ticket events, but
     * only sets the text outside the no_chance case.
     */
    private void refreshStartButton() {
        if (gameInfo.getTicketCount() == 0 && !gameInfo.isAbleToGetTicket()) {
            startGameText.setEnabled(false);
            startGameText.setBackgroundResource(R.drawable.common_rectangle_gray_50_redius_shape);
            startGameText.setText(R.string.no_chance);

        } else if (gameInfo.getTicketCount() == 0 && gameInfo.isAbleToGetTicket()) {
            startGameText.setText(R.string.share_game);
        } else {
            startGameText.setText(R.string.start_game);
        }
    }

    private void updateRankText() {
        // A rank of 0 or below means unranked: the no-rank text is shown at the smaller dp_18
        // size, while a real rank uses dp_22.
        if (gameInfo.getRank() <= 0) {
            myRankingText.setText(R.string.cham_game_guide_no_rank);
            // getDimension returns pixels, which is why the size is set with the PX unit.
            myRankingText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.dp_18));
        } else {
            myRankingText.setText(gameInfo.getRank() + "");
            myRankingText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.dp_22));
        }
    }

    private void bindGameInfo(GameGuideInfo gameInfo) {
        // The field is stored first because refreshStartButton and updateRankText read the field,
        // not this parameter.
        this.gameInfo = gameInfo;
        refreshStartButton();
        myScoreText.setText(gameInfo.getScore() + "");
        updateRankText();
        curGameTimeText.setText(gameInfo.getTicketCount() + "");
        // Only a round with info has an end time; otherwise the end-time text is cleared.
        if (gameInfo.roundInfoAvailable()) {
            remindTimesText.setText(formatDate(gameInfo.getCurrentRound().getEndTimestamp()));
        } else {
            remindTimesText.setText("");
        }
        GlideHelper.getXgameManager(themeImage.getContext()).load(gameInfo.getBackgroundUrl()).into(themeImage);
        bindPrizeRewards(gameInfo);
        // Without share info, shareInfo keeps its earlier value, which is null on first bind.
        if (gameInfo.getShareInfo() != null) {
            shareInfo = new ShareContent(gameInfo.getShareInfo().getUrl(), gameInfo.getShareInfo().getContent(), gameInfo.getShareInfo().getTitle());
        }

        GameItemCache.getInstance().cacheGame(this.gameInfo.getGameItem());

        reportExposure();
    }

    //奖品赛页面曝光
    private void reportExposure() {
        StatisticReporter.reportExpose("EXPOSE",
                null,
                "奖品赛页面立刻开始按钮",
                "btn",
                "跳转链接",
                "奖品赛页面",
                "奖品赛页面",
                buildStatusParams());
    }

    //点击开始游戏按钮
    private void reportStartClick() {
        StatisticReporter.report("CLICK",
                null,
                "奖品赛页面立刻开始按钮",
                "btn",
                "奖品赛页面",
                "奖品赛页面",
                buildStatusParams());
    }

    //点击查看全部rank按钮
    private void reportViewAllClick() {
        StatisticReporter.report("CLICK",
                null,
                "奖品赛页面查看全部按钮",
                "btn",
                "奖品赛页面",
                "奖品赛页面",
                null);
    }

    //点击游戏结果分享弹窗按钮
    public void reportJumpClick(String passthrough, String password) {
        StatisticReporter.report("CLICK",
                passthrough,
                password,
                "btn",
                "跳转链接",
                "奖品赛页面",
                "奖品赛页面",
                null);
    }

    //点击右上角游戏介绍按钮
    private void reportGameInfoClick() {
        StatisticReporter.report("CLICK",
                null,
                "奖品赛页面游戏介绍按钮",
                "btn",
                "奖品赛页面",
                "右上角",
                null);
    }

    //奖品赛显示
    private void reportReady() {
        // Needs both the game item and the round, so nothing is sent until both are present.
        if (gameInfo != null && gameInfo.getGameItem() != null && gameInfo.getCurrentRound() != null) {
            StatisticReporter.report("奖品赛页面",
                    "READY",
                    StatParamsMapper.toMap(
                            new StatParams()
                                    .setBattleType(gameInfo.getGameItem().clientBattleType)
                                    .setGameId(gameInfo.getGameItem().gameId + "")
                                    .setBsId(gameInfo.getCurrentRound().getRoundId())
                                    .setScore(gameInfo.getScore())
                                    .setRank(gameInfo.getRank() + "")
                                    .setRemainChallenge(gameInfo.getTicketCount() + "")
                                    .setExpireTime(gameInfo.getCurrentRound().getEndTimestamp() + "")));
        }

    }

    //获得额外的机会
    private void reportBonusMatch() {
        // Adds the remark and game_id to the status map when game data is present; the event is
        // sent either way.
        Map<String, String> extra = buildStatusParams();
        if (extra != null && gameInfo != null && gameInfo.getGameItem() != null) {
            extra.put("remark", "获得额外的机会");
            extra.put("game_id", gameInfo.getGameItem().gameId + "");
        }
        StatisticReporter.report(null,
                "奖品赛页面",
                "运营事件",
                "大奖赛",
                extra,
                null);
    }

    //获取状态并封装到extra里面
    private Map<String, String> buildStatusParams() {
        // Status 1 means tickets are left, 2 means none are left but one can be earned, and 0
        // means neither; for example, count 0 with able true gives 2. The map is empty when
        // gameInfo is null.
        final Map<String, String> extra = new HashMap<>(1);
        if (gameInfo != null) {
            if (gameInfo.getTicketCount() > 0) {
                extra.put("status", "1");
            } else if (gameInfo.getTicketCount() <= 0 && gameInfo.isAbleToGetTicket()) {
                extra.put("status", "2");
            } else {
                extra.put("status", "0");
            }
        }

        return extra;
    }

    private void bindPrizeRewards(GameGuideInfo gameInfo) {
        // Counts the prize rows used so far; only tiers that cover a range of ranks take a row.
        int pos = 0;
        if (gameInfo.getRewardInfo() != null) {
            for (int i = 0; i < gameInfo.getRewardInfo().size(); i++) {
                GameGuideInfo.RewardInfo rewardInfo = gameInfo.getRewardInfo().get(i);
                if (rewardInfo != null) {
                    // A tier covering a range (rankFrom differs from rankTo) fills the next prize
                    // row, while a single-rank tier puts its first reward icon on the matching
                    // podium image.
                    if (rewardInfo.getRankFrom() != rewardInfo.getRankTo()) {
                        if (prizeRows == null) {
                            prizeRows = new ArrayList<>();
                        }
                        // Rows are reused from earlier binds; a new row is inflated only when the
                        // list runs out.
                        if (pos >= prizeRows.size()) {
                            addPrizeRow();
                        }
                        PrizeRowHolder prizeRowHolder = prizeRows.get(pos++);
                        if (prizeRowHolder != null) {
                            // Only the tier at the last index of the whole list loses its divider.
                            if (i == gameInfo.getRewardInfo().size() - 1) {
                                prizeRowHolder.hideDivider();
                            }
                            prizeRowHolder.bindReward(rewardInfo);
                        }
                    } else {
                        // Ranks 1 to 3 map to indexes 0 to 2, so rankFrom 2 loads into top2;
                        // higher ranks, and tiers with an empty reward list, are skipped.
                        if (rewardInfo.getRankFrom() - 1 < top3Images.size()
                                && rewardInfo.getReward().size() > 0) {
                            GlideHelper.with(GameGuideActivity.this)
                                    .load(rewardInfo.getReward().get(0).getIcon())
                                    .into(top3Images.get(rewardInfo.getRankFrom() - 1));
                        }
                    }
                }
            }
            if (prizeRows != null) {
                // Hides rows left over from a longer earlier list; for example, 4 rows and 2 range
                // tiers hide rows 2 and 3.
                for (int i = pos; i < prizeRows.size(); i++) {
                    PrizeRowHolder prizeRowHolder = prizeRows.get(i);
                    if (prizeRowHolder != null) {
                        prizeRowHolder.setRootVisibility(View.GONE);
                    }
                }
            }
        }
    }

    @Override
    public void showGameInfo(GameGuideInfo gameInfo) {
        // The preload starts before binding, and bindGameInfo stores the data that reportReady
        // then reads.
        preloadGame(gameInfo);
        bindGameInfo(gameInfo);
        reportReady();
    }

    private void preloadGame(GameGuideInfo gameInfo) {
        // Runs only when both the game url and the preload resource exist; the single task goes to
        // preloadAll with this activity.
        if (gameInfo != null && !gameInfo.gameUrlIsEmpty() && !gameInfo.gamePreloadIsEmpty()) {
            ArrayList<DownloadTask> downloadTasks = new ArrayList<>(1);
            DownloadTask downloadTask = new DownloadTask(gameInfo.getGameItem().preloadResource,
                    true,
                    gameInfo.getGameItem().gameUrl);
            downloadTasks.add(downloadTask);
            PreloadManager.getInstance().preloadAll(downloadTasks, this);
        }
    }

    @Override
    public void showLoadError() {

    }

    @Override
    public void showBuyTicketResult(BuyTicketResult result) {
        // Applies the ticket count from the reply, then reports the extra chance with a status
        // computed from the new count.
        updateTicketState(result.getCurrentCount(), result.isAbleToGetTicket());
        reportBonusMatch();
    }

    @Override
    public void showBuyTicketError(String msg) {

    }

    @Override
    public void showCheckStartGameResult(CheckStartGameResult result) {
        if (result != null) {
            // On success, opens the solo game for this round with the game's url, id, battle type,
            // resources and icon.
            if (result.success()) {
                SoloBattleGameDetail gameDetail = new SoloBattleGameDetail();
                gameDetail.setGameUrl(gameInfo.getGameItem().gameUrl);
                gameDetail.setGameId(gameInfo.getGameItem().gameId + "");
                gameDetail.setClientBattleType(gameInfo.getGameItem().clientBattleType);
                gameDetail.preloadResource = gameInfo.getGameItem().preloadResource;
                gameDetail.setGameIcon(gameInfo.getGameItem().icon);
                BattleUtils.openSoloGameDetail(GameGuideActivity.this, gameDetail, 10, gameInfo.getCurrentRound().getRoundId(), 1);
            }
            // The ticket state is refreshed from the reply whether or not the check passed, which
            // re-enables or greys out the button disabled by the click.
            updateTicketState(result.getCurrentCount(), result.isAbleToGetTicket());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is also passed on to the share manager.
        ShareManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void showCheckStartGameError(String msg) {
        // Restores the start button that was disabled while waiting for the check.
        ToastUtils.show(this, R.string.match_wrong_game);
        startGameText.setText(R.string.start_game);
        startGameText.setEnabled(true);
    }

    /**
     * Wraps one inflated prize row and reaches its views through that row.
     */
    private class PrizeRowHolder {
        View rootView;

        TextView rankingsText;
        ImageView prizeImage;
        TextView prizeNumText;

        public void setRootVisibility(int visibility) {
            if (rootView != null) {
                rootView.setVisibility(visibility);
            }
        }

        /**
         * Looks up the divider inside the row each time it is called.
         */
        void hideDivider() {
            rootView.findViewById(R.id.divider).setVisibility(View.GONE);
        }

        public void bindReward(GameGuideInfo.RewardInfo rewardInfo) {
            if (rewardInfo != null) {
                rankingsText.setText(rewardInfo.getRank());
                if (rewardInfo.getReward() != null) {
                    // Each reward item is loaded into the same image and text pair in turn, so the
                    // last non-null item is what stays shown.
                    for (int i = 0; i < rewardInfo.getReward().size(); i++) {
                        GameGuideInfo.RewardInfo.RewardItem rewardItem = rewardInfo.getReward().get(i);
                        if (rewardItem != null) {
                            GlideHelper.with(GameGuideActivity.this).load(rewardItem.getIcon()).into(prizeImage);
                            prizeNumText.setText(rewardItem.getName());
                        }
                    }
                }
                // Shown here because a reused row may have been hidden by an earlier
                // bindPrizeRewards.
                rootView.setVisibility(View.VISIBLE);
            }
        }

        public PrizeRowHolder(View itemView) {
            // The row's root is the root1 view inside the inflated layout, and it starts hidden.
            rootView = itemView.findViewById(R.id.root1);

            rankingsText = (TextView) itemView.findViewById(R.id.rankings);
            prizeImage = (ImageView) itemView.findViewById(R.id.prize1_img);
            prizeNumText = (TextView) itemView.findViewById(R.id.prize1_num);
            rootView.setVisibility(View.GONE);
        }
    }
}
