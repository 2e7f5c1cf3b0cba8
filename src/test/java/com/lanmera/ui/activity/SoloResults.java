package com.lanmera.ui.activity;

import android.content.Intent;

import com.google.gson.Gson;
import com.lanmera.account.AccountManager;
import com.lanmera.account.model.User;
import com.lanmera.app.Screens;
import com.lanmera.app.TestApp;
import com.lanmera.game.battle.BattleResultUtils;
import com.lanmera.game.model.SoloBattleGameDetail;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;

/**
 * Test support for the solo result screen: a signed-in player and a finished game's result.
 */
final class SoloResults {

    static final String RESULT = "{\"lastUser\":{\"rank\":4,\"userNickName\":\"Bo\",\"gameScore\":500},"
            + "\"currentUser\":{\"rank\":5,\"userNickName\":\"Asha\",\"gameScore\":420},"
            + "\"nextUser\":{\"rank\":0,\"userNickName\":\"Cy\",\"gameScore\":400}}";

    private SoloResults() {
    }

    static SoloBattleGameDetail game() {
        return new Gson().fromJson("{\"gameId\":\"21\",\"gameName\":\"Jump\",\"taskId\":3,\"clientBattleType\":11,"
                + "\"gameUrl\":\"http://127.0.0.1/jump/index.html\"}", SoloBattleGameDetail.class);
    }

    /**
     * Signs in and opens the result of a solo game that scored the score in 33 seconds, as the game
     * screen does.
     */
    static ActivityController<SingleBattleResultActivity> open(int score) {
        return Robolectric.buildActivity(SingleBattleResultActivity.class, launch(score)).setup();
    }

    /**
     * Signs in and returns the screen the game screen starts for such a result.
     */
    static Intent launch(int score) {
        AccountManager.getInstance().setUser(new Gson().fromJson("{\"id\":7,\"nickname\":\"Asha\"}", User.class), true);
        AccountManager.getInstance().setToken("t0k");
        AccountManager.getInstance().markLoggedIn();
        BattleResultUtils.openResultPage(2, 1, score, game(), TestApp.app(), 0, "room", 33);
        Intent intent = Screens.nextStarted();
        assertEquals(SingleBattleResultActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
