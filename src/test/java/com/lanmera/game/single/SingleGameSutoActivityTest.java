/*
 * Checks the Suto solo game screen in a championship round. The page URL carries the next level's
 * target score and an X_Transparent JSON with the round and game type. The game reports through
 * the NativeInterface JavaScript object rather than through prompts. Game over starts the
 * championship result screen with the round, scene and room id and finishes this screen, and a
 * second screen opened with a raised best score shows the target used when no level is left.
 */
package com.lanmera.game.single;

import android.content.Intent;
import android.net.Uri;

import com.lanmera.app.Screens;
import com.lanmera.app.TestApp;
import com.lanmera.game.model.SoloBattleGameDetail;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SingleGameSutoActivityTest {

    private TestApp.Backend backend;

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    @Test
    public void aChampionshipRoundGameAimsAtTheNextLevelAndItsScoreOpensTheChampionshipResult() throws Exception {
        backend = TestApp.startBackend();
        SoloGames.signIn();
        // From SoloGames.game: best score 120, levels with minimum scores 500 and 100, task 3.
        SoloBattleGameDetail game = SoloGames.game(backend, 6);
        // Game type 10, round 9 and scene 1 reappear in X_Transparent and in the result extras.
        SingleGameSutoActivity screen = SoloGames.open("xgame://migo.com/battle/single/3",
                SingleGameSutoActivity.class, game, 10, 9, 1);

        Uri page = Uri.parse(shadowOf(SoloGames.webView(screen)).getLastLoadedUrl());
        assertEquals("suotuo", page.getQueryParameter("GV"));
        // best score 120: the next level starts at 500
        assertEquals("500", page.getQueryParameter("targetScore"));
        JSONObject transparent = new JSONObject(page.getQueryParameter("X_Transparent"));
        assertEquals(9, transparent.getInt("roundId"));
        // The game's task id 3 is not carried into X_Transparent.
        assertFalse(transparent.has("taskId"));
        assertEquals("10", transparent.getString("gameType"));

        SoloGames.callNative(screen, "onGameLoaded");
        // The score arrives as the string "77" and leaves as the int extra 77.
        SoloGames.callNative(screen, "onGameOver", "{\"result\":\"1\",\"score\":\"77\"}");
        Intent result = Screens.nextStarted();
        assertEquals("xgame://migo.com/game/result", result.getDataString());
        assertEquals(77, result.getIntExtra("game_SCORE", 0));
        assertEquals(9, result.getIntExtra("round_id", 0));
        assertEquals(1, result.getIntExtra("game_scene", 0));
        // The room id is checked only by its prefix.
        assertTrue(result.getStringExtra("game_roomid").startsWith("217"));
        assertTrue(screen.isFinishing());

        // best score right at the top level's minimum: no next level left
        game.setMaxScore(500);
        // Reuses the same game object, whose best score is now 500.
        SingleGameSutoActivity top = SoloGames.open("xgame://migo.com/battle/single/3",
                SingleGameSutoActivity.class, game, 10, 9, 1);
        // With the best score at 500, the target becomes 999999.
        assertEquals("999999", Uri.parse(shadowOf(SoloGames.webView(top)).getLastLoadedUrl()).getQueryParameter("targetScore"));
    }
}
