/*
 * Shows the solo-battle games as swipeable cards in a looping Banner, with a button that starts
 * the game on the current card. Until the server detail arrives, the banner holds placeholder
 * cards: one per cached icon, or three generic loading cards. showDetail then swaps in the real
 * list, starts background preloads and saves the icon URLs for the next visit. Tapping the button
 * launches at once when CacheFiles.canPreload is true. Otherwise PreloadHelper downloads the
 * resources, shows progress on every copy of that game's card and launches when the download for
 * the remembered URL completes. EventBus RankScoreEvents update the score and rank on the visible
 * card, and clicks and exposures are reported to StatisticReporter.
 */
package com.lanmera.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.common.collect.Maps;
import com.lanmera.base.ServiceLocator;
import com.lanmera.common.api.ApiCallback;
import com.lanmera.common.util.DensityUtils;
import com.lanmera.common.util.Logger;
import com.lanmera.common.util.ThreadUtils;
import com.lanmera.game.battle.BattleUtils;
import com.lanmera.game.model.SoloBattleDetail;
import com.lanmera.game.model.SoloBattleGameDetail;
import com.lanmera.globalrank.entity.RankInfo;
import com.lanmera.globalrank.ui.GlobalRankActivity;
import com.lanmera.migo.R;
import com.lanmera.monitor.NetFlowMonitor;
import com.lanmera.preload.icon.GameIconCache;
import com.lanmera.preloadcache.CacheFiles;
import com.lanmera.preloadcache.DownloadTask;
import com.lanmera.preloadcache.PreloadListener;
import com.lanmera.preloadcache.PreloadManager;
import com.lanmera.statistic.StatisticReporter;
import com.lanmera.statistic.event.PageViewReport;
import com.lanmera.statistic.event.ReachReport;
import com.lanmera.ui.view.GameCardView;
import com.lanmera.util.BirthdayUtils;
import com.lanmera.util.dialog.operatedialog.SimpleDialog;
import com.lanmera.widgets.banner.Banner;
import com.lanmera.widgets.banner.listener.ItemBinder;
import com.lanmera.widgets.banner.listener.ItemChangeListener;
import com.lanmera.widgets.banner.listener.PageBinder;
import com.lanmera.widgets.banner.listener.ViewCreator;
import com.lanmera.widgets.banner.transformer.ScaleTransformer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SingleBattleDetailActivity extends ToolbarActivity {

    /**
     * Set to the game URL when the pick button has to start a preload; onComplete launches only a
     * URL equal to this. It is cleared on a direct launch and in onResume, so a download that
     * finishes after the user comes back does not start a game.
     */
    private String currentGameUrl;

    Banner banner;
    Button pickButton;

    /**
     * Stays null until cached-icon placeholders or the server list are assigned; the scroll
     * callbacks and the pick button use null to mean "nothing to act on yet".
     */
    private List<SoloBattleGameDetail> games;

    private PreloadHelper preloadHelper = new PreloadHelper();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_solo_battle_detail);
        // Must run first because it assigns banner and pickButton, which setupNavigation and
        // loadGameList read right after.
        onUploadFailed();
        setupNavigation();
        loadGameList();
        loadDetailData();
        // Registered here and unregistered in onDestroy, so onRefreshGameInfo only receives events
        // while the activity exists.
        EventBus.getDefault().register(this);
        NetFlowMonitor.getInstance(getApplication()).recordPageName(SingleBattleDetailActivity.class.getSimpleName(), "单人赛二级页");
    }

    // In loop mode the item views are shifted by one and the edge pages have a second copy.
    private GameCardView[] getAdjacentViews(int position) {
        GameCardView[] adjacentViews = null;
        if (banner != null && banner.getItemViews() != null && banner.getItemViews().size() > position) {
            if (banner.isLoop()) {
                int lastPosition = games.size() - 1;
                // Game p's main view is p + 1. For the edge games a second copy also has to be
                // updated. With 3 games the last game (2) uses views 3 and 0, and game 0 uses
                // views 1 and 4. Returns null when the banner has no view
                // at position. Slots may stay null, and callers skip them.
                if (position == 0) {
                    adjacentViews = new GameCardView[2];
                    // The extra copy of game 0 sits after the last game's main view, so it is
                    // fetched only when the banner has built that many views; with 3 games it
                    // needs 5 views.
                    if (banner.getItemViews().size() > lastPosition + 2) {
                        adjacentViews[1] = (GameCardView) banner.getItemViews().get(lastPosition + 2);
                    }
                } else if (position == lastPosition) {
                    adjacentViews = new GameCardView[2];
                    // No size check is needed here, because the outer check already proves the
                    // view list is not empty.
                    adjacentViews[1] = (GameCardView) banner.getItemViews().get(0);
                } else {
                    adjacentViews = new GameCardView[1];
                }
                if (adjacentViews != null && banner.getItemViews().size() > position + 1) {
                    adjacentViews[0] = (GameCardView) banner.getItemViews().get(position + 1);
                }
            } else {
                // Without looping there is no offset, so the game index is also the view index.
                adjacentViews = new GameCardView[1];
                adjacentViews[0] = (GameCardView) banner.getItemViews().get(position);
            }
        }
        return adjacentViews;
    }

    /**
     * Shows or hides the progress bar on every copy of a game's card, so it looks the same
     * whichever copy is on screen.
     */
    private void setItemProgressVisibility(int visibility, int gamePosition) {
        GameCardView[] adjacentViews = getAdjacentViews(gamePosition);
        if (adjacentViews != null) {
            for (int index = 0; index < adjacentViews.length; index++) {
                if (adjacentViews[index] != null) {
                    adjacentViews[index].setProgressVisbile(visibility);
                }
            }
        }
    }

    /**
     * Pushes a download percentage to every copy of the game's card; a game index with no built
     * view is ignored.
     */
    private void setItemProgress(int progress, int gamePosition) {
        GameCardView[] adjacentViews = getAdjacentViews(gamePosition);
        if (adjacentViews != null) {
            for (int index = 0; index < adjacentViews.length; index++) {
                if (adjacentViews[index] != null) {
                    adjacentViews[index].setProgress(progress);
                }
            }
        }
    }

    private void onUploadFailed() {
        setTitleRes(R.string.single_player);
        banner = (Banner) findViewById(R.id.banner_solo_battle);
        pickButton = (Button) findViewById(R.id.btn_pick_solo_battle);
        pickButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onViewClicked(view);
            }
        });
        // With cached icons, real placeholder cards are coming, so the button is usable at once;
        // otherwise it stays disabled until showDetail enables it.
        if (GameIconCache.getInstance().hasCache(getBaseContext())) {
            pickButton.setEnabled(true);
        } else {
            pickButton.setEnabled(false);
        }
        setupToolbar();
    }

    /**
     * Despite its name, this configures the banner: side padding, the scale transformer, how cards
     * are created and bound, and the scroll listener that fades cards and starts or stops their
     * playback.
     */
    private void setupToolbar() {
        setupBannerPadding(banner);
        banner.setPageTransformer(new ScaleTransformer())
                .setViewCreator(new ViewCreator<GameCardView>() {
                    @Override
                    public GameCardView create(Context context, ViewGroup parent, int layoutId) {
                        // The layoutId argument is ignored; every item is a plain GameCardView.
                        return new GameCardView(getBaseContext());
                    }
                })
                .setItemBinder(new ItemBinder<GameCardView, SoloBattleGameDetail>() {
                    @Override
                    public void bind(GameCardView itemView, final SoloBattleGameDetail item, int position) {
                        itemView.setGameImageUrl(item.getGameIcon());
                        itemView.setGameName(item.getGameName());
                        itemView.setMaxScore(String.valueOf(item.getMaxScore()));
                        itemView.setGameSort(item.getCurrentRank());
                        itemView.setGameThumbnail(item.getGameIcon());
                        // -100 marks a loading placeholder
                        if (item.getCurrentRank() != -100) {
                            // Track info is attached only to real items, so placeholders leave no
                            // statistics trail.
                            itemView.setSortViewTrackInfo(new GameCardView.SortViewTrackInfo(position, item));
                        }
                        itemView.setRankClickListener(new GameCardView.RankClickListener() {
                            @Override
                            public void onRankClick() {
                                // The item is captured as final, so each card opens the global
                                // rank page for the game it was bound to.
                                GlobalRankActivity.start(SingleBattleDetailActivity.this, item);
                            }
                        });
                        // Avatar URLs are collected in rank-list order; a missing or empty list
                        // leaves the view's avatar row untouched.
                        if (item.getRankList() != null && item.getRankList().length > 0) {
                            List<String> rankList = new ArrayList<>(item.getRankList().length);
                            for (RankInfo source : item.getRankList()) {
                                rankList.add(source.getAvatarUrl());
                            }
                            itemView.setImageRankList(rankList);
                        }
                    }

                })
                .setPageBinder(new PageBinder<GameCardView, SoloBattleGameDetail>() {
                    @Override
                    public void update(GameCardView itemView, SoloBattleGameDetail item, int position) {

                    }

                })
                .setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    // The banner's current item, captured when a drag starts (state 1);
                    // onPageScrolled measures the direction of the swipe against it.
                    private int currentPage = 0;

                    @Override
                    public void onPageScrolled(int i, float v, int i2) {
                        if (games == null) {
                            return;
                        }
                        List<View> itemViews = banner.getItemViews();
                        if (itemViews.isEmpty()) {
                            return;
                        }
                        // A forward swipe: the current game's main view (currentPage + 1) fades
                        // out as v grows, and the next one fades in. With 3 games and 5 views at
                        // currentPage 2, view 3 fades out and view (2+5+2)%5 = 4 fades in.
                        if (i == currentPage) {
                            int conotainerIndex = (currentPage + itemViews.size() + 1) % itemViews.size();
                            GameCardView playingCardView = (GameCardView) itemViews.get(conotainerIndex);
                            playingCardView.setViewsAlpha(1 - v);
                            conotainerIndex = (currentPage + itemViews.size() + 2) % itemViews.size();
                            playingCardView = (GameCardView) itemViews.get(conotainerIndex);
                            playingCardView.setViewsAlpha(v);
                            // In the first tenth of a forward swipe, the next game's cards start
                            // playing. For edge games both copies start: with 3 games and
                            // currentPage 1, next is game 2, so views 3 and 0 play; at currentPage
                            // 2, next wraps to game 0, so views 4 and 1 play.
                            if (v > 0 && v <= 0.1) {
                                int containers = games.size(); // 0 ~ containers + 1
                                if (currentPage == containers - 2) {
                                    ((GameCardView) itemViews.get(containers)).play();
                                    ((GameCardView) itemViews.get(0)).play();
                                } else if (currentPage == containers - 1) {
                                    ((GameCardView) itemViews.get(containers + 1)).play();
                                    ((GameCardView) itemViews.get(1)).play();
                                } else {
                                    ((GameCardView) itemViews.get(currentPage + 2)).play();
                                }
                            }
                        } else if (i == (currentPage + games.size() - 1) % games.size()) {
                            // A backward swipe, where i is the previous index, wrapping below
                            // zero: view currentPage + 1 keeps alpha v, which shrinks as the swipe
                            // goes on, while view currentPage, the previous game's main view,
                            // gains 1 - v.
                            int conotainerIndex = (currentPage + itemViews.size() + 1) % itemViews.size();
                            GameCardView playingCardView = (GameCardView) itemViews.get(conotainerIndex);
                            playingCardView.setViewsAlpha(v);
                            playingCardView = (GameCardView) itemViews.get(currentPage);
                            playingCardView.setViewsAlpha(1 - v);
                            // While v is still between 0.9 and 1, the previous game's cards start.
                            // At currentPage 0 the previous game is the last one, so its views are
                            // games.size() and 0; at currentPage 1 it is game 0, so views
                            // games.size() + 1 and 1 play.
                            if (v >= 0.9 && v < 1) {
                                int containers = games.size();
                                if (currentPage == 0) {
                                    ((GameCardView) itemViews.get(containers)).play();
                                    ((GameCardView) itemViews.get(0)).play();
                                } else if (currentPage == 1) {
                                    ((GameCardView) itemViews.get(containers + 1)).play();
                                    ((GameCardView) itemViews.get(1)).play();
                                } else {
                                    ((GameCardView) itemViews.get(currentPage)).play();
                                }
                            }
                        }
                    }

                    @Override
                    public void onPageSelected(int i) {
                        // drop the enlarged offscreen limit once a page is selected
                        if (games != null && banner.getPageView().getOffscreenPageLimit() > 1) {
                            banner.getPageView().setOffscreenPageLimit(1);
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                        // The states are ViewPager's DRAGGING (1), SETTLING (2) and IDLE (0).
                        if (state == 1) { // drag
                            currentPage = banner.getCurrentItem();
                        } else if (state == 2) {
                            if (null != games) {
                                // On settling, reports exposure of the game after currentPage,
                                // wrapping: with 3 games and currentPage 2, game 0 is reported.
                                reportExposeEvent((currentPage + games.size() + 1) % games.size());
                            }
                        } else if (state == 0) {
                            // When scrolling stops, every card is reset and only the current
                            // item's main view, shifted by one for the loop, plays again.
                            int containerCount = banner.getItemViews().size();
                            for (int index = 0; index < containerCount; index++) {
                                ((GameCardView) banner.getItemViews().get(index)).reset();
                            }
                            ((GameCardView) banner.getItemViews().get(banner.getCurrentItem()+1)).play();
                        }
                    }
                })
                .setItemChangeListener(new ItemChangeListener<GameCardView, SoloBattleGameDetail>() {
                    @Override
                    public void onChanged(GameCardView upperView, SoloBattleGameDetail upperItem, GameCardView itemView, SoloBattleGameDetail item) {
                        // The card that becomes the upper one is forced fully opaque and playing,
                        // whatever alpha the scroll left it with.
                        upperView.setViewsAlpha(1);
                        upperView.play();
                    }
                });
    }

    private void setupNavigation() {
        DisplayMetrics mDispMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(mDispMetrics);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) banner.getLayoutParams();
        // The banner's height follows the screen width: a 1080 px wide display gives (int)(1080 ×
        // 1.075) = 1161 px.
        layoutParams.height = (int) (mDispMetrics.widthPixels * 1.075f);
        banner.setLayoutParams(layoutParams);
    }

    @Override
    public void onResume() {
        super.onResume();
        currentGameUrl = null;
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, pairing with the registration in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
    private void loadGameList() {
        if (GameIconCache.getInstance().hasCache(getBaseContext())) {
            // Reading the icon cache runs in the background; only the banner update is posted back
            // to the UI thread.
            ThreadUtils.runInBackground(new Runnable() {
                @Override
                public void run() {
                    List<String> icons = GameIconCache.getInstance().loadIcons(getBaseContext());
                    int size = icons.size();
                    final List<SoloBattleGameDetail> placeholders = new ArrayList<>(size);
                    for (int i = 0; i < size; i++) {
                        SoloBattleGameDetail detail = new SoloBattleGameDetail();
                        detail.setGameName(getString(R.string.loading));
                        detail.setBackgroundIcon(icons.get(i));
                        detail.setGameIcon(icons.get(i));
                        detail.setMaxScore(0);
                        detail.setCurrentRank(-100);
                        placeholders.add(detail);
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The placeholders are applied only if games is still null, so a
                            // server list that arrived first is not overwritten by loading cards.
                            if (games == null) {
                                games = placeholders;
                                banner.setItems(games);
                                banner.setCanScroll(false);
                            }
                        }
                    });
                }
            });
        } else {
            // With no icon cache, three generic loading cards are shown. games is left null, so
            // the pick button shows the fail dialog and the scroll callbacks return early until
            // showDetail runs.
            List<SoloBattleGameDetail> loadingList = new ArrayList<>(3);
            for (int i = 0; i < 3; i++) {
                SoloBattleGameDetail item = new SoloBattleGameDetail();
                item.setGameName(getString(R.string.loading));
                item.setMaxScore(0);
                item.setCurrentRank(-100);
                loadingList.add(item);
            }
            // The banner is moved to item 1 and view 1 starts playing, so a loading card is
            // animating while scrolling is disabled.
            banner.setItems(loadingList);
            banner.setCurrentItem(1);
            ((GameCardView) banner.getItemViews().get(1)).play();
            banner.setCanScroll(false);
        }
    }

    private void reportClickEvent() {
        // Reports only when the banner's current item indexes into games; the page id is that
        // index and the title is the game URL.
        if (banner != null && games != null && games.size() > 0) {
            int currentPosition = banner.getCurrentItem();
            if (currentPosition < games.size()) {
                ReachReport.Builder builder = new ReachReport.Builder();
                builder.withEventType("CLICK").withPageId("" + currentPosition).withPageName("单人赛游戏二级入口开始游戏按钮")
                        .withElementType("btn").withTitle(games.get(currentPosition).getGameUrl())
                        .withExtra1("单人赛游戏二级入口").withExtra2("游戏卡片")
                        .withExtras(buildStatParams(games.get(currentPosition)));
                StatisticReporter.report(new ReachReport(builder));
            }
        }
    }

    private void reportExposeEvent(int position) {
        // Only the first game's rank is checked, so the whole list is treated as placeholders or
        // as real data. position must be a valid index into games.
        if (banner != null && games != null && games.size() > 0 && games.get(0).getCurrentRank() != -100) {
            StatisticReporter.reportEvent("EXPOSE",
                    position+"", "单人赛游戏日排行按钮", "btn",
                    null, "单人赛游戏二级入口", "游戏卡片", buildStatParams(games.get(position)));
        }
    }

    @Override
    public PageViewReport getStatisticPage() {
        return new PageViewReport("单人赛游戏二级入口");
    }

    private Map<String, String> buildStatParams(SoloBattleGameDetail item) {
        // Always returns a map, with no keys for a null item, and game_id, battle_type and rank
        // otherwise.
        Map<String, String> map = Maps.newHashMap();
        if (item != null) {
            map.put("game_id", item.getGameId());
            map.put("battle_type", BirthdayUtils.intToString(item.getClientBattleType()));
            map.put("rank", BirthdayUtils.intToString(item.getCurrentRank()));
        }
        return map;
    }

    private void setupBannerPadding(Banner banner) {
        // 25 dp of horizontal padding with clipToPadding off lets the neighbouring cards show at
        // the sides; a 6 dp page margin separates them.
        int padding = DensityUtils.dpToPx(this, 25.0F);
        banner.getPageView().setPadding(padding, 0, padding, 0);
        banner.getPageView().setPageMargin(DensityUtils.dpToPx(getApplicationContext(), 6.0F));
        banner.getPageView().setClipToPadding(false);
    }

    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_pick_solo_battle:
                // An empty or missing list shows the failure dialog instead of starting anything;
                // a click is reported only after startBattle runs.
                if (games == null || games.size() <= 0) {
                    showFailDialog();
                    return;
                }
                startBattle();
                reportClickEvent();
                break;
            default:
                break;
        }
    }

    private void showFailDialog() {
        // A single-button dialog that cannot be cancelled; its only button, tagged ACTION_RETURN,
        // leaves the page through onBackPressed.
        SimpleDialog dialog = new SimpleDialog(this);
        dialog.setContent(getString(R.string.bw_battle_fail_common));
        dialog.setFirstButtonText(getString(R.string.bw_battle_fail_common_yes));
        dialog.setFirstButtonTag("ACTION_RETURN");
        dialog.setFirstButtonStyle(1);
        dialog.setListener(new SimpleDialog.OnButtonClickListener() {
            @Override
            public void onButtonClick(String tag) {
                if (TextUtils.equals(tag, "ACTION_RETURN")) {
                    onBackPressed();
                }
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    private void launchGame(SoloBattleGameDetail detail) {
        // Battle type 6 opens the V3 single battle and type 11 the other entry point, both with
        // the arguments 6 and 2; any other type does nothing.
        if (detail.getClientBattleType() == 6) {
            BattleUtils.openSingleBattleV3(this, detail, 6, 2);
        } else if (detail.getClientBattleType() == 11) {
            BattleUtils.openSingleBattle(this, detail, 6, 2);
        }
    }

    private void launchGameAt(int position) {
        // Looks up the game by the index saved when its preload started, then picks the launch
        // path by battle type, as launchGame does.
        SoloBattleGameDetail detail = games.get(position);
        if (detail != null) {
            if (detail.getClientBattleType() == 6) {
                BattleUtils.openSingleBattleV3(this, detail, 6, 2);
            } else if (detail.getClientBattleType() == 11) {
                BattleUtils.openSingleBattle(this, detail, 6, 2);
            }
        }
    }

    private void startBattle() {
        if (banner == null) {
            showFailDialog();
            return;
        }
        int currentPosition = banner.getCurrentItem();
        // The current item must index into a non-empty games list; otherwise the fail dialog is
        // shown.
        if (games != null && currentPosition < games.size() && games.size() > 0) {
            SoloBattleGameDetail detail = games.get(currentPosition);
            // A game without a URL or id cannot be launched or preloaded, so the user gets the
            // fail dialog.
            if (TextUtils.isEmpty(detail.getGameUrl()) || TextUtils.isEmpty(detail.getGameId())) {
                showFailDialog();
            } else if (CacheFiles.canPreload(detail.getGameUrl(), detail.preloadResource)) {
                launchGame(detail);
                currentGameUrl = null;
            } else {
                // startPreload ignores a URL it already tracks, but currentGameUrl is still set.
                // Tapping again during a download therefore just keeps the launch pending for that
                // game.
                preloadHelper.startPreload(this, detail.preloadResource, detail.getGameUrl(), currentPosition);
                currentGameUrl = detail.getGameUrl();
            }
        } else {
            showFailDialog();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshGameInfo(RankScoreEvent event) {
        // Events that arrive while the activity is finishing or destroyed are dropped.
        if (!isFinishing() && !isDestroyed() && banner != null) {
            List<View> itemViews = banner.getItemViews();
            if (itemViews != null) {
                GameCardView gameCardView = (GameCardView) itemViews.get(banner.getCurrentItemInView());
                // The card's best score only ever rises; the rank is always replaced with the
                // event's value.
                if (event.getScore() > gameCardView.getMaxScore()) {
                    gameCardView.setMaxScore(BirthdayUtils.intToString(event.getScore()));
                }
                gameCardView.setGameSort(event.getRank());
            }
        }
    }

    /**
     * Tracks one download per game URL. entries holds the latest percent, and positions holds the
     * game index whose cards show progress. Both entries are removed on completion or error, so
     * the same URL can be preloaded again later.
     */
    private class PreloadHelper {

        private class PreloadEntry {
            public int percent;
        }

        private HashMap<String, PreloadEntry> entries = new HashMap<>(1);
        private HashMap<String, Integer> positions = new HashMap<>(1);

        public PreloadEntry getEntry(String url) {
            // An empty or null URL never matches an entry.
            if (!TextUtils.isEmpty(url)) {
                return entries.get(url);
            } else {
                return null;
            }
        }

        public void startPreload(Context context, String resourceId, String gameUrl, int currentItem) {
            // Only the first request for a URL starts a download and shows the progress bar on
            // that game's cards.
            if (!entries.containsKey(gameUrl)) {
                entries.put(gameUrl, new PreloadEntry());
                PreloadManager.getInstance().preload(context, resourceId, gameUrl, callback);
                positions.put(gameUrl, currentItem);
                setItemProgressVisibility(View.VISIBLE, currentItem);
            }
        }

        private PreloadListener callback = new PreloadListener() {
            @Override
            public void onProgress(String resourceId, String gameUrl, int percent) {
                // Progress for a URL that is not tracked is only logged.
                PreloadEntry entry = getEntry(gameUrl);
                Logger.log("downgame"," onpre="+percent+"  gameurl="+gameUrl);
                if (entry != null) {
                    entry.percent = percent;
                    if (positions.get(gameUrl) != null) {
                        setItemProgress(percent,positions.get(gameUrl));
                    }
                }
            }

            @Override
            public void onComplete(String resourceId, String gameUrl, String saveFileName) {
                // Hides the progress bar and launches the game only when its URL is still the one
                // the user asked to play, i.e. currentGameUrl was not cleared by a direct launch
                // or onResume.
                if (positions.get(gameUrl) != null) {
                    setItemProgressVisibility(View.GONE, positions.get(gameUrl));
                    if (currentGameUrl != null && currentGameUrl.equals(gameUrl)) {
                        launchGameAt(positions.get(gameUrl));
                    }
                }
                entries.remove(gameUrl);
                positions.remove(gameUrl);
            }

            @Override
            public void onError(String resourceId, String gameUrl, String errorMessage) {
                // On failure the progress bar is hidden and the URL is forgotten, with no message;
                // the next tap starts a fresh preload.
                if (positions.get(gameUrl) != null) {
                    setItemProgressVisibility(View.GONE, positions.get(gameUrl));
                }
                entries.remove(gameUrl);
                positions.remove(gameUrl);
            }
        };
    }

    private static class SoloBattleDetailCallback extends ApiCallback<SoloBattleDetail> {
        /**
         * A static class that reaches the activity through getActivity, which is checked for null
         * before every use; the loading indicator is shown while the request runs.
         */
        public SoloBattleDetailCallback(SingleBattleDetailActivity activity) {
            super(activity);
            setShowLoading(true);
        }

        @Override
        public void onSuccess(SoloBattleDetail body) {
            handleDetail(body);
        }

        @Override
        public void onFailure(SoloBattleDetail response) {
            handleError(response);
        }

        public void handleDetail(SoloBattleDetail result) {
            // A null body is handled like a failed request, so the user sees the fail dialog.
            if (result == null || getActivity() == null) {
                handleError(result);
            } else {
                SingleBattleDetailActivity activity = (SingleBattleDetailActivity) getActivity();
                activity.showDetail(result);
            }
        }

        public void handleError(SoloBattleDetail response) {
            if (getActivity() != null) {
                SingleBattleDetailActivity activity = (SingleBattleDetailActivity) getActivity();
                activity.showFailDialog();
            }
        }
    }

    public static class RankScoreEvent {
        /**
         * Posted through EventBus to carry a new score and rank for the card currently in view.
         */
        int score;
        int rank;

        public RankScoreEvent(int score, int rank) {
            this.score = score;
            this.rank = rank;
        }

        public int getRank() {
            return rank;
        }

        public int getScore() {
            return score;
        }
    }

    private void showDetail(SoloBattleDetail result) {
        if (result == null || result.getItems() == null) {
            return;
        }
        // Replaces any placeholder list with a fixed-size list view over the server's array.
        games = Arrays.asList(result.getItems());
        if (games != null && games.size() > 0) {
            preloadGames(games);
            banner.setItems(games);
            banner.setCanScroll(true);
            // The offscreen limit is raised to games.size() + 2 so that every item view, loop
            // copies included, gets built; onPageSelected lowers it to 1 on the first selection.
            banner.getPageView().setOffscreenPageLimit(games.size() + 2);
            pickButton.setEnabled(true);
            final ArrayList<String> iconUrls = new ArrayList<>(games.size());
            for (SoloBattleGameDetail game : games){
                iconUrls.add(game.getGameIcon());
            }
            // The icon URLs are saved off the main thread, so the next visit can build placeholder
            // cards from the cache.
            ThreadUtils.runInBackground(new Runnable() {
                @Override
                public void run() {
                    GameIconCache.getInstance().saveIcons(getBaseContext(), iconUrls);
                }
            });
            // The first exposure is reported for game 0 as soon as the real list is shown.
            reportExposeEvent(0);
        }
    }

    private void preloadGames(final List<SoloBattleGameDetail> details) {
        if (details == null || details.size() == 0) {
            return;
        }
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                // One download task is queued for each non-null game whose URL is not cached yet;
                // the list is passed to preloadAll even when it ends up empty.
                ArrayList<DownloadTask> tasks = new ArrayList<>();
                for (int i = 0; i < details.size(); i++) {
                    SoloBattleGameDetail item = details.get(i);
                    if (item != null && !CacheFiles.isCached(item.getGameUrl())) {
                        tasks.add(new DownloadTask(item.preloadResource, true, item.getGameUrl()));
                    }
                }
                PreloadManager.getInstance().preloadAll(tasks, SingleBattleDetailActivity.this);
            }
        });
    }

    private void loadDetailData() {
        Logger.log("SingleBattleDetailActivity", "loadDetailData()");
        // The request is asynchronous; SoloBattleDetailCallback shows the result through
        // showDetail or shows the fail dialog.
        ServiceLocator.getGameService().getSoloBattleDetail().enqueue(new SoloBattleDetailCallback(this));
    }

}
