/*
 * Drives an H5 battle from matching through result and rematch. The game page loads during
 * matching with token, gameId and locale but no room. Once the page reports onGameLoaded, the app
 * sends it server info, room info and showGame as recorded script calls. onGameStart hides the
 * loading view. onGameOver with result 3 finishes the screen and opens a win result, whose again
 * button starts a new match for game 5. Last, the cached game entry is swapped for a GV=qingyu URL
 * to check that the mic stays visible and that tapping it keeps the battle running.
 */
package com.lanmera.game.battle.game;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lanmera.app.Screens;
import com.lanmera.app.TestApp;
import com.lanmera.base.GameItemCache;
import com.lanmera.game.BattleTestSupport;
import com.lanmera.game.RecordingWebView;
import com.lanmera.game.battle.match.MatchActivity;
import com.lanmera.game.battle.result.BattleResultActivity;
import com.lanmera.home.model.MainDataModel;
import com.lanmera.migo.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

import static com.lanmera.game.BattleTestSupport.callNative;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class H5BattleTest {

    private TestApp.Backend backend;

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    @Test
    public void loadsTheGameHandsItTheServerAndRoomAndShowsTheResult() throws Exception {
        backend = TestApp.startBackend();
        MatchActivity match = BattleTestSupport.enterH5Battle(backend);
        WebView webView = BattleTestSupport.gameView(match);
        RecordingWebView page = BattleTestSupport.recorded(webView);

        // The first recorded call is the page load URL.
        Uri game = Uri.parse(page.calls.get(0));
        assertEquals("/games/5/index.html", game.getPath());
        assertEquals("tk1", game.getQueryParameter("token"));
        assertEquals("5", game.getQueryParameter("gameId"));
        // loaded while matching: the room comes later
        assertNull(game.getQueryParameter("roomId"));
        // The locale is appended as the X-Locale-Country and X-Locale-Lang parameters.
        assertEquals("US", game.getQueryParameter("X-Locale-Country"));
        assertEquals("en", game.getQueryParameter("X-Locale-Lang"));

        callNative(webView, "onGameLoaded");
        // Port 9, room r9 and uid 42 come from the canned server and match replies.
        assertTrue(page.callsWith("setServerInfo").get(0).contains("\"port\":\"9\""));
        String room = page.callsWith("setRoomInfo").get(0);
        assertTrue(room, room.contains("\"roomId\":\"r9\"") && room.contains("\"uid\":\"42\""));
        // showGame is sent exactly once after the page has loaded.
        assertEquals(1, page.callsWith("showGame").size());

        callNative(webView, "onGameStart");
        View fragmentView = BattleTestSupport.battleFragment(match).getView();
        assertEquals(View.GONE, fragmentView.findViewById(R.id.loading_game).getVisibility());
        assertEquals(View.VISIBLE, fragmentView.findViewById(R.id.ic_back).getVisibility());

        // A result of "3" counts as a win, scored 1 : 0 against Bo.
        callNative(webView, "onGameOver", "{\"result\":\"3\"}");
        assertTrue(match.isFinishing());
        BattleResultActivity result = Screens.start(Screens.nextStarted(), BattleResultActivity.class);
        assertEquals(result.getString(R.string.battle_result_win),
                ((TextView) result.findViewById(R.id.battle_result_title)).getText().toString());
        assertEquals("1 : 0", ((TextView) result.findViewById(R.id.battle_result_score)).getText().toString());
        assertEquals("Bo", ((TextView) result.findViewById(R.id.battle_result_peer_name)).getText().toString());
        // The again button starts a MatchActivity for the same game and finishes the result
        // screen.
        result.findViewById(R.id.battle_result_again).performClick();
        Intent again = Screens.nextStarted();
        assertEquals(MatchActivity.class.getName(), again.getComponent().getClassName());
        assertEquals("5", again.getData().getQueryParameter("gameId"));
        assertTrue(result.isFinishing());

        // a game version without voice chat still shows the mic; a tap on it does nothing
        GameItemCache.getInstance().refreshGames(Collections.singletonList(new Gson().fromJson("{\"gameId\":5,\"gameUrl\":\""
                + backend.server.url("/games/5/index.html?GV=qingyu") + "\",\"gameSchema\":\"\",\"gameOrient\":1,\"gameJsSdk\":1}",
                MainDataModel.GameItem.class)));
        // refreshGames updates the cache asynchronously, so the test waits until the new URL is
        // visible before matching.
        TestApp.waitFor(() -> GameItemCache.getInstance().getGame("5").gameUrl.endsWith("GV=qingyu"));
        MatchActivity quiet = BattleTestSupport.matchInto(backend);
        View mic = BattleTestSupport.battleFragment(quiet).getView().findViewById(R.id.btn_mic);
        assertEquals(View.VISIBLE, mic.getVisibility());
        mic.performClick();
        assertFalse(quiet.isFinishing());
    }
}
