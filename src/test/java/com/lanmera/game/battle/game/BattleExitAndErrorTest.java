/*
 * Drives one mock backend through three battle rounds in a row, each ending a different way:
 * leaving after the game has started, game error code 1002, and game error code 3002. Each round
 * gets a MatchActivity from BattleTestSupport, feeds it native bridge calls through callNative,
 * and then reads the latest dialog, the next intent recorded by Screens and whether the screen is
 * finishing. The backend is started inside the test and closed in tearDown.
 */
package com.lanmera.game.battle.game;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.lanmera.app.Screens;
import com.lanmera.app.TestApp;
import com.lanmera.game.BattleTestSupport;
import com.lanmera.game.battle.match.MatchActivity;
import com.lanmera.game.battle.result.BattleResultActivity;
import com.lanmera.migo.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.lanmera.game.BattleTestSupport.callNative;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BattleExitAndErrorTest {

    /**
     * Mock server started by the test method and closed after it by tearDown.
     */
    private TestApp.Backend backend;

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    /**
     * Reads the content text of the most recent dialog Robolectric recorded, which must contain a
     * simple_dialog_content TextView.
     */
    private static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.simple_dialog_content)).getText().toString();
    }

    /**
     * Clicks a button by id on whichever dialog was shown last, so each click must follow the
     * dialog it targets.
     */
    private static void click(int button) {
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    @Test
    public void leavingLosesTheRoundAServerErrorGoesHomeAndAStaleRoomMatchesAgain() throws Exception {
        backend = TestApp.startBackend();
        MatchActivity first = BattleTestSupport.enterH5Battle(backend);
        // After onGameStart, a back press asks for confirmation with the battle_back_title dialog
        // instead of leaving at once.
        callNative(BattleTestSupport.gameView(first), "onGameStart");
        first.onBackPressed();
        assertEquals(first.getString(R.string.battle_back_title), dialogText());
        // The first button dismisses the dialog and keeps the battle running; the second button,
        // below, leaves it.
        click(R.id.simple_dialog_first_btn);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(first.isFinishing());
        first.onBackPressed();
        click(R.id.simple_dialog_second_btn);
        assertTrue(first.isFinishing());
        // Leaving counts as a loss, so the result screen shows the lose title and a score of 0 :
        // 1.
        BattleResultActivity result = Screens.start(Screens.nextStarted(), BattleResultActivity.class);
        assertEquals(result.getString(R.string.battle_result_lose),
                ((TextView) result.findViewById(R.id.battle_result_title)).getText().toString());
        assertEquals("0 : 1", ((TextView) result.findViewById(R.id.battle_result_score)).getText().toString());

        MatchActivity second = BattleTestSupport.matchInto(backend);
        // Error code 1002 shows the server-fail dialog, and its first button goes home and
        // finishes the screen.
        callNative(BattleTestSupport.gameView(second), "onGameError", "1002");
        assertEquals(second.getString(R.string.cocos_game_error_get_server_fail), dialogText());
        click(R.id.simple_dialog_first_btn);
        assertEquals("xgame://migo.com/home", Screens.nextStarted().getDataString());
        assertTrue(second.isFinishing());

        MatchActivity third = BattleTestSupport.matchInto(backend);
        // Error code 3002 shows no dialog: the screen finishes at once and starts a new match for
        // the same gameId 5.
        callNative(BattleTestSupport.gameView(third), "onGameError", "3002");
        assertTrue(third.isFinishing());
        Intent again = Screens.nextStarted();
        assertEquals("5", again.getData().getQueryParameter("gameId"));
        MatchActivity rematch = Screens.start(again, MatchActivity.class);
        assertEquals(View.VISIBLE, rematch.findViewById(R.id.match_hint).getVisibility());
    }
}
