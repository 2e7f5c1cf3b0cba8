/*
 * Runs one match game inside a WebView and carries it from launch to a result. startBattle or
 * onViewCreated sets the game id, looks the game up in GameItemCache and builds the game URL.
 * battleType 1 pages load at once and talk to the page through JsCallSender. Other games get a
 * GameBridge, and battleType 2 pages load only once an encryption key and a room id exist. Page
 * signals arrive through the JsBridge JavaScript interface, which posts them to a main-thread
 * Handler, or through GameBridge callbacks, and both end in onGameLoaded2, onGameStart2,
 * onGameError2 and onGameOver2. showGame starts a load timeout, network watching and the
 * conference request, and voice chat opens only after both the conference reply and the game
 * start. A game over or a forced quit writes the outcome to BattleSession, opens the result page,
 * reports statistics and finishes the activity.
 */
package com.lanmera.game.battle.game;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanmera.account.AccountManager;
import com.lanmera.account.model.User;
import com.lanmera.app.GlideHelper;
import com.lanmera.base.GameItemCache;
import com.lanmera.base.ServiceLocator;
import com.lanmera.base.mvp.base.BaseFragment;
import com.lanmera.base.mvp.result.PackHandler;
import com.lanmera.common.util.Base64Utils;
import com.lanmera.common.util.Logger;
import com.lanmera.common.util.ToastUtils;
import com.lanmera.game.battle.BattleUtils;
import com.lanmera.game.battle.JsUtils;
import com.lanmera.game.battle.result.BattleResultActivity;
import com.lanmera.game.model.ConferenceInfo;
import com.lanmera.game.model.Player;
import com.lanmera.game.model.SecretKey;
import com.lanmera.game.model.SocketServerInfo;
import com.lanmera.game.session.BattleSession;
import com.lanmera.lianmai.bean.RoomInfo;
import com.lanmera.lianmai.gme.LianMaiManager;
import com.lanmera.lianmai.protocol.ILianMaiListener;
import com.lanmera.lianmai.utils.LianMaiUtils;
import com.lanmera.lianmai.view.LianMaiCtrlPanelPopupWindow;
import com.lanmera.migo.R;
import com.lanmera.monitor.NetworkMonitor;
import com.lanmera.router.core.Router;
import com.lanmera.preloadcache.CacheFiles;
import com.lanmera.preloadcache.PreloadWebViewClient;
import com.lanmera.security.crypto.EncryptionManager;
import com.lanmera.socket.client.SocketClient;
import com.lanmera.statistic.StatisticReporter;
import com.lanmera.ui.GameBridge;
import com.lanmera.ui.view.GameLoadingView;
import com.lanmera.util.BirthdayUtils;
import com.lanmera.util.ClickThrottle;
import com.lanmera.util.PermissionUtils;
import com.lanmera.util.WebViewUtils;
import com.lanmera.util.dialog.operatedialog.SimpleDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BattleFragment extends BaseFragment implements BattleContract.View2 {
    private final static String TAG = "cocosbattle";

    /**
     * Only FragmentHandler handles MSG_LOAD_TIMEOUT; JsBridge posts the other four codes to its
     * own Handler, so the values only need to differ within each handler.
     */
    private static final int MSG_LOAD_TIMEOUT = 1000;
    private static final int MSG_ON_GAME_LOADED = 1001;
    private static final int MSG_ON_GAME_START = 1002;
    private static final int MSG_ON_GAME_ERROR = 1003;
    private static final int MSG_ON_GAME_OVER = 1004;

    /**
     * Thirty seconds, counted from showGame; if onGameStart2 has not set gameReady by then,
     * checkLoadTimeout shows the load-fail dialog.
     */
    private static final int LOADING_TIMEOUT = 30 * 1000;

    /**
     * Bound to this view in registerPresenters; it answers requestServerInfo through
     * showServerInfo or showError.
     */
    private BattleContract.Presenter model = new BattleGamePresenter();
    private WebView webView;
    /**
     * Created in initViews, so any path that sends to the page needs the view to exist first.
     */
    private JsCallSender jsCaller;

    //连麦按钮
    private ImageView micButton;
    private RelativeLayout rootLayout;
    private ImageView backButton;

    /**
     * Set in onAttach only when the context implements FragmentListener, and notified in
     * onActivityCreated.
     */
    protected FragmentListener hostListener;
    private ConferenceInfo conferenceInfo;
    /**
     * Becomes true once a conference reply with ret 0 arrives; isLianMaiReady lets openLianMai
     * proceed only when gameStarted is also true.
     */
    private boolean conferenceReady = false;

    /**
     * Forwarded to the result page and to a restarted match, and reported as "source" in every
     * statistic.
     */
    private int source;

    /**
     * Set by onGameStart2 for every game version except "qingyu", so for "qingyu" games voice chat
     * never passes isLianMaiReady.
     */
    private boolean gameStarted = false;
    /**
     * False until onGameStart2 runs. While false, finishWithResult ends the match at once, and the
     * load timeout shows the fail dialog when it fires.
     */
    private boolean gameReady;
    /**
     * Set by showGame and cleared by markGameStopped; while true, the back key opens the exit
     * dialog and the volume keys are consumed.
     */
    private boolean gameRunning;
    /**
     * Set when the user quits a started GameBridge game; onGameOver2 then reports "-2000" instead
     * of the real score.
     */
    private boolean quitPending;
    /**
     * Keeps the voice chat button exposure event to a single report per fragment instance.
     */
    private boolean exposeSent;
    /**
     * adjustOrientation treats gameOrient 1 as portrait and 2 as landscape.
     */
    private int gameId, gameOrient;
    private String gameUrl, roomId, gameName;
    /**
     * Stays -1 until initGameInfo copies jsSdkVersion from the cache. 1 loads the page immediately
     * and uses JsCallSender. Any other value gets a GameBridge, and 2 also waits for an encryption
     * key before loading.
     */
    private int battleType = -1;
    /**
     * Filled by buildGameUrl; loadGameUrl loads exactly this string.
     */
    private String gameUrlWithParams;
    /**
     * Taken from the GV query parameter of the game URL, with "cocos" when absent; it selects the
     * voice chat path and the mic state channel.
     */
    private String gameVersion;

    /**
     * Stamped in onGameLoaded2; buildGameEndParams measures game_time from it, and 0 means the
     * page never reported loading.
     */
    private long loadTime;
    private GameLoadingView loadingView;

    //连麦相关
    private LianMaiManager lianMaiManager;
    private ILianMaiListener lianMaiListener;
    private LianMaiCtrlPanelPopupWindow ctrlPanel;
    /**
     * Tracks the voice chat state and is reported as mic_open; dispatchPageVisibility and the
     * permission callbacks keep it in step with the mic icon.
     */
    private boolean micOn;

    /**
     * Used here only to post and remove networkTimeoutTask on the main thread.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Looked up once by initGameInfo; when it is null, battle_type is reported empty.
     */
    private GameItemCache.CachedGame gameInfo;
    /**
     * Non-null only after initWebView runs with a battleType other than 1; its presence makes
     * finishWithResult wait for the game instead of ending at once.
     */
    private GameBridge gameUi;
    private Player opponent;

    /**
     * Fires 5 seconds after a lost connection unless a connected state cancels it; it then ends
     * the match through finishWithResult and reports a network error.
     */
    private Runnable networkTimeoutTask = new Runnable() {
        @Override
        public void run() {
            finishWithResult();
            statGameException("网络错误");
        }
    };
    /**
     * Only the first state argument is read. Each non-connected report queues another delayed
     * task, and removeCallbacks clears all queued ones when the connection returns.
     */
    private NetworkMonitor.NetworkListener networkCallback = new NetworkMonitor.NetworkListener() {
        @Override
        public void onNetworkChanged(NetworkMonitor.NetworkState state, NetworkMonitor.NetworkState networkState, NetworkMonitor.NetworkState networkState1) {
            if (state != null) {
                if (state.getState() != NetworkInfo.State.CONNECTED) {
                    ToastUtils.show(getContext(), getString(R.string.chat_hint_no_network));
                    uiHandler.postDelayed(networkTimeoutTask, 5000L);
                } else {
                    uiHandler.removeCallbacks(networkTimeoutTask);
                }
            }
        }
    };
    /**
     * Kept so sendGameLoadedToJs can resend the server address after the page loads, because
     * JsCallSender drops anything sent earlier.
     */
    private SocketServerInfo serverInfo;
    /**
     * Created in buildGameUrl, so showGame must run after initWebView or the timeout message has
     * no handler.
     */
    private FragmentHandler timeoutHandler;

    //cocos版本游戏的回调
    private GameBridge.GameListener gameCallbacks = new GameBridge.GameListener() {
        @Override
        public void onGameLoaded() {

        }

        @Override
        public void onInit() {
            onGameLoaded2();
        }

        @Override
        public void onStart() {
            onGameStart2();
        }

        @Override
        public void onAdWatched(int gold, String userId) {

        }

        @Override
        public void onGameException(String error) {
            onGameError2(error);
        }

        @Override
        public void onGameOver(String result) {
            onGameOver2(result);
        }
    };

    private PackHandler<ConferenceInfo> conferenceCallback = new PackHandler<ConferenceInfo>() {
        @Override
        protected void onSuccess2(ConferenceInfo conferenceInfo) {
            handleConference(conferenceInfo);
        }

        @Override
        protected void onError(String error) {
        }

        @Override
        protected void onFinish() {
        }

        // A reply from a finished activity is dropped. On ret 0 the conference is stored, and if
        // the server default opens voice chat, openLianMai is tried; before the game starts it
        // returns early and onGameStart2 tries again.
        protected void handleConference(ConferenceInfo conference) {
            if (isActivityGone()) {
                return;
            }

            if (conference != null && conference.ret == 0) {
                conferenceReady = true;
                conferenceInfo = conference;
                //请求成功，服务端默认开启连麦
                if (LianMaiUtils.defaultOpenLianMai(getContext())) {
                    openLianMai(buildRoomInfo());
                }
            }
        }
    };

    public void setSource(int source) {
        this.source = source;
    }

    /**
     * Looks up the cache only while gameInfo is null, so later calls change nothing. With no cache
     * entry, gameUrl, gameOrient and battleType keep their previous values.
     */
    private void initGameInfo() {
        if (gameInfo == null) {
            gameInfo = GameItemCache.getInstance().getGame(gameId + "");
            if (gameInfo != null) {
                gameName = gameInfo.title;
                gameUrl = gameInfo.gameUrl;
                gameOrient = gameInfo.gameOrient;
                battleType = gameInfo.jsSdkVersion;

                if (loadingView != null) {
                    loadingView.setGameImageUrl(gameInfo.icon);
                }
            }

            Logger.info(TAG, "onCreate() : gameUrl - " + gameUrl);
            Logger.info(TAG, "onCreate() : roomId - " + roomId);
            Logger.info(TAG, "onCreate() : gameId - " + gameId);
            Logger.info(TAG, "onCreate() : gameOrient - " + gameOrient);
        }
    }

    @Override
    protected List<String> getExtraPageNames() {
        List<String> pages = new ArrayList<>(4);
        pages.add("game_invitation");
        return pages;
    }

    /**
     * Starts from the cached game URL and appends the session parameters. For a URL with no GV,
     * gameId 12 and an en_US locale, it adds token, gameId=12, gameType=7, ruleId=0, an empty
     * clientInfo, G=M, P=A, GV=cocos, X-Locale-Country=US and X-Locale-Lang=en.
     */
    private String buildGameUrl() {
        // Side effect: the load-timeout handler is created here, before showGame needs it.
        timeoutHandler = new FragmentHandler(BattleFragment.this);
        gameVersion = Uri.parse(gameUrl).getQueryParameter("GV");
        if (TextUtils.isEmpty(gameVersion)) {
            gameVersion = "cocos";
        }
        // The version is published to BattleSession before the URL is built.
        BattleSession.getInstance().setGameVersion(gameVersion);

        Uri.Builder uriBuilder = Uri.parse(gameUrl).buildUpon();
        uriBuilder.appendQueryParameter("token", AccountManager.getInstance().getToken());
        // A game loaded while the match still runs learns its room later (setRoomInfo).
        if (battleType == 1 && !TextUtils.isEmpty(roomId)) {
            uriBuilder.appendQueryParameter("roomId", roomId);
        }
        uriBuilder.appendQueryParameter("gameId", String.valueOf(gameId));
        uriBuilder.appendQueryParameter("gameType", "7");
        uriBuilder.appendQueryParameter("ruleId", "0");
        uriBuilder.appendQueryParameter("clientInfo", "");
        uriBuilder.appendQueryParameter("G", "M");
        uriBuilder.appendQueryParameter("P", "A");
        uriBuilder.appendQueryParameter("GV", gameVersion);

        // Each locale part is added only when it is non-empty; a locale with a language but no
        // country adds only X-Locale-Lang.
        Locale locale = Locale.getDefault();
        if (locale != null) {
            String country = locale.getCountry();
            String lang = locale.getLanguage();
            if (!BirthdayUtils.isEmpty(country)) {
                uriBuilder.appendQueryParameter("X-Locale-Country", country);
            }
            if (!BirthdayUtils.isEmpty(lang)) {
                uriBuilder.appendQueryParameter("X-Locale-Lang", lang);
            }
        }

        return uriBuilder.build().toString();
    }

    /**
     * The URL has to be built first, because PreloadWebViewClient takes it and buildGameUrl sets
     * gameVersion, which the voice chat check reads. The page reaches native code under the name
     * "NativeInterface". battleType 1 loads now; other types wait for loadGameUrl from the key
     * listener or onRoomChanged.
     */
    private void initWebView() {
        gameUrlWithParams = buildGameUrl();

        webView.addJavascriptInterface(new JsBridge(this), "NativeInterface");
        GameItemCache.CachedGame cacheGame = GameItemCache.getInstance().getGame(gameId + "");
        webView.setWebViewClient(new PreloadWebViewClient(gameUrlWithParams, gameId,
                cacheGame != null ? cacheGame.preloadResource : null, getContext()));
        if (battleType == 1) {
            loadGameUrl();
        } else {
            gameUi = new GameBridge(webView, gameCallbacks);
        }

        if (!gameVersion.equals("qingyu")) {
            initLianMai();
        }

        Logger.info(TAG, "initwebview() : url - " + gameUrl);
    }

    //加载游戏url
    public void loadGameUrl() {
        if (!TextUtils.isEmpty(gameUrlWithParams) && URLUtil.isValidUrl(gameUrlWithParams)
                && webView != null) {
            webView.loadUrl(gameUrlWithParams);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.info(TAG, "onCreateView() : url - ");
        View view = inflater.inflate(R.layout.fragment_battle, null);
        return view;
    }

    @Override
    public void initViews() {
        webView = (WebView) getView().findViewById(R.id.web_view);
        WebSettings webSettings = webView.getSettings();
        webSettings.setTextZoom(100);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        jsCaller = new JsCallSender(webView);

        micButton = (ImageView) getView().findViewById(R.id.btn_mic);
        micButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ClickThrottle drops rapid repeat taps so the room is not entered and left in
                // quick succession.
                if (!ClickThrottle.isRapidRepeat()) {
                    onMicButtonClick();
                }
            }
        });

        if (getView() instanceof RelativeLayout) {
            rootLayout = (RelativeLayout) getView();
        }
        loadingView = (GameLoadingView) getView().findViewById(R.id.loading_game);
        gameReady = false;

        GameItemCache.CachedGame cacheGame = GameItemCache.getInstance().getGame(gameId + "");
        if (cacheGame != null) {
            loadingView.setGameImageUrl(cacheGame.icon);
        }

        backButton = (ImageView) getView().findViewById(R.id.ic_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showExitDialog();
            }
        });

        //游戏还未初始化，隐藏返回按钮
        backButton.setVisibility(View.GONE);
        // The whole page stays invisible until showGame, so the game cannot be seen while it loads
        // behind the scenes.
        rootLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Stores the match data, asks the presenter for the battle server address and sets up the game
     * if the id is valid. onViewCreated also calls loadGameIfValid, so the game is set up by
     * whichever call has both a view and a non-zero id.
     */
    public void startBattle(int gameId, String roomId, Player opponent) {
        this.gameId = gameId;
        this.roomId = roomId;
        this.opponent = opponent;
        model.requestServerInfo(gameId + "", AccountManager.getInstance().getUserId() + "");
        loadGameIfValid();
    }

    private void loadGameIfValid() {
        //gameId != 0 时数据有效
        if (gameId != 0) {
            initGameInfo();
            initWebView();
            hideMicIfQingyu();
        }
    }

    /**
     * Hides the mic button only for a "qingyu" game with battleType 2; initWebView never sets up
     * voice chat for "qingyu".
     */
    private void hideMicIfQingyu() {
        if (!TextUtils.isEmpty(gameVersion) && gameVersion.equals("qingyu") && battleType == 2) {
            micButton.setVisibility(View.GONE);
        }
    }

    /**
     * Runs only for battleType 2. On success the key and IV go to EncryptionManager, and a ready
     * listener then loads the page once roomId is also known.
     */
    public void fetchSecretKey() {
        if (battleType == 2) {
            ServiceLocator.getGameService().getSecretKey(AccountManager.getInstance().getSessionId()).enqueue(new PackHandler<SecretKey>() {
                @Override
                protected void onSuccess2(SecretKey secretKey) {
                    handleSecretKey(secretKey);
                }

                protected void handleSecretKey(SecretKey secretKey) {
                    EncryptionManager.setKey(secretKey.getEncKey(), secretKey.getEncIV());
                    initKeyCheckListener();
                }

                @Override
                protected void onError(String error) {
                }

                @Override
                protected void onFinish() {
                }
            });
        }
    }

    /**
     * If the room arrives after the key, this listener's condition fails and onRoomChanged loads
     * the page instead.
     */
    private void initKeyCheckListener() {
        EncryptionManager.addReadyListener(new EncryptionManager.ReadyListener() {
            @Override
            public void onReady(boolean ready) {
                if (ready && !TextUtils.isEmpty(roomId)) {
                    loadGameUrl();
                }
            }
        });
    }

    /**
     * Resets EncryptionManager only when it reports ready; finishBattle calls it for battleType 2
     * games.
     */
    public void bindPresenters() {
        if (EncryptionManager.isReady()) {
            EncryptionManager.reset();
        }
    }

    @Override
    protected void registerPresenters(PresenterBinder binder) {
        binder.bind(model, this);
    }

    /**
     * initViews must come before loadGameIfValid because initWebView and hideMicIfQingyu use the
     * WebView and the mic button. setRetainInstance keeps this instance across configuration
     * changes, such as the rotation adjustOrientation can cause.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        loadGameIfValid();
        setRetainInstance(true);
    }

    /**
     * The mic icon and micOn copy whether the manager is already in a room, so a voice chat begun
     * before the match shows as on.
     */
    private void initLianMai() {
        lianMaiManager = LianMaiManager.getInstance();
        lianMaiListener = new RoomStateListener(this);
        lianMaiManager.registerLianMaiListener(lianMaiListener);
        micButton.setImageResource(lianMaiManager.isIdle() ? R.drawable.ic_game_mic_off : R.drawable.ic_game_mic_on);
        micOn = !lianMaiManager.isIdle();
    }

    /**
     * The voice chat room was already entered when the match came in: show the voice chat as on.
     */
    public void onLianMaiStarted() {
        dispatchPageVisibility(true);
    }

    /**
     * battleType 1 pages get the new room through setRoomInfo; it is dropped if the page has not
     * loaded yet, and onGameLoaded2 sends it then. Other types load the page here only when the
     * key is already set.
     */
    public void onRoomChanged(String roomId, Player opponent) {
        this.roomId = roomId;
        this.opponent = opponent;
        if (battleType == 1) {
            jsCaller.sendRoomInfo();
        } else if (EncryptionManager.isReady()) {
            // The key came before the room (a match): the game waited for both (initKeyCheckListener).
            loadGameUrl();
        }
    }

    /**
     * Only a locked orientation is switched. For example, a landscape-locked activity with
     * gameOrient 1 becomes portrait, while sensor or unspecified orientations are left as they
     * are.
     */
    private void adjustOrientation() {
        if (getActivity() != null) {
            int currentOrient = getActivity().getRequestedOrientation();
            if (currentOrient == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && gameOrient == 1) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if (currentOrient == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && gameOrient == 2) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
    }

    /**
     * Needs initWebView (timeoutHandler) and initViews (rootLayout) to have run. sendShowGame
     * reaches the page only after it has loaded and received its room info.
     */
    public void showGame() {
        adjustOrientation();

        gameRunning = true;
        timeoutHandler.sendEmptyMessageDelayed(MSG_LOAD_TIMEOUT, LOADING_TIMEOUT);
        rootLayout.setVisibility(View.VISIBLE);
        if (battleType == 1) {
            jsCaller.sendShowGame();
        }

        // Removed again in onDestroy.
        NetworkMonitor.getInstance(getContext()).addListener(networkCallback);
        statGameShow();
        // The conference request takes the opponent and room from BattleSession, not from this
        // fragment's fields.
        fetchConference();
    }

    @Override
    public void showServerInfo(SocketServerInfo serverInfo) {
        this.serverInfo = serverInfo;
        jsCaller.sendServerInfo(this.serverInfo.getHost(), this.serverInfo.getProtocol(), this.serverInfo.getPort() + "");
        // Cocos games talk to the battle server through the native socket.
        if (gameUi != null) {
            SocketClient.getInstance().connect(serverInfo);
        }
    }

    @Override
    public void showError(String error) {
        model.requestServerInfo(gameId + "", AccountManager.getInstance().getUserId() + "");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }


    /**
     * Leaves the room and detaches the listener; the null lets later mic taps return early.
     */
    private void releaseLianMai() {
        if (lianMaiManager != null) {
            lianMaiManager.exitRoom();
            lianMaiManager.unregisterLianMaiListener(lianMaiListener);
            lianMaiManager = null;
        }
    }

    /**
     * After this the back key and the volume keys fall through to the host.
     */
    public void markGameStopped() {
        gameRunning = false;
    }

    /**
     * Confirming ends the match through finishWithResult; both answers and the dialog display are
     * reported.
     */
    private void showExitDialog() {
        showConfirmDialog(R.string.battle_back_title, R.string.battle_back_no, R.string.battle_back_yes,
                new ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        finishWithResult();
                        statExitConfirm();
                    }

                    @Override
                    public void onCancel() {
                        statExitCancel();
                    }
                }
        );
        statExitDialogShow();
    }

    /**
     * A single-button dialog that touches outside and the back key cannot close, so the return
     * callback is the only way out.
     */
    protected void showReturnDialog(int msgId, int btnTextId, final ReturnCallback callback) {
        SimpleDialog simpleDialog = new SimpleDialog(getContext());
        simpleDialog.setContent(getString(msgId));
        simpleDialog.setFirstButtonText(getString(btnTextId));
        simpleDialog.setFirstButtonTag("ACTION_RETURN");
        simpleDialog.setFirstButtonStyle(1);
        simpleDialog.setListener(new SimpleDialog.OnButtonClickListener() {
            @Override
            public void onButtonClick(String tag) {
                if (TextUtils.equals(tag, "ACTION_RETURN") && callback != null) {
                    callback.onReturn();
                }
            }
        });
        simpleDialog.setCanceledOnTouchOutside(false);
        simpleDialog.setCancelable(false);
        simpleDialog.show();
    }

    /**
     * The right button carries the ACTION_BACK tag and confirms; a click reported with the
     * "cancel" tag runs onCancel. The dialog is dismissed after any click.
     */
    protected void showConfirmDialog(int msgId, int btnLeft, int btnRight, final ConfirmCallback callback) {
        final SimpleDialog simpleDialog = new SimpleDialog(getContext());
        simpleDialog.setContent(getString(msgId));
        simpleDialog.setFirstButtonText(getString(btnLeft));
        simpleDialog.setSecondButtonText(getString(btnRight));
        simpleDialog.setSecondButtonTag("ACTION_BACK");
        simpleDialog.setListener(new SimpleDialog.OnButtonClickListener() {
            @Override
            public void onButtonClick(String tag) {
                if (TextUtils.equals(tag, "ACTION_BACK") && callback != null) {
                    callback.onConfirm();
                }
                if (TextUtils.equals(tag, "cancel") && callback != null) {
                    callback.onCancel();
                }
                simpleDialog.dismiss();
            }
        });
        simpleDialog.show();
    }

    public interface ConfirmCallback {
        public void onConfirm();

        public void onCancel();
    }

    public interface ReturnCallback {
        public void onReturn();
    }

    private void statExitClick() {
        StatisticReporter.reportClick("CLICK",
                null,
                "游戏中退出按钮",
                "btn",
                "游戏中页面",
                "左上角",
                commonStatParams()
        );
    }

    private void statExitConfirm() {
        StatisticReporter.reportClick("CLICK",
                null,
                "游戏退出弹窗确定按钮",
                "btn",
                "游戏退出弹窗",
                "游戏退出弹窗",
                commonStatParams()
        );
    }

    private void statExitCancel() {
        StatisticReporter.reportClick("CLICK",
                null,
                "游戏退出弹窗取消按钮",
                "btn",
                "游戏退出弹窗",
                "游戏退出弹窗",
                commonStatParams()
        );
    }

    /**
     * The exposeSent flag makes later calls no-ops, whichever path reaches here first.
     */
    private void statMicExpose() {
        if (!exposeSent) {
            exposeSent = true;
            StatisticReporter.reportExpose("EXPOSE",
                    null,
                    "游戏中连麦按钮",
                    "btn",
                    "跳转链接",
                    "游戏中页面",
                    "右上角",
                    commonStatParams()
            );
        }
    }

    private void statMicClick() {
        StatisticReporter.reportClick("CLICK",
                null,
                "游戏中连麦按钮",
                "btn",
                "游戏中页面",
                "右上角",
                commonStatParams()
        );
    }

    /**
     * Without a GameBridge, or before the game has started, the match ends now as a loss: result
     * "1", one more lost round, the result page, a "-2000" end event and the finish. A started
     * GameBridge game is instead asked to end through sendReady, and quitPending makes onGameOver2
     * report "-2000".
     */
    private void finishWithResult() {
        if (gameUi == null || !gameReady) {
            BattleSession session = BattleSession.getInstance();
            session.setResult("1");
            session.setRoundsLost(session.getRoundsLost() + 1);
            openResultPage();

            statGameEnd("-2000", System.currentTimeMillis());

            finishBattle();
        } else {
            gameUi.sendReady();
            quitPending = true;
        }
    }

    private void openResultPage() {
        BattleResultActivity.start(getActivity(), source);
    }

    /**
     * Does nothing when voice chat was never set up (the "qingyu" version). When idle it opens a
     * room only if conference info exists, yet still saves the preference as on; otherwise it
     * leaves the room and saves it as off.
     */
    private void onMicButtonClick() {
        if (lianMaiManager == null) {
            return;
        }
        if (lianMaiManager.isIdle()) {
            //加入房间
            if (buildRoomInfo() != null) {
                openLianMai(buildRoomInfo());
            }
            //更新用户连麦状态
            LianMaiUtils.saveOpenOrCloseLianMai(getContext(), true);
        } else {
            //离开房间
            closeLianMai();
            LianMaiUtils.saveOpenOrCloseLianMai(getContext(), false);
        }

        statMicClick();
    }

    /**
     * Three gates, in order: the conference reply and the game start, the user agreement, then
     * runtime permissions. On a grant the UI turns on before enterRoom, and the room's outcome
     * comes back later through RoomStateListener. A denial leaves the mic off.
     */
    private void openLianMai(final RoomInfo roomInfo) {
        //连麦未准备好，退出
        if (!isLianMaiReady()) {
            return;
        }

        //连麦协议未同意
        if (!LianMaiUtils.isLianMaiUserAgreementEnabled(getContext())) {
            ToastUtils.show(getActivity(), R.string.lianmai_user_agreement_needs);
            return;
        }

        LianMaiUtils.checkPermissions(getActivity(), new PermissionUtils.PermissionCallback() {
            @Override
            public void onGranted(List<String> permissions) {
                //权限开启成功开始加入房间
                Logger.info(TAG, "openLianMai() : onSucceed " + Thread.currentThread());
                dispatchPageVisibility(true);
                if (lianMaiManager != null) {
                    lianMaiManager.enterRoom(roomInfo);
                }

                micOn = true;
                statMicExpose();
            }

            @Override
            public void onDenied(List<String> permissions) {
                Logger.info(TAG, "openLianMai() : onFailed " + Thread.currentThread());
                ToastUtils.show(getContext(), R.string.lianmai_permission_needs);
                micOn = false;
                statMicExpose();
            }
        });
    }

    /**
     * The UI turns off first; the exit itself is reported later through onExitRoom.
     */
    private void closeLianMai() {
        dispatchPageVisibility(false);
        lianMaiManager.exitRoom();
    }

    /**
     * Returns true to tell the host the key was consumed; outside a running game the host handles
     * it.
     */
    public boolean onBackPressed() {
        if (gameRunning) {
            showExitDialog();
            statExitClick();
            return true;
        }
        return false;
    }

    /**
     * The WebView is destroyed before the activity finishes so the page stops at once; battleType
     * 2 also resets the encryption state.
     */
    private void finishBattle() {
        WebViewUtils.destroy(webView);

        if (getActivity() != null) {
            getActivity().finish();
        }

        if (battleType == 2) {
            bindPresenters();
        }
    }

    @Override
    public void onDestroy() {
        Logger.info(TAG, "onDestroy()");

        releaseLianMai();
        cancelTimeout();
        if (gameUi != null) {
            gameUi.release();
        }
        super.onDestroy();

        uiHandler.removeCallbacks(networkTimeoutTask);
        NetworkMonitor.getInstance(getContext()).removeListener(networkCallback);

        // A conference reply already in flight still reaches handleConference, which drops it once
        // the activity is gone.
        if (conferenceCallback != null) {
            conferenceCallback = null;
        }
    }

    /**
     * Error "3002" starts a new match with the same game data and closes this one. Any other code
     * shows BattleUtils' message for it with a return button that clears the session, opens the
     * home route and finishes.
     */
    private void handleGameError(String error) {
        if ("3002".equals(error)) {
            BattleUtils.startMatch(getActivity(), gameId, gameName, gameUrl, gameOrient, null, true, source);
            finishBattle();
        } else {
            showReturnDialog(BattleUtils.errorStringRes(error), R.string.battle_error_return,
                    new ReturnCallback() {
                        @Override
                        public void onReturn() {
                            BattleSession.getInstance().clear();
                            Router.open("xgame://migo.com/home");
                            finishBattle();
                        }
                    }
            );
        }
    }

    /**
     * The WebView is destroyed before the dialog appears, so the page stops while the user reads
     * it.
     */
    private void showLoadFailDialog() {
        WebViewUtils.destroy(webView);
        showReturnDialog(R.string.game_load_fail, R.string.battle_error_return,
                new ReturnCallback() {
                    @Override
                    public void onReturn() {
                        BattleSession.getInstance().clear();
                        Router.open("xgame://migo.com/home");
                        finishBattle();
                    }
                }
        );
    }

    /**
     * Static and holding the fragment weakly, so the WebView that owns this bridge does not keep a
     * destroyed fragment alive.
     */
    private static class JsBridge {
        private WeakReference<BattleFragment> fragmentRef;

        public JsBridge(BattleFragment fragment) {
            super();
            fragmentRef = new WeakReference<>(fragment);
        }

        /**
         * JavascriptInterface methods run on a WebView background thread. This Handler is created
         * in initWebView on the main thread, so posting through it moves the lifecycle calls onto
         * the main thread.
         */
        private Handler messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Messages are dropped once the fragment is collected or its activity is finishing
                // or destroyed.
                if (fragmentRef != null) {
                    BattleFragment fragment = fragmentRef.get();
                    if (fragment != null && !fragment.isActivityGone()) {
                        switch (msg.what) {
                            case MSG_ON_GAME_LOADED:
                                fragment.onGameLoaded2();
                                break;
                            case MSG_ON_GAME_START:
                                fragment.onGameStart2();
                                break;
                            case MSG_ON_GAME_ERROR:
                                fragment.onGameError2((String) msg.obj);
                                break;
                            case MSG_ON_GAME_OVER:
                                fragment.onGameOver2((String) msg.obj);
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        };

        @JavascriptInterface
        public void onGameLoaded() {
            messageHandler.sendEmptyMessage(MSG_ON_GAME_LOADED);
        }

        @JavascriptInterface
        public void onGameStart() {
            messageHandler.sendEmptyMessage(MSG_ON_GAME_START);
        }

        @JavascriptInterface
        public void onGameError(String error) {
            Message msg = Message.obtain();
            msg.what = MSG_ON_GAME_ERROR;
            msg.obj = error;
            messageHandler.sendMessage(msg);
        }

        @JavascriptInterface
        public void onGameOver(String jsonResult) {
            Message msg = Message.obtain();
            msg.what = MSG_ON_GAME_OVER;
            msg.obj = jsonResult;
            messageHandler.sendMessage(msg);
        }

        @JavascriptInterface
        public byte[] requestUrlByteArray(String url) {
            Logger.info(TAG, "requestUrlByteArray()  ");
            return JsUtils.requestUrlByteArray(url);
        }

        @JavascriptInterface
        public String requestUrlBase64String(String url) {
            Logger.info(TAG, "requestUrlBase64String()  ");
            String content = JsUtils.requestUrlBase64String(url);
            Logger.info(TAG, "requestUrlBase64String() end ");

            return content;
        }

        @JavascriptInterface
        public String requestEncrKey() {
            Logger.info(TAG, "requestEncrKey()  ");

            // 格式：key;iv
            return EncryptionManager.getKey() + ";" + EncryptionManager.getIv();
        }
    }

    /**
     * Setting gameLoaded unblocks every JsCallSender send. loadTime starts the game_time clock,
     * and battleType 1 pages then get everything that was dropped while loading.
     */
    private void onGameLoaded2() {
        Logger.info(TAG, "onGameLoaded()");
        jsCaller.gameLoaded = true;
        loadTime = System.currentTimeMillis();

        statLoadDone();

        if (battleType == 1) {
            sendGameLoadedToJs();
        }
    }

    /**
     * The order matters: sendRoomInfo sets gameShown, which sendShowGame needs. With no roomId
     * yet, both room info and showGame are skipped until onRoomChanged and showGame send them.
     */
    private void sendGameLoadedToJs() {
        if (serverInfo != null) {
            jsCaller.sendServerInfo(serverInfo.getHost(), serverInfo.getProtocol(), serverInfo.getPort() + "");
        }
        jsCaller.sendRoomInfo();
        jsCaller.sendShowGame();
    }

    /**
     * Hides the loading view and, except for "qingyu", marks the game started, pushes the mic
     * state and tries the server-default voice chat; isLianMaiReady can pass only from here on.
     * battleType 2 saves the preference as off. Finally the back button appears, gameReady is set
     * and the load timeout stops.
     */
    private void onGameStart2() {
        Logger.info(TAG, "onGameStart()");
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }

        if (!gameVersion.equals("qingyu")) {
            //游戏已经开始，更新JS的连麦状态
            gameStarted = true;
            updateMicStateToJs(micOn);

            if (battleType == 2) {
                // Saved before the default check, so a later manual tap decides the stored
                // preference again.
                LianMaiUtils.saveOpenOrCloseLianMai(getContext(), false);
            }
            //服务端默认开启连麦配置
            if (LianMaiUtils.defaultOpenLianMai(getContext())) {
                openLianMai(buildRoomInfo());
            } else {
                statMicExpose();
            }
        }

        //游戏开始后 显示返回按钮
        if (backButton != null) {
            backButton.setVisibility(View.VISIBLE);
        }

        gameReady = true;
        cancelTimeout();
        statWaitOpponent();
    }

    /**
     * FragmentHandler already runs on the main thread, so runOnUiThread executes at once. Nothing
     * happens if the game started in the meantime.
     */
    private void checkLoadTimeout() {
        if (getActivity() != null)
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Logger.info(TAG, "checkGameLoadTimeOut()");
                    if (!gameReady) {
                        Logger.info(TAG, "checkGameLoadTimeOut() : time out, handle error");
                        showLoadFailDialog();

                        statLoadTimeout();
                    }
                }
            });
    }

    /**
     * The timeout is stopped too, so a load-fail dialog cannot follow the error dialog.
     */
    private void onGameError2(String error) {
        Logger.info(TAG, "onGameError() : " + error);
        handleGameError(error);

        cancelTimeout();
        statGameException(error);
    }

    /**
     * Accepts either a JSON object with a "result" field or a bare value. {"result":"3"} gives "3"
     * and one more won round. A bare "1" fails to parse, keeps the raw "1" and counts a lost
     * round. An object without "result" gives an empty string and score "0".
     */
    private void onGameOver2(String jsonResult) {
        Logger.info(TAG, "onGameOver() : " + jsonResult);
        BattleSession session = BattleSession.getInstance();

        try {
            JSONObject resultJson = new JSONObject(jsonResult);
            jsonResult = resultJson.optString("result");
        } catch (Exception e) {
        }

        String score;
        if ("3".equals(jsonResult)) {
            score = "3";
            session.setRoundsWon(session.getRoundsWon() + 1);
        } else if ("1".equals(jsonResult)) {
            score = "1";
            session.setRoundsLost(session.getRoundsLost() + 1);
        } else if ("2".equals(jsonResult)) {
            score = "2";
        } else {
            score = "0";
        }
        session.setResult(score);

        openResultPage();

        // A quit requested through finishWithResult is reported as "-2000", though the session
        // still holds the page's score.
        if (quitPending) {
            statGameEnd("-2000", System.currentTimeMillis());
        } else {
            statGameEnd(score, System.currentTimeMillis());
        }

        finishBattle();
    }

    private void statExitDialogShow() {
        StatisticReporter.reportPage("游戏退出弹窗", "READY",
                commonStatParams()
        );
    }

    private void statGameShow() {
        StatisticReporter.reportPage("游戏中页面", "READY",
                commonStatParams()
        );
    }

    private void statWaitOpponent() {
        StatisticReporter.reportEvent("WartPlayer", "开始游戏页",
                "游戏事件", "对方进入房间", commonStatParams(), null);
    }

    private void statLoadDone() {
        StatisticReporter.reportEvent("GameLOAD", "游戏加载页",
                "游戏事件", "游戏加载完成", loadStatParams(), null);
    }

    private void statLoadTimeout() {
        StatisticReporter.reportEvent("GameLOAD", "游戏加载页",
                "游戏事件", "游戏加载超时", commonStatParams(), null);
    }

    private void statGameEnd(String result, long endTime) {
        StatisticReporter.reportEvent("GameEnd", "游戏结束页",
                "游戏事件", "游戏结束", buildGameEndParams(result, endTime), null);
    }

    private void statGameException(String error) {
        StatisticReporter.reportEvent("GameException", "游戏进程页",
                "游戏事件", "COCOS游戏异常", buildErrorParams(error), null);
    }

    /**
     * The base parameter set for every event. room_id may be null, battle_type is empty without a
     * cache entry, and other_id is added only when an opponent is known.
     */
    private Map<String, String> commonStatParams() {
        Map<String, String> params = com.google.common.collect.Maps.newHashMap();
        params.put("game_id", Integer.toString(gameId));
        params.put("room_id", roomId);
        params.put("source", source + "");

        if (gameInfo == null) {
            params.put("battle_type", "");
        } else {
            params.put("battle_type", gameInfo.clientBattleType + "");
        }

        params.put("microom_id", BattleSession.getInstance().getLianMaiRoomId() + "");
        if (opponent != null) {
            params.put("other_id", opponent.getUserId() + "");
        }
        params.put("mic_open", micOn ? "1" : "0");

        return params;
    }

    /**
     * is_load is "1" only when the game has a preload list and its URL is in CacheFiles; has_url
     * is "1" whenever a preload list exists, so is_load "1" implies has_url "1".
     */
    private Map<String, String> loadStatParams() {
        Map<String, String> params = commonStatParams();

        GameItemCache.CachedGame cacheGame = GameItemCache.getInstance().getGame(gameId + "");
        boolean hasCache = cacheGame != null
                && !TextUtils.isEmpty(cacheGame.preloadResource)
                && CacheFiles.isCached(cacheGame.gameUrl);

        params.put("is_load", hasCache ? "1" : "0");
        params.put("has_url",
                cacheGame != null ? !TextUtils.isEmpty(cacheGame.preloadResource) ? "1" : "0" : "0"
        );

        return params;
    }

    /**
     * game_time is in whole seconds: loaded at 10,000 ms and ended at 95,500 ms gives 85, and a
     * page that never loaded gives 0.
     */
    private Map<String, String> buildGameEndParams(String result, long endTime) {
        Map<String, String> params = commonStatParams();
        params.put("result", result);
        if (loadTime > 0) {
            params.put("game_time", String.valueOf((endTime - loadTime) / 1000));
        } else {
            params.put("game_time", String.valueOf(0));
        }

        return params;
    }

    private Map<String, String> buildErrorParams(String error) {
        Map<String, String> params = commonStatParams();
        params.put("error", error);

        return params;
    }

    private void statMicConnected() {
        StatisticReporter.reportEvent("MicConnection", "游戏进程页",
                "聊天事件", "连麦成功", commonStatParams(), null);
    }

    /**
     * A failed room entry also turns the mic UI off before it is reported.
     */
    private void statMicFailed(String error) {
        dispatchPageVisibility(false);

        Map<String, String> params = commonStatParams();
        params.put("error", error);

        StatisticReporter.reportEvent("MicConnection", "游戏进程页",
                "聊天事件", "连麦失败", params, null);
    }

    private void statMicClosed() {
        StatisticReporter.reportEvent("MicConnection", "游戏进程页",
                "聊天事件", "关麦", commonStatParams(), null);
    }

    //更新连麦状态
    private void dispatchPageVisibility(boolean in) {
        Logger.info(TAG, "updateLianMai() : in - " + in);
        //向游戏推送连麦状态
        updateMicStateToJs(in);

        if (ctrlPanel != null && ctrlPanel.isShowing()) {
            ctrlPanel.updateViews();
        }
        micButton.setImageResource(in ? R.drawable.ic_game_mic_on : R.drawable.ic_game_mic_off);
        micOn = in;
    }

    //连麦状态推送给游戏
    private void updateMicStateToJs(boolean in) {
        if (webView != null) {
            if (battleType == 1) {
                JSONObject param = new JSONObject();
                try {
                    param.put("0", in == true ? 1 : 0);
                    Logger.info(TAG, "updateLianMaiStateToJs() : " + String.format("javascript: %s('%s')", "updateConnectMicState", param.toString()));
                    webView.loadUrl(String.format("javascript: %s('%s')", "updateConnectMicState", param.toString()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (gameVersion.equals("cocos")) {
                if (gameUi != null) {
                    gameUi.sendSelfStatus(in);
                }
            }
        }
    }

    /**
     * Only code 900001 switches the mic UI off; every error is reported with its code and message.
     */
    private void onLianMaiError(int errCode, String errMsg) {
        Logger.info(TAG, "onLianMaiError : errCode - " + errCode + ", errMsg - " + errMsg);

        if (errCode == 900001) {
            dispatchPageVisibility(false);
        }

        Map<String, String> params = commonStatParams();
        params.put("error", "code:" + errCode + "  msg:" + errMsg);
        StatisticReporter.reportEvent("MicConnection", "游戏进程页",
                "聊天事件", "连麦异常", params, null);
    }

    /**
     * Static with a weak fragment reference, so a pending timeout message does not keep a
     * destroyed fragment alive; it handles MSG_LOAD_TIMEOUT only.
     */
    private static class FragmentHandler extends Handler {
        private WeakReference<BattleFragment> fragmentRef;

        public FragmentHandler(BattleFragment battleFragment) {
            fragmentRef = new WeakReference<>(battleFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (fragmentRef != null) {
                BattleFragment fragment = fragmentRef.get();
                if (fragment != null && !fragment.isActivityGone()) {
                    switch (msg.what) {
                        case MSG_LOAD_TIMEOUT:
                            fragment.checkLoadTimeout();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Does nothing before buildGameUrl has created the handler.
     */
    private void cancelTimeout() {
        if (timeoutHandler != null) {
            timeoutHandler.removeMessages(MSG_LOAD_TIMEOUT);
        }
    }

    /**
     * Turns voice chat room events into statistics and UI updates. getFragment yields null once
     * the fragment is collected or its activity is finishing, so late events are dropped.
     */
    private static class RoomStateListener implements ILianMaiListener.onRoomState {
        private WeakReference<BattleFragment> fragmentRef;

        public RoomStateListener(BattleFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        private BattleFragment getFragment() {
            return fragmentRef == null ? null :
                    fragmentRef.get() == null || fragmentRef.get().isActivityGone() ?
                            null : fragmentRef.get();
        }

        @Override
        public void onEnterRoomSuccess() {
            BattleFragment fragment = getFragment();
            if (fragment != null) {
                fragment.statMicConnected();
            }
        }

        @Override
        public void onEnterRoomFail(String reason) {
            BattleFragment fragment = getFragment();
            if (fragment != null) {
                fragment.statMicFailed(reason);
            }
        }

        @Override
        public void onExitRoom() {
            BattleFragment fragment = getFragment();
            if (fragment != null) {
                fragment.statMicClosed();
            }
        }

        @Override
        public void onError(int errCode, String errMsg) {
            BattleFragment fragment = getFragment();
            if (fragment != null) {
                fragment.onLianMaiError(errCode, errMsg);
            }
        }
    }

    /**
     * An inner class because it reads roomId, opponent and resources from the fragment; it holds
     * the WebView weakly. gameLoaded is set by onGameLoaded2, and gameShown is set once room info
     * has been sent.
     */
    private class JsCallSender {
        private WeakReference<WebView> webViewRef;
        private boolean gameLoaded;
        private boolean gameShown;

        public JsCallSender(WebView webView) {
            webViewRef = new WeakReference<>(webView);
        }

        /**
         * Wraps every call as {"method":…,"param":…} and passes it to xiaomiCallback as a
         * single-quoted JS string. Backslashes are doubled before quotes are escaped, because
         * reversing the order would double the escape added to each quote. A null param removes
         * the key, so showGame carries only the method.
         */
        private void sendToJs(String method, JSONObject param) {
            if (gameLoaded && webViewRef.get() != null) {
                JSONObject json = new JSONObject();
                try {
                    json.put("method", method);
                    json.put("param", param);
                    // 转义后放入单引号包裹的JS字符串
                    String escaped = json.toString().replace("\\", "\\\\").replace("'", "\\'");
                    webViewRef.get().loadUrl(String.format("javascript: %s('%s')", "xiaomiCallback", escaped));
                    Logger.info(TAG, "  send  to js " + json.toString());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        public void sendServerInfo(String host, String protocol, String port) {
            if (gameLoaded) {
                JSONObject param = new JSONObject();
                try {
                    param.put("host", host);
                    param.put("protocol", protocol);
                    param.put("port", port);
                    sendToJs("setServerInfo", param);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        public void sendShowGame() {
            if (gameLoaded && gameShown) {
                sendToJs("showGame", null);
            }
        }

        /**
         * The initial payload carries the default avatar for both players; each real avatar
         * follows later as a receiveHeadImage call keyed by user id.
         */
        public void sendRoomInfo() {
            if (gameLoaded) {
                RoomPayload payload = buildRoomPayload();

                if (payload != null) {
                    gameShown = true;
                    try {
                        JSONObject param = new JSONObject();
                        param.put("roomId", payload.roomId);
                        param.put("selfInfo", buildPlayerJson(payload.selfPlayer));
                        param.put("peerInfo", buildPlayerJson(payload.peerPlayer));
                        sendToJs("setRoomInfo", param);

                        // selfPlayer is always built by buildRoomPayload, so only the peer needs a
                        // null check.
                        loadAvatar(payload.selfPlayer.getUserId() + "", payload.selfPlayer.getAvatar());
                        if (payload.peerPlayer != null) {
                            loadAvatar(payload.peerPlayer.getUserId() + "", payload.peerPlayer.getAvatar());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * Returns null while roomId is empty, and sendRoomInfo then sends nothing and leaves
         * gameShown false. The self player comes from the logged-in user; the peer may be null.
         */
        private RoomPayload buildRoomPayload() {
            RoomPayload payload = null;
            if (!TextUtils.isEmpty(roomId)) {
                payload = new RoomPayload();
                payload.peerPlayer = opponent;

                payload.selfPlayer = new Player();
                User user = AccountManager.getInstance().getUser();

                payload.selfPlayer.setUserId(user.getUserId());
                payload.selfPlayer.setName(user.getNickname());
                payload.selfPlayer.setAge(user.getAge());
                payload.selfPlayer.setGender(user.getGender());
                payload.selfPlayer.setAvatar(user.getHeadimgurl());

                payload.roomId = roomId;
            }
            return payload;
        }

        /**
         * A null player gives an empty object. headImage is always the cached default avatar,
         * encoded on first use and shared by both players.
         */
        private JSONObject buildPlayerJson(Player player) {
            JSONObject json = new JSONObject();

            if (player != null) {
                try {
                    json.put("uid", player.getUserId() + "");
                    json.put("name", player.getName());
                    json.put("sex", player.getGender() + "");
                    json.put("robot", player.getStatus());
                    json.put("headImage", cachedAvatar == null ? cachedAvatar = encodeDefaultAvatar() : cachedAvatar);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return json;
        }

        private String cachedAvatar;

        /**
         * PNG is lossless, so the quality argument of 100 has no effect here.
         */
        private String encodeDefaultAvatar() {
            Bitmap avatarBmp = BitmapFactory.decodeResource(getResources(), R.drawable.default_avatar);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            avatarBmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] fileBytes = baos.toByteArray();

            return Base64Utils.encode(fileBytes);
        }

        private void sendHeadImage(String userId, String base64) {
            JSONObject json = new JSONObject();
            try {
                json.put("userid", userId);
                json.put("headImage", base64);
                sendToJs("receiveHeadImage", json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Reads the file in 256-byte chunks; any read failure yields null, and loadAvatar then
         * sends nothing.
         */
        private String readFileAsBase64(File file) {
            String base64 = null;
            FileInputStream fis = null;
            ByteArrayOutputStream baos = null;
            try {
                fis = new FileInputStream(file);
                baos = new ByteArrayOutputStream();
                byte[] b = new byte[256];
                int n;
                while ((n = fis.read(b)) != -1) {
                    baos.write(b, 0, n);
                }
                byte[] fileBytes = baos.toByteArray();
                base64 = Base64Utils.encode(fileBytes);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fis != null)
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                if (baos != null)
                    try {
                        baos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
            }

            return base64;
        }

        /**
         * Glide's downloadOnly delivers the image as a file, which is encoded and sent for that
         * user id. If the download fails, nothing is sent and the default avatar stays.
         */
        private void loadAvatar(final String target, Object avatar) {
            GlideHelper.with(getActivity())
                    .downloadOnly()
                    .load(avatar)
                    .into(new com.bumptech.glide.request.target.SimpleTarget<File>() {
                        @Override
                        public void onResourceReady(File file, com.bumptech.glide.request.transition.Transition<? super File> transition) {
                            String base64 = readFileAsBase64(file);
                            if (base64 != null) {
                                sendHeadImage(target, base64);
                            }
                        }
                    });
        }

        private class RoomPayload {
            String roomId;
            Player selfPlayer;
            Player peerPlayer;
        }
    }

    public static interface FragmentListener {
        public void onBattleFragmentReady(BattleFragment fragment);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (hostListener != null) {
            hostListener.onBattleFragmentReady(this);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentListener) {
            hostListener = (FragmentListener) context;
        }
    }

    /**
     * The user pair is sent as "selfId,peerId", for example "1001,2002". BattleSession must
     * already hold the opponent, since its id is read without a null check.
     */
    private void fetchConference() {
        Player peerPlayer = BattleSession.getInstance().getOpponent();
        String roomId = String.valueOf(BattleSession.getInstance().getRoomId());
        String userId = String.valueOf(AccountManager.getInstance().getUserId());
        String str = userId + "," + String.valueOf(peerPlayer.getUserId());

        ServiceLocator.getGameService().getConference(str,
                roomId)
                .enqueue(conferenceCallback);
    }

    private boolean isLianMaiReady() {
        return conferenceReady && gameStarted;
    }

    /**
     * Returns null until a conference has been stored; the session opponent must be set, since its
     * id is read first.
     */
    private RoomInfo buildRoomInfo() {
        Player peerPlayer = BattleSession.getInstance().getOpponent();

        String userId = String.valueOf(AccountManager.getInstance().getUserId());
        String tuserId = String.valueOf(peerPlayer.getUserId());

        RoomInfo roomInfo = null;
        if (conferenceInfo != null) {
            roomInfo = new RoomInfo();
            roomInfo.roomId = conferenceInfo.conferenceid;
            roomInfo.userId = userId;
            roomInfo.tuserId = tuserId;
            roomInfo.signalingserver = conferenceInfo.signalingserverToString();
            roomInfo.turnserver = conferenceInfo.turnServerToString();
        }
        return roomInfo;
    }

    private boolean isActivityGone() {
        return getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed();
    }

    /**
     * 处理物理按键抬起
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean callBack = false;
        //游戏界面的物理按键
        if (gameRunning) {
            Logger.info(TAG, "onKeyUp() : keyCode - " + keyCode);
            //音量加减键，打开连麦控制面板
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                    || keyCode == KeyEvent.KEYCODE_VOLUME_UP
            ) {
                showCtrlPanel();
                callBack = true;
            }
        }
        return callBack;
    }

    /**
     * 处理物理按键按下
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean callBack = false;
        //游戏界面的物理按键
        if (gameRunning) {
            Logger.info(TAG, "onKeyDown() : keyCode - " + keyCode);
            //音量加减键
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                    || keyCode == KeyEvent.KEYCODE_VOLUME_UP
            ) {
                callBack = true;
            }
        }
        return callBack;
    }

    /**
     * The panel is created once and reused. It is shown top-centre below a fixed margin and is not
     * shown again while it is already showing.
     */
    private void showCtrlPanel() {
        if (rootLayout != null && !isActivityGone()) {
            if (ctrlPanel == null) {
                ctrlPanel = new LianMaiCtrlPanelPopupWindow(getContext());
            }
            if (!ctrlPanel.isShowing()) {
                ctrlPanel.showAtLocation(rootLayout,
                        Gravity.CENTER_HORIZONTAL | Gravity.TOP,
                        0,
                        getResources().getDimensionPixelSize(R.dimen.game_lianmai_ctrl_margin_top)
                );
            }
        }
    }
}
