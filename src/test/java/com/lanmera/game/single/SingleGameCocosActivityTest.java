/*
 * Drives the Cocos solo game screen end to end under Robolectric against a mock backend. It opens
 * the screen through SoloGames and checks the page URL built from the game detail and the
 * signed-in account. It then plays the page's part by sending bridge calls through the WebView
 * prompt handler and reads each answer back as the evaluated JavaScript XMGameCallback(id, json).
 * The final gameOver call must start the solo result screen and finish this one.
 */
package com.lanmera.game.single;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.lanmera.app.Screens;
import com.lanmera.app.TestApp;
import com.lanmera.game.model.SoloBattleGameDetail;
import com.lanmera.ui.view.GameLoadingView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SingleGameCocosActivityTest {

    private TestApp.Backend backend;

    @After
    public void tearDown() throws Exception {
        // Runs after the test whether it passed or not, so the backend started at the head of the
        // test is closed either way.
        backend.close();
    }

    @Test
    public void theGameLoadsTalksToTheBridgeAndItsScoreOpensTheSoloResult() throws Exception {
        backend = TestApp.startBackend();
        SoloGames.signIn();
        // Battle type 11 goes into the game JSON as clientBattleType; the game id is 21, which the
        // URL and the result intent both carry.
        SoloBattleGameDetail game = SoloGames.game(backend, 11);
        // Queued before the screen opens, since opening it asks /soloBattle/battle; the take
        // further down confirms that request was made.
        backend.reply("/soloBattle/battle", "{}");
        // Game type 6, round 0 and scene 2; the 6 comes back as the gameType query parameter.
        SingleGameCocosActivity screen = SoloGames.open("xgame://migo.com/battle/single/6",
                SingleGameCocosActivity.class, game, 6, 0, 2);

        Uri page = Uri.parse(shadowOf(SoloGames.webView(screen)).getLastLoadedUrl());
        assertEquals("/game/index.html", page.getPath());
        // The token t0k is the one signIn stored, and gameId 21 comes from the game JSON.
        assertEquals("t0k", page.getQueryParameter("token"));
        assertEquals("21", page.getQueryParameter("gameId"));
        assertEquals("6", page.getQueryParameter("gameType"));
        assertEquals("cocos", page.getQueryParameter("GV"));
        assertEquals("S", page.getQueryParameter("G"));
        // The room id is checked only by its prefix.
        assertTrue(page.getQueryParameter("roomId").startsWith("217"));
        backend.take("/soloBattle/battle");

        // Calls arrive in the same order the PAGE script makes them: init, then getUserInfo.
        SoloGames.call(screen, "Game/init");
        SoloGames.call(screen, "Game/getUserInfo");
        // The getUserInfo answer is the last script evaluated, under callback id 2, and carries
        // the signed-in nickname.
        String answer = shadowOf(SoloGames.webView(screen)).getLastEvaluatedJavascript();
        assertTrue(answer, answer.startsWith("XMGameCallback(2,{") && answer.contains("\"nickname\":\"Asha\""));
        // The loading view stays up through init and getUserInfo; only Game/start hides it.
        View loading = loadingView(screen);
        assertEquals(View.VISIBLE, loading.getVisibility());
        SoloGames.call(screen, "Game/start");
        assertEquals(View.GONE, loading.getVisibility());

        // the game asks for a picture as base64
        backend.reply("/img/cat.png", new MockResponse().setBody(new Buffer().write(new byte[] {1, 2, 3})));
        // The image URL points at the backend's own server, so the screen fetches the three bytes
        // queued just above.
        String picture = backend.server.url("/img/cat.png").toString();
        SoloGames.call(screen, "Image/getBase64?originUrl=" + picture);
        // The base64 answer comes back off the main thread, so the test waits until callback 6 has
        // been evaluated.
        TestApp.waitFor(() -> shadowOf(SoloGames.webView(screen)).getLastEvaluatedJavascript().startsWith("XMGameCallback(6,"));
        String js = shadowOf(SoloGames.webView(screen)).getLastEvaluatedJavascript();
        // Cuts the prefix and the closing parenthesis to leave only the JSON argument of the
        // callback.
        JSONObject image = new JSONObject(js.substring("XMGameCallback(6,".length(), js.length() - 1));
        assertEquals(picture, image.getString("originUrl"));
        // Bytes 1, 2, 3 encode to "AQID"; trim drops any line break the encoder appends.
        assertEquals("AQID", image.getString("base64").trim());

        // The result 1 and score 420 sent here come back as the RESULT and SCORE extras of the
        // next screen.
        SoloGames.call(screen, "Game/gameOver?result={\"result\":1,\"score\":420}");
        Intent result = Screens.nextStarted();
        assertEquals("xgame://migo.com/battle/result/single", result.getDataString());
        assertEquals(420, result.getIntExtra("SCORE", 0));
        assertEquals(1, result.getIntExtra("RESULT", 0));
        // The game detail is handed on as a parcelable, with its id 21 intact.
        assertEquals("21", ((SoloBattleGameDetail) result.getParcelableExtra("gameDetail")).getGameId());
        assertTrue(screen.isFinishing());
    }

    /**
     * Looks only at the direct children of the content view and fails the test with an
     * AssertionError when none is a GameLoadingView; it takes the base class, so it fits either
     * game screen.
     */
    private static View loadingView(SingleGameActivity screen) {
        View content = screen.findViewById(android.R.id.content);
        for (int i = 0; i < ((android.view.ViewGroup) content).getChildCount(); i++) {
            View child = ((android.view.ViewGroup) content).getChildAt(i);
            if (child instanceof GameLoadingView) {
                return child;
            }
        }
        throw new AssertionError("no loading view");
    }
}
