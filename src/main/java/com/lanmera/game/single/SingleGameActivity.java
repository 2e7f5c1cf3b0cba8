/*
 * Hosts a single-player web game in a WebView and turns its load, error and game-over events into
 * screens and statistics. onCreate reads the game detail from the intent, builds the launch URL
 * through the overridable getLaunchUrl, starts a 40-second load timeout and loads the page. Game
 * events arrive by two routes, the GameBridge listener and the "NativeInterface" JavaScript
 * object, and both end in onGameLoaded3, onGameError3 or onGameOver3 on the main thread. Those
 * methods share gameLoaded, gameLoadTime and the timeout handler, and they open the result page or
 * an error dialog.
 */
package com.lanmera.game.single;

import android.app.Activity;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanmera.account.AccountManager;
import com.lanmera.base.GameItemCache;
import com.lanmera.base.ServiceLocator;
import com.lanmera.common.api.ApiCallback;
import com.lanmera.common.util.Logger;
import com.lanmera.common.util.ToastUtils;
import com.lanmera.game.battle.BattleResultUtils;
import com.lanmera.game.model.SoloBattleDetailLevel;
import com.lanmera.game.model.SoloBattleGameDetail;
import com.lanmera.migo.R;
import com.lanmera.monitor.NetworkMonitor;
import com.lanmera.preloadcache.CacheFiles;
import com.lanmera.preloadcache.PreloadWebViewClient;
import com.lanmera.statistic.StatisticReporter;
import com.lanmera.statistic.event.PageViewReport;
import com.lanmera.statistic.event.ReachReport;
import com.lanmera.ui.GameBridge;
import com.lanmera.ui.view.GameLoadingView;
import com.lanmera.util.BirthdayUtils;
import com.lanmera.util.WebViewUtils;
import com.lanmera.util.dialog.operatedialog.SimpleDialog;
import com.lanmera.router.core.Router;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class SingleGameActivity extends Activity {

    private static final String TAG = "SingleGameActivity";

    /**
     * Fixed values that appendCommonParams adds as the G and P query parameters to every launch
     * URL.
     */
    private final String gameCodeValue = "S";
    private final String modeValue = "A";

    /**
     * Filled by ButterKnife.bind in onCreate, so it stays null until setContentView and bind have
     * run.
     */
    @BindView(R.id.web_view) WebView mWebView;
    private GameBridge webViewController;

    /**
     * Set from the game detail in onCreate and read by the subclasses' getLaunchUrl to build the
     * game's query string.
     */
    protected String gameUrl;
    protected String gameId;
    protected String roomId;
    protected int gameType;
    protected int roundId;
    protected int taskId;
    private SoloBattleGameDetail gameDetail;

    /**
     * Set by onGameLoaded3. The timeout check reads it to tell whether loading finished, and
     * getGameDuration reads it to measure play time from the load moment.
     */
    private boolean gameLoaded;
    private long gameLoadTime;
    private GameLoadingView loadingView;
    private LoadTimeoutHandler timeoutHandler;

    /**
     * Copy of the detail's levels in Collections.sort order; getNextLevelScore depends on that
     * order.
     */
    private ArrayList<SoloBattleDetailLevel> levels;
    /**
     * Launch source from the intent, 0 if absent; it is passed to the result page and sent as the
     * "source" statistic.
     */
    private int scene;

    /**
     * Registered in onCreate before the detail check and removed in onDestroy. It shows a
     * no-network toast whenever the current state is not CONNECTED and ignores a null current
     * state.
     */
    private NetworkMonitor.NetworkListener networkListener = new NetworkMonitor.NetworkListener() {
        @Override
        public void onNetworkChanged(NetworkMonitor.NetworkState currentState,
                NetworkMonitor.NetworkState previousState, NetworkMonitor.NetworkState newState) {
            if (currentState != null) {
                NetworkInfo.State state = currentState.getState();
                if (state != NetworkInfo.State.CONNECTED) {
                    ToastUtils.show(SingleGameActivity.this,
                            getString(R.string.chat_hint_no_network));
                }
            }
        }
    };

    /**
     * One of the two routes for game events. onStart and onGameLoaded both lead to onGameLoaded3,
     * so whichever arrives first hides the loading view and stops the timeout. onInit and
     * onAdWatched do nothing.
     */
    private GameBridge.GameListener webViewCallback = new GameBridge.GameListener() {

        @Override
        public void onInit() {
        }

        @Override
        public void onStart() {
            onGameLoaded3();
        }

        @Override
        public void onGameLoaded() {
            onGameLoaded3();
        }

        @Override
        public void onGameException(String errorMsg) {
            onGameError3(errorMsg);
        }

        @Override
        public void onGameOver(String scoreResult) {
            onGameOver3(scoreResult);
        }

        @Override
        public void onAdWatched(int sec, String adsList) {
        }
    };

    /**
     * Holds the activity weakly so the delayed timeout message does not keep a closed activity
     * alive. It acts only on what 1000, and only while the activity is neither finishing nor
     * destroyed.
     */
    private static class LoadTimeoutHandler extends Handler {

        private WeakReference<SingleGameActivity> activityRef;

        public LoadTimeoutHandler(SingleGameActivity activity) {
            activityRef = new WeakReference<SingleGameActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef != null) {
                SingleGameActivity activity = activityRef.get();
                if (activity != null) {
                    if (!activity.isFinishing() && !activity.isDestroyed()) {
                        switch (msg.what) {
                        case 1000:
                            activity.checkLoadTimeout();
                            break;

                        default:
                            break;
                        }
                    }
                }
            }
        }

    }

    /**
     * The default launch URL is the raw game URL. onCreate calls this only after roomId has been
     * set, so overrides can put the room id in the URL.
     */
    protected String getLaunchUrl() {
        return gameUrl;
    }

    protected String appendCommonParams(String url) {
        Uri uri = Uri.parse(url);
        Uri.Builder builder = uri.buildUpon();
        builder.appendQueryParameter("G", gameCodeValue);
        builder.appendQueryParameter("P", modeValue);

        return builder.build().toString();
    }

    /**
     * Exposed to page JavaScript as "NativeInterface". Its annotated methods can be called off the
     * main thread, so each one posts a message rather than touching the activity directly: 1001
     * for loaded, 1003 with the error text, 1004 with the result JSON.
     */
    private static class GameJsBridge {

        private WeakReference<SingleGameActivity> activityRef;

        /**
         * A Handler built without a looper binds to the looper of the thread that creates it. This
         * object is created in onCreate, so messages are handled on the main thread.
         */
        private Handler messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (activityRef != null) {
                    SingleGameActivity activity = activityRef.get();
                    if (activity != null) {
                        if (!activity.isFinishing() && !activity.isDestroyed()) {
                            switch (msg.what) {
                            case 1001:
                                activity.onGameLoaded3();
                                break;

                            case 1003:
                                activity.onGameError3((String) msg.obj);
                                break;

                            case 1004:
                                activity.onGameOver3((String) msg.obj);
                                break;

                            default:
                                break;
                            }
                        }
                    }
                }
            }
        };

        public GameJsBridge(SingleGameActivity activity) {
            this.activityRef = new WeakReference<SingleGameActivity>(activity);
        }

        @JavascriptInterface
        public void onGameLoaded() {
            messageHandler.sendEmptyMessage(1001);
        }

        @JavascriptInterface
        public void onGameError(String errorMessage) {
            Message msg = Message.obtain();
            msg.what = 1003;
            msg.obj = errorMessage;
            messageHandler.sendMessage(msg);
        }

        @JavascriptInterface
        public void onGameOver(String scoreResult) {
            Message msg = Message.obtain();
            msg.what = 1004;
            msg.obj = scoreResult;
            messageHandler.sendMessage(msg);
        }
    }

    /**
     * The order of steps matters. Levels load before getLaunchUrl, which may need
     * getNextLevelScore. roomId is set before the URL is built. timeoutHandler exists before
     * initViews posts the timeout. setContentView runs before bind so the web_view can be found. A
     * missing detail, an empty URL or token, or a non-network URL each end the activity before
     * anything is shown.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Intent intent = getIntent();
        gameDetail = intent.getParcelableExtra("gameDetail");
        // With no extras, game_type is 6 and round_id is 0.
        gameType = intent.getIntExtra("game_type", 6);
        roundId = intent.getIntExtra("round_id", 0);
        if (gameDetail != null) {
            gameUrl = gameDetail.getGameUrl();
            gameId = gameDetail.getGameId();
            taskId = gameDetail.getTaskId();
            loadLevels();
        }
        scene = intent.getIntExtra("scene", 0);
        NetworkMonitor.getInstance(this).addListener(networkListener);

        if (gameDetail == null) {
            Logger.debug(TAG, "onCreate() : game detail info is null");
            Toast.makeText(getApplicationContext(), "game detail info not valid",
                    Toast.LENGTH_LONG).show();
            finish();
        } else {
            // The room id is created once here; later stat reports reuse the same id.
            roomId = getOrCreateRoomId();

            String token = AccountManager.getInstance().getToken();

            Logger.debug(TAG, "onCreate() : gameUrl - " + gameUrl);
            Logger.debug(TAG, "onCreate() : token empty - " + TextUtils.isEmpty(token));
            Logger.debug(TAG, "onCreate() : gameId - " + gameId);
            Logger.debug(TAG, "onCreate() : gameType - " + gameType);

            if (TextUtils.isEmpty(gameUrl) || TextUtils.isEmpty(token)) {
                Logger.debug(TAG, "onCreate() : param empty, finish");
                finish();
                return;
            }

            // Must be created before initViews, which posts the delayed timeout message to it.
            timeoutHandler = new LoadTimeoutHandler(this);
            String url = appendCommonParams(getLaunchUrl());
            // The query may carry the token, so only the address without it is logged
            Logger.debug(TAG, "onCreate() : url - " + Uri.parse(url).buildUpon().clearQuery().build());

            // URLUtil.isNetworkUrl accepts only http and https addresses, so any other scheme
            // closes the activity with a toast.
            if (TextUtils.isEmpty(url) || !URLUtil.isNetworkUrl(url)) {
                Logger.debug(TAG, "onCreate() : url not valid");
                Toast.makeText(getApplicationContext(), "url not valid", Toast.LENGTH_LONG)
                        .show();
                finish();
                return;
            }

            setContentView(R.layout.activity_battle3);

            initViews();

            // Fills mWebView through SingleGameActivity_ViewBinding; it needs the layout set
            // above.
            ButterKnife.bind(this);

            WebSettings settings = mWebView.getSettings();
            settings.setTextZoom(100); // 防止字体大小被修改
            settings.setJavaScriptEnabled(true); // 加上这句话才能使用javascript方法
            settings.setUseWideViewPort(true);
            settings.setDomStorageEnabled(true);
            settings.setAppCacheEnabled(true);
            // setMixedContentMode exists only from Lollipop; compatibility mode lets an https page
            // load some http content.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
            if (gameDetail != null) {
                // The preload client is given the game URL, the game id parsed to an int, and the
                // detail's preload resources.
                mWebView.setWebViewClient(new PreloadWebViewClient(gameDetail.getGameUrl(),
                        BirthdayUtils.parseInt(gameDetail.getGameId()), gameDetail
                                .getPreloadResource(), this));
            }

            // Wraps the web view and delivers its events to webViewCallback; onDestroy releases
            // it.
            webViewController = new GameBridge(mWebView, webViewCallback);

            mWebView.addJavascriptInterface(new GameJsBridge(this), "NativeInterface");
            mWebView.loadUrl(url);

            // After the start report, the server is told that a solo battle begins. Both outcomes
            // only log, so a failed call does not stop the game.
            reportGameStart();

            // 开始单人挑战
            ServiceLocator.getGameService().startSoloBattle().enqueue(new ApiCallback<Void>() {
                @Override
                public void onFailure(Void response, boolean isSuccess) {
                    handleFailure(response, isSuccess);
                }

                @Override
                public void onResponse(Void response, boolean isSuccess) {
                    logResponse(response, isSuccess);
                }

                public void logResponse(Void response, boolean isSuccess) {
                    Logger.debug(TAG, "startSoloBattle -> onResponse");
                }

                public void handleFailure(Void response, boolean isSuccess) {
                    Logger.debug(TAG, "startSoloBattle -> onFailure");
                }
            });
        }
    }

    /**
     * Clears the web view and bridge first, then removes any pending timeout so the load-fail
     * dialog cannot appear after the activity is torn down. The network listener is unregistered
     * last.
     */
    @Override
    protected void onDestroy() {
        Logger.debug(TAG, "onDestroy()");

        clearWebView();

        if (webViewController != null) {
            webViewController.release();
        }

        cancelTimeoutCheck();

        super.onDestroy();

        NetworkMonitor.getInstance(this).removeListener(networkListener);
    }

    /**
     * The back key never closes the game directly; it always asks for confirmation first.
     */
    @Override
    public void onBackPressed() {
        showBackDialog();
    }

    /**
     * Stacks a full-size loading view and a top-left quit button over the layout, and starts the
     * load timeout. It needs timeoutHandler and gameDetail to be non-null.
     */
    private void initViews() {
        loadingView = new GameLoadingView(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        addContentView(loadingView, params);

        gameLoaded = false;
        // Fires checkLoadTimeout after 40000 ms unless cancelTimeoutCheck runs first on load,
        // error or destroy.
        timeoutHandler.sendEmptyMessageDelayed(1000, 40000L);
        loadingView.setGameImageUrl(gameDetail.getGameIcon());

        ImageView imageView = new ImageView(this);
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                reportQuitClick();
                showBackDialog();
            }
        });

        int size = getResources().getDimensionPixelSize(R.dimen.game_quit_width_height);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size);
        lp.setMargins(getResources().getDimensionPixelSize(R.dimen.game_quit_margin_left),
                getResources().getDimensionPixelSize(R.dimen.game_quit_margin_top), 0, 0);
        addContentView(imageView, lp);

        imageView.setImageResource(R.drawable.ic_quit_game);
    }

    /**
     * Clears the list before copying, so a repeat call does not duplicate levels. Order follows
     * SoloBattleDetailLevel's natural ordering.
     */
    private void loadLevels() {
        if (gameDetail != null) {
            if (levels == null) {
                levels = new ArrayList<SoloBattleDetailLevel>();
            }
            levels.clear();
            SoloBattleDetailLevel[] details = gameDetail.getLevels();
            if (details != null && details.length > 0) {
                for (int i = 0; i < details.length; i++) {
                    levels.add(details[i]);
                }
            }

            Collections.sort(levels);
        }
    }

    /**
     * Treats the last level's minimum as the top tier. If the player's best score reaches it, the
     * result is 999999. Otherwise it is the first minimum above the best score, in list order.
     * With minimums 100, 500 and 1000, a best of 600 gives 1000, a best of 1200 gives 999999, and
     * an empty list gives 0.
     */
    public int getNextLevelScore() {
        // 返回下一个等级的最小值
        int nextLevel = 0;
        int allLevelsSize = levels.size();

        if (0 != allLevelsSize) {
            int nMaxLevelLimit = levels.get(allLevelsSize - 1).getLevelMinScore();

            if (gameDetail.getMaxScore() >= nMaxLevelLimit) {
                // 已经达到了最大等级，返回999999
                nextLevel = 999999;
            } else {
                for (int i = 0; i < allLevelsSize; i++) {
                    if (levels.get(i).getLevelMinScore() > gameDetail.getMaxScore()) {
                        nextLevel = levels.get(i).getLevelMinScore();
                        break;
                    }
                }
            }

        }

        return nextLevel;
    }

    /**
     * On confirm, the game is sent ready, the quit is reported, the activity finishes and the end
     * is reported with result -1 and score 0. Cancel only reports, and showing the dialog is
     * itself reported.
     */
    private void showBackDialog() {
        showConfirmDialog(R.string.battle_back_title, R.string.battle_back_no,
                R.string.battle_back_yes, new BackDialogListener() {
                    @Override
                    public void onConfirm() {
                        if (webViewController != null) {
                            webViewController.sendReady();
                        }

                        reportQuitConfirm();
                        finish();
                        reportGameEnd("-1", "0");
                    }

                    @Override
                    public void onCancel() {
                        reportQuitCancel();
                    }
                });
        reportBackDialogShow();
    }

    public interface ErrorReturnListener {
        void onReturn();
    }

    /**
     * Opens the home route and then finishes this screen.
     */
    private void exitToHome() {
        Router.open("xgame://migo.com/home");
        finish();
    }

    /**
     * Has the same return path as showLoadFailDialog; only the message differs.
     */
    private void showGameErrorDialog() {
        showSingleButtonDialog(R.string.st_game_error_default, R.string.battle_error_return,
                new ErrorReturnListener() {

                    @Override
                    public void onReturn() {
                        exitToHome();
                    }
                });
    }

    private void showLoadFailDialog() {
        showSingleButtonDialog(R.string.game_load_fail, R.string.battle_error_return,
                new ErrorReturnListener() {

                    @Override
                    public void onReturn() {
                        exitToHome();
                    }
                });
    }

    /**
     * Cancels the timeout so the load-fail dialog cannot stack on top of the error dialog.
     */
    private void onGameError3(String message) {
        Logger.debug(TAG, "onGameError() : message - " + message);
        reportGameException(message);
        showGameErrorDialog();
        cancelTimeoutCheck();
    }

    /**
     * If the JSON cannot be parsed, the defaults stay: result 0 and score -1. The result page is
     * opened, and the activity finished, before the end event is reported.
     */
    private void onGameOver3(String data) {
        Logger.debug(TAG, "onGameOver() : message - " + data);
        int result = 0;
        int score = -1;

        try {
            JSONObject json = new JSONObject(data);
            result = BirthdayUtils.parseInt(json.optString("result"));
            score = BirthdayUtils.parseInt(json.optString("score"));
        } catch (Exception e) {
        }

        reportGameResult(result, score);
        reportGameEnd(BirthdayUtils.intToString(result), BirthdayUtils.intToString(score));
    }

    /**
     * Returns whole seconds since load, or 0 if the game never loaded. For example, 95,500 ms
     * after load gives 95.
     */
    private long getGameDuration() {
        long duration = 0L;
        long current = System.currentTimeMillis();
        if (gameLoaded && gameLoadTime > 0) {
            duration = (current - gameLoadTime) / 1000L;
        }

        return duration;
    }

    /**
     * Each call resets gameLoadTime, so the game duration counts from the latest load signal.
     */
    private void onGameLoaded3() {
        Logger.debug(TAG, "onGameLoaded()");
        reportGameLoaded();

        gameLoadTime = System.currentTimeMillis();

        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        gameLoaded = true;

        cancelTimeoutCheck();
    }

    /**
     * The result page receives scene, round, room and the play duration in seconds.
     */
    private void reportGameResult(int result, int score) {
        long duration = getGameDuration();
        BattleResultUtils.openResultPage(scene, result, score, gameDetail, this, roundId, roomId,
                duration);
        finish();
    }

    private void clearWebView() {
        WebViewUtils.clear(mWebView);
    }

    /**
     * Posts to the UI thread and shows the load-fail dialog only if no load signal has arrived by
     * then.
     */
    private void checkLoadTimeout() {
        runOnUiThread(new Runnable() {
            public void run() {
                Logger.debug(TAG, "checkGameLoadTimeOut()");
                if (!gameLoaded) {
                    Logger.debug(TAG, "checkGameLoadTimeOut() : time out, handle error");
                    showLoadFailDialog();
                    reportLoadTimeout();
                }
            }
        });
    }

    /**
     * Builds a new map on each call, so callers can add their own keys. room_id comes from
     * getOrCreateRoomId.
     */
    public Map<String, String> buildStatParams() {
        Map<String, String> params = new HashMap<String, String>(1);
        params.put("battle_type", BirthdayUtils.intToString(gameDetail.getClientBattleType()));
        params.put("game_id", gameDetail.getGameId());
        params.put("room_id", getOrCreateRoomId());
        params.put("source", "" + scene);

        return params;
    }

    /**
     * Built once by joining gameId, the user id and the current time in milliseconds as text, then
     * reused.
     */
    private String getOrCreateRoomId() {
        if (BirthdayUtils.isEmpty(roomId)) {
            StringBuilder sb = new StringBuilder(gameId);
            sb.append(AccountManager.getInstance().getUserId())
                    .append(BirthdayUtils.longToString(System.currentTimeMillis()));
            roomId = sb.toString();
        }

        return roomId;
    }

    private void reportGameStart() {
        StatisticReporter.report("GameStart", "开始游戏页", "游戏事件", "开始游戏", buildStatParams(),
                null);
    }

    /**
     * The three quit reports differ only in page name and extras; all carry the shared stat
     * params.
     */
    private void reportQuitClick() {
        ReachReport.Builder builder = new ReachReport.Builder();
        builder.withEventType("CLICK")
                .withPageId("")
                .withPageName("游戏中退出按钮")
                .withElementType("btn")
                .withTitle("")
                .withExtra1("游戏中页面")
                .withExtra2("左上角")
                .withExtras(buildStatParams());
        StatisticReporter.report(new ReachReport(builder));
    }

    private void reportQuitConfirm() {
        ReachReport.Builder builder = new ReachReport.Builder();
        builder.withEventType("CLICK")
                .withPageId("")
                .withPageName("游戏退出弹窗确定按钮")
                .withElementType("btn")
                .withTitle("")
                .withExtra1("游戏退出弹窗")
                .withExtra2("游戏退出弹窗")
                .withExtras(buildStatParams());
        StatisticReporter.report(new ReachReport(builder));
    }

    private void reportQuitCancel() {
        ReachReport.Builder builder = new ReachReport.Builder();
        builder.withEventType("CLICK")
                .withPageId("")
                .withPageName("游戏退出弹窗取消按钮")
                .withElementType("btn")
                .withTitle("")
                .withExtra1("游戏退出弹窗")
                .withExtra2("游戏退出弹窗")
                .withExtras(buildStatParams());
        StatisticReporter.report(new ReachReport(builder));
    }

    /**
     * Builds its own map, so this report has no room_id or source keys.
     */
    private void reportBackDialogShow() {
        Map<String, String> params = new HashMap<String, String>(1);
        params.put("battle_type", BirthdayUtils.intToString(gameDetail.getClientBattleType()));
        params.put("game_id", gameDetail.getGameId());
        params.put("remark", getString(R.string.battle_back_title));

        PageViewReport report = new PageViewReport();
        report.setUrl("游戏退出弹窗");
        report.setExtras(params);
        StatisticReporter.report(report);
    }

    /**
     * has_url is "1" when the cached game has a preload resource; is_load is "1" when the game URL
     * is in the file cache. A page view report follows.
     */
    private void reportGameLoaded() {
        Map<String, String> reportParams = buildStatParams();
        GameItemCache.CachedGame cachedGame = GameItemCache.getInstance().getGame("" + gameId);
        if (cachedGame != null && !TextUtils.isEmpty(cachedGame.preloadResource)) {
            reportParams.put("has_url", "1");
        } else {
            reportParams.put("has_url", "0");
        }

        if (CacheFiles.isCached(gameUrl)) {
            reportParams.put("is_load", "1");
        } else {
            reportParams.put("is_load", "0");
        }

        StatisticReporter.report("GameLOAD", "游戏加载页", "游戏事件", "游戏加载完成", reportParams, null);

        reportGamePageView();
    }

    private void reportLoadTimeout() {
        StatisticReporter.report("GameLOAD", "游戏加载页", "游戏事件", "游戏加载超时", buildStatParams(), null);
    }

    protected void reportGameException(String error) {
        Map<String, String> params = buildStatParams();
        params.put("error", error);
        StatisticReporter.report("GameException", "游戏进程页", "游戏事件", "COCOS游戏异常", params, null);
    }

    private void reportGamePageView() {
        PageViewReport report = new PageViewReport();
        report.setUrl("游戏中页面");
        report.setExtras(buildStatParams());
        StatisticReporter.report(report);
    }

    /**
     * game_time is 0 when the game never loaded.
     */
    private void reportGameEnd(String result, String score) {
        String gameTime = BirthdayUtils.longToString(getGameDuration());
        Map<String, String> params = buildStatParams();
        params.put("game_time", gameTime);
        params.put("result", result);
        params.put("score", score);
        StatisticReporter.report("GameEnd", "游戏结束", "游戏事件", "游戏结束", params, null);
    }

    /**
     * The handler exists only once onCreate has passed its checks, hence the null guard.
     */
    private void cancelTimeoutCheck() {
        if (timeoutHandler != null) {
            timeoutHandler.removeMessages(1000);
        }
    }

    public interface BackDialogListener {
        void onConfirm();

        void onCancel();
    }

    /**
     * The dialog cannot be cancelled, so the user must press the button; only the "ACTION_RETURN"
     * tag reaches the listener.
     */
    protected void showSingleButtonDialog(int contentResId, int buttonResId,
            final ErrorReturnListener listener) {
        final SimpleDialog dialog = new SimpleDialog(this);
        dialog.setContent(getString(contentResId));
        dialog.setFirstButtonText(getString(buttonResId));
        dialog.setFirstButtonTag("ACTION_RETURN");
        dialog.setFirstButtonStyle(1);

        dialog.setListener(new SimpleDialog.OnButtonClickListener() {
            @Override
            public void onButtonClick(String tag) {
                if (TextUtils.equals(tag, "ACTION_RETURN")) {
                    if (listener != null) {
                        listener.onReturn();
                    }
                }
            }
        });
        dialog.setCancelable(false);
        dialog.show();

    }

    /**
     * Every button dismisses the dialog first. The second button's "ACTION_BACK" tag calls
     * onConfirm, a "cancel" tag calls onCancel, and any other tag only dismisses.
     */
    protected void showConfirmDialog(int titleResId, int cancelResId, int confirmResId,
            final BackDialogListener listener) {

        final SimpleDialog dialog = new SimpleDialog(this);
        dialog.setContent(getString(titleResId));
        dialog.setFirstButtonText(getString(cancelResId));
        dialog.setSecondButtonText(getString(confirmResId));
        dialog.setSecondButtonTag("ACTION_BACK");

        dialog.setListener(new SimpleDialog.OnButtonClickListener() {
            @Override
            public void onButtonClick(String tag) {
                dialog.dismiss();

                if (TextUtils.equals(tag, "ACTION_BACK")) {
                    if (listener != null) {
                        listener.onConfirm();
                    }
                }

                if (TextUtils.equals(tag, "cancel")) {
                    if (listener != null) {
                        listener.onCancel();
                    }
                }
            }
        });
        dialog.show();
    }
}
