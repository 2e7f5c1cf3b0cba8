package com.lanmera.championship.result;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lanmera.account.AccountManager;
import com.lanmera.account.model.User;
import com.lanmera.app.Screens;
import com.lanmera.app.TestApp;
import com.lanmera.game.battle.BattleResultUtils;
import com.lanmera.game.model.SoloBattleGameDetail;
import com.lanmera.migo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Test support for the championship result: a signed-in player, a finished round game and the
 * server's answer to its score.
 */
final class Results {

    static final String RESULT = "/migo/champGame/result";
    static final String BATTLE = "/migo/championships/battle";
    static final String BUY_TICKET = "/migo/championships/buyTicket";

    private Results() {
    }

    static void signIn() {
        AccountManager.getInstance().setUser(new Gson().fromJson("{\"id\":7,\"nickname\":\"Asha\"}", User.class), true);
        AccountManager.getInstance().setToken("t0k");
        AccountManager.getInstance().markLoggedIn();
    }

    /**
     * Opens the result of a round 9 game of game 21 that scored the score in 33 seconds, as the
     * game screen does.
     */
    static GameResultActivity open(int score) {
        SoloBattleGameDetail game = new Gson().fromJson("{\"gameId\":\"21\",\"clientBattleType\":11,"
                + "\"gameUrl\":\"http://127.0.0.1/jump/index.html\"}", SoloBattleGameDetail.class);
        BattleResultUtils.openResultPage(1, 1, score, game, TestApp.app(), 9, "room1", 33);
        return Screens.start(Screens.nextStarted(), GameResultActivity.class);
    }

    /**
     * The answer: the ranks around the player, the tickets and what to share.
     */
    static String answer(boolean bestScore, int tickets, boolean ableToGetTicket, boolean firstTimeNoTicket) {
        return "{\"code\":200,\"data\":{\"isBestScore\":" + bestScore
                + ",\"championshipInfo\":{\"currentTicket\":" + tickets + ",\"isAbleToGetTicket\":" + ableToGetTicket
                + ",\"isFirstTimeNoTicket\":" + firstTimeNoTicket + "}"
                + ",\"lastUser\":{\"rank\":5,\"userNickName\":\"Bo\",\"gameScore\":700}"
                + ",\"currentUser\":{\"rank\":6,\"userNickName\":\"Asha\",\"gameScore\":650}"
                + ",\"nextUser\":{\"rank\":7,\"userNickName\":\"Cy\",\"gameScore\":600}"
                + ",\"shareInfo\":{\"url\":\"http://127.0.0.1/s/r\",\"title\":\"Round 9\",\"content\":\"I scored\"}}}";
    }

    /**
     * The names in the rank columns.
     */
    static List<String> rankNames(GameResultActivity screen) {
        RecyclerView ranks = (RecyclerView) screen.findViewById(R.id.rc_rank);
        ranks.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        ranks.layout(0, 0, 2000, 400);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < ranks.getChildCount(); i++) {
            names.add(((TextView) ranks.getChildAt(i).findViewById(R.id.tv_result_nickname)).getText().toString());
        }
        return names;
    }
}
