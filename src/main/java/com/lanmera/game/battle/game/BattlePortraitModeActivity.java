/*
 * Battle screen that plays a game outside matchmaking. It resolves the game id and ends at once if
 * none is found; otherwise it reports a start event and keeps the screen on. Once its
 * BattleFragment reports ready, it starts the battle with the room and opponent held in
 * BattleSession and shows the game. The scene read from the intent feeds both the statistics and
 * the fragment's source.
 */
package com.lanmera.game.battle.game;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.google.common.collect.Maps;
import com.lanmera.base.GameItemCache;
import com.lanmera.common.util.Logger;
import com.lanmera.game.session.BattleSession;
import com.lanmera.migo.R;
import com.lanmera.statistic.StatisticReporter;

import java.util.Map;

/**
 * 竖屏游戏
 */
public class BattlePortraitModeActivity extends BattleBaseActivity implements BattleFragment.FragmentListener {
    private int gameId;
    private int scene;

    /**
     * The session's game id wins, and the "GAME_ID" extra is read only when the session holds 0.
     * For example, session 0 and extra 12 give 12, while session 5 gives 5 whatever the extra
     * says.
     */
    private void loadGameId() {
        gameId = BattleSession.getInstance().getGameId();
        if (gameId == 0 && getIntent() != null)
            gameId = getIntent().getIntExtra("GAME_ID", 0);
    }

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        scene = intent.getIntExtra("scene", 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battle4);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        loadGameId();
        if (gameId == 0) {
            Logger.info("BattlePortraitModeActivity", "onCreate() : param empty, finish");
            finish();
        } else {
            reportGameStart();
        }
    }

    @Override
    public boolean isToolbarEnabled() {
        return false;
    }

    private Map<String, String> buildGameParams() {
        Map<String, String> params = Maps.newHashMap();
        params.put("game_id", Integer.toString(gameId));
        // battle_type is always sent as "7". source is the scene as text, so scene 3 gives "3".
        params.put("battle_type", "7");
        params.put("source", "" + scene);
        return params;
    }

    private void reportGameStart() {
        StatisticReporter.report("GameStart", "开始游戏页",
                "游戏事件", "开始游戏", buildGameParams(), null);
    }

    @Override
    public void onBattleFragmentReady(BattleFragment battleFragment) {
        battleFragment.setSource(scene);
        // startBattle leaves the game marked stopped, so the showGame call right after it is what
        // puts the game on screen.
        startBattle(battleFragment, gameId, BattleSession.getInstance().getRoomId(), BattleSession.getInstance().getOpponent());
        battleFragment.showGame();
        // The cached entry is read without a null check, so the game must be in GameItemCache. JS
        // SDK version 2 also fetches a secret key.
        GameItemCache.CachedGame cachedGame = GameItemCache.getInstance().getGame("" + gameId);
        if (cachedGame.jsSdkVersion == 2) {
            battleFragment.fetchSecretKey();
        }
    }
}
