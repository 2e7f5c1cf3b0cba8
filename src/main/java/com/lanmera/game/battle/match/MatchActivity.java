/*
 * Matchmaking screen that pairs the user with an opponent before a battle. It reads the game id
 * and scene from the intent, fills the shared BattleSession from the cached game, shows the local
 * player and a waiting animation, and observes MatchViewModel, which polls the server for a match.
 * On a result it shows the peer, reports statistics and passes room and opponent to the battle
 * fragment. Two seconds later it hides the match views and shows the game. Errors and back presses
 * end in exitMatch, which cancels the pending entry and the server-side match before finishing.
 */
package com.lanmera.game.battle.match;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.common.collect.Maps;
import com.lanmera.base.GameItemCache;
import com.lanmera.common.handler.DelayedMessageHandler;
import com.lanmera.common.util.StatusBarUtil;
import com.lanmera.common.util.ToastUtils;
import com.lanmera.game.battle.game.BattleBaseActivity;
import com.lanmera.game.battle.game.BattleFragment;
import com.lanmera.game.model.MatchResult;
import com.lanmera.game.model.Player;
import com.lanmera.game.session.BattleSession;
import com.lanmera.migo.R;
import com.lanmera.monitor.NetFlowMonitor;
import com.lanmera.statistic.StatisticReporter;
import com.lanmera.ui.view.MatchView;
import com.lanmera.util.BirthdayUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MatchActivity extends BattleBaseActivity implements BattleFragment.FragmentListener {
    private MatchView matchView;

    private TextView matchStatusText;
    private TextView gameNameText;

    private MatchViewModel viewModel;
    /**
     * Read in readIntent and applied to the rematch hint in setupNavigation.
     */
    private boolean showHintMsg;

    private int scene;
    private List<Integer> playerIds = new ArrayList<>();

    private View contentView;

    /**
     * Set to 1 and copied into the session once configureBattle finds a playable game.
     */
    private int battleType = 7;
    private int gameId;
    /**
     * Message 3 is the delayed entry into the battle. onMatchResult posts it and exitMatch cancels
     * it.
     */
    private DelayedMessageHandler timeoutHandler = new DelayedMessageHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message.what == 3) {
                enterBattle();
            }
            return false;
        }
    });
    private View matchHintView;

    /**
     * The order matters. readIntent sets gameId before the view model loads the game.
     * setupNavigation binds the views that initPlayer and buildStatParams use. A readIntent error
     * ends onCreate early; a later finish() does not stop the remaining steps.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match);
        readIntent(getIntent());
        if (gameId <= 0) {
            return;
        }
        // Activity-scoped, so the same view model survives configuration changes. The boolean from
        // initWithGameId is not used, because configureBattle checks the cached game itself.
        viewModel = ViewModelProviders.of(this).get(MatchViewModel.class);
        viewModel.initWithGameId(gameId);

        configureBattle();
        setupNavigation();
        reportGameStart();
        initPlayer();
        startMatching();
        // The first getMatchResult call here creates the live data, sends the first match request
        // and starts the 20-second window.
        observeMatchResult();

        NetFlowMonitor.getInstance(getApplication()).recordPageName(MatchActivity.class.getSimpleName(), "白鹭游戏匹配页");
        buildStatParams();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public boolean isToolbarEnabled() {
        return false;
    }

    /**
     * Reports the rematch hint as shown only when the intent asked for it.
     */
    private void buildStatParams() {
        if (matchHintView.getVisibility() == View.VISIBLE) {
            StatisticReporter.report("重新匹配浮层", "READY", buildGameParams());
        }
    }

    @Override
    public boolean isTrackingEnabled() {
        return false;
    }

    /**
     * Shared by every report. battle_type is always "7" and source is the scene as text, for
     * example scene 2 gives "2".
     */
    private Map<String, String> buildGameParams() {
        Map<String, String> params = Maps.newHashMap();
        params.put("game_id", Integer.toString(gameId));
        params.put("battle_type", "7");
        params.put("source", "" + scene);
        return params;
    }

    /**
     * Adds the opponent and both room ids to the common fields. peer must not be null, which
     * onMatchResult checks before calling.
     */
    private Map<String, String> buildMatchParams(String roomId, int miniRoomId, Player peer) {
        Map<String, String> params = buildGameParams();
        params.put("other_id", "" + peer.getUserId());
        params.put("room_id", roomId);
        params.put("microom_id", "" + miniRoomId);
        return params;
    }

    private void reportGameStart() {
        StatisticReporter.report("GameStart", "开始游戏页",
                "游戏事件", "开始游戏", buildGameParams(), null);
    }


    private void reportMatchFailed() {
        StatisticReporter.report("GameMatch", "游戏加载页",
                "游戏事件", "匹配失败", buildGameParams(), null);
    }

    private void reportWaitingMatch() {
        StatisticReporter.report("GameMatch", "游戏加载页",
                "游戏事件", "等待匹配", buildGameParams(), null);
    }

    private void reportMatchSuccess(String roomId, int miniRoomId, Player peer) {
        StatisticReporter.report("GameMatch", "匹配成功页",
                "游戏事件", "匹配成功", buildMatchParams(roomId, miniRoomId, peer), null);
    }

    @Override
    public void setupNavigation() {
        matchView = findViewById(R.id.match_view);
        matchView.init();

        matchStatusText = findViewById(R.id.match_status);
        gameNameText = findViewById(R.id.game_name);
        matchHintView = findViewById(R.id.match_hint);
        // The on-screen back button takes the same path as the hardware back key, so both end in
        // exitMatch.
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        matchHintView.setVisibility(this.showHintMsg ? View.VISIBLE : View.GONE);
        contentView = findViewById(R.id.content);
    }

    /**
     * The game id arrives as a string extra, and a non-numeric value makes Integer.valueOf throw.
     * A scene sent as a string is not returned by getIntExtra, which yields 0, so the string is
     * parsed instead: "5" gives scene 5.
     */
    private void readIntent(Intent intent) {
        String gameIdParams = intent.getStringExtra("gameId");
        if (!BirthdayUtils.isNullString(gameIdParams)) {
            this.gameId = Integer.valueOf(gameIdParams);
        }
        this.scene = intent.getIntExtra("scene", 0);
        if (scene == 0)
            scene = BirthdayUtils.parseInt(intent.getStringExtra("scene"));

        if (this.gameId <= 0) {
            // viewModel is still null here, so exitMatch skips cancelling a server match.
            this.onMatchError(getString(R.string.match_wrong_game));
        } else {
            // As with "scene", a URL query (BattleUtils.startMatch) brings the flag as a string.
            this.showHintMsg = intent.getBooleanExtra("showHintMsg", false)
                    || "true".equals(intent.getStringExtra("showHintMsg"));
        }
    }

    /**
     * A missing game or an empty game URL ends the screen. Otherwise the session is reset and then
     * filled with this game's id, URL, battle type, name, orientation and JS SDK version.
     */
    private void configureBattle() {
        GameItemCache.CachedGame cachedGame = viewModel.getMatchInfo();

        if (cachedGame == null || TextUtils.isEmpty(cachedGame.gameUrl)) {
            this.onMatchError(this.getString(R.string.match_wrong_game));
        } else {
            battleType = 1;

            BattleSession.getInstance().reset();
            BattleSession.getInstance().setGameId(gameId);
            BattleSession.getInstance().setGameUrl(cachedGame.gameUrl);
            BattleSession.getInstance().setBattleType(battleType);
            BattleSession.getInstance().setGameName(cachedGame.title);
            BattleSession.getInstance().setGameOrient(cachedGame.gameOrient);
            BattleSession.getInstance().setJsSdkVersion(cachedGame.jsSdkVersion);
        }
    }

    @Override
    protected void applyStatusBar() {
        StatusBarUtil.setTranslucent(this);
        StatusBarUtil.setLightStatusBar(this, false);
    }

    /**
     * The score comes from the EXTRA_WIN_SELF extra, or 0 if it is absent. The player is stored in
     * the session and drawn on the match view.
     */
    private void initPlayer() {
        Player player = viewModel.buildLocalPlayer();
        player.setScore(getIntent().getIntExtra("EXTRA_WIN_SELF", 0));

        BattleSession.getInstance().setLocalPlayer(player);

        this.matchView.setUserInfo(player);
        if (viewModel.getMatchInfo() != null)
            this.gameNameText.setText(viewModel.getMatchInfo().title);
    }

    /**
     * Only updates the UI and reports waiting; the match request itself starts from
     * observeMatchResult.
     */
    public void startMatching() {
        ((TextView) findViewById(R.id.match_status)).setText(R.string.match_status_matching);
        ((TextView) findViewById(R.id.match_tips)).setText(R.string.match_waiting);
        matchView.startAnimation();
        reportWaitingMatch();
    }

    private void observeMatchResult() {
        viewModel.getMatchResult().observe(this, new Observer<MatchResult>() {
            @Override
            public void onChanged(MatchResult matchResult) {
                if (matchResult != null) {
                    onMatchResult(matchResult);
                } else {
                    onMatchError(MatchActivity.this.getString(R.string.match_fail));
                }
            }
        });
    }

    /**
     * The status shows matched even when the result has no player. Only with a player does the
     * screen report success, pass room and opponent to the fragment and schedule the entry two
     * seconds later.
     */
    private void onMatchResult(MatchResult result) {
        this.matchStatusText.setText(R.string.match_status_matched);
        if (result.getPlayer() != null) {
            matchView.setPeerInfo(result.getPlayer());

            reportMatchSuccess(result.getRoomId(), result.getLianmaiRoomId(), result.getPlayer());
            // Does nothing if the battle fragment has not reported ready yet.
            sendBattleEvent(result.getRoomId(), result.getPlayer());

            timeoutHandler.sendDelayed(3, 2000);

            if (BattleSession.getInstance().getLianMaiState() == 2) {
                getBattleFragment().onLianMaiStarted();
            }
        }
    }

    /**
     * Runs from message 3. It hides the match views, shows the game only while the activity is
     * alive, then tells the server the match was consumed.
     */
    private void enterBattle() {
        // 打开游戏界面，隐藏匹配界面
        this.contentView.setVisibility(View.GONE);
        matchHintView.setVisibility(View.GONE);
        resumeBattle();
        viewModel.consumeMatch();
    }

    /**
     * The failure report is sent after finish() is requested, since finish does not end this
     * method.
     */
    public void onMatchError(String msg) {
        ToastUtils.showToast(getApplication(), msg, true);
        exitMatch();
        reportMatchFailed();
    }

    @Override
    public void onBackPressed() {
        if (getBattleFragment() == null || !getBattleFragment().onBackPressed()) {
            exitMatch();
        }
    }

    /**
     * Cancels the pending entry message first. viewModel is null when the game id was invalid, and
     * the fragment rebinds its presenters before the screen closes.
     */
    private void exitMatch() {
        timeoutHandler.cancel(3);

        if (viewModel != null) {
            viewModel.cancelMatch();
        }

        if (getBattleFragment() != null)
            getBattleFragment().bindPresenters();
        finish();
    }

    /**
     * Unlike the portrait screen, the battle starts with no room or opponent because the match is
     * not made yet. They arrive through sendBattleEvent, and enterBattle shows the game. The
     * cached game must exist, and JS SDK version 2 also fetches a secret key.
     */
    public void onBattleFragmentReady(BattleFragment battleFragment) {
        battleFragment.setSource(scene);
        setBattleFragment(battleFragment);
        startBattle(battleFragment, gameId, null, null);
        GameItemCache.CachedGame cachedGame = GameItemCache.getInstance().getGame("" + gameId);
        if (cachedGame.jsSdkVersion == 2) {
            battleFragment.fetchSecretKey();
        }
    }
}
