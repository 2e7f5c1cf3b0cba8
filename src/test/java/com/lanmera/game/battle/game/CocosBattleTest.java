/*
 * Runs a Cocos battle started from a chat screen, end to end. BattleUtils.startCocosGame builds
 * the landscape intent, and the battle screen loads the game page with the token appended. The
 * page then talks to the app through JS prompts whose URLs name a command, and the app answers
 * through XMGameCallback calls recorded by the RecordingWebView shadow. A mock WebSocket acts as
 * the battle server. The frames it receives and its socket are kept in fields that the server's
 * thread writes and the test thread reads.
 */
package com.lanmera.game.battle.game;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.TextView;

import com.lanmera.app.Screens;
import com.lanmera.app.TestApp;
import com.lanmera.game.BattleTestSupport;
import com.lanmera.game.RecordingWebView;
import com.lanmera.game.battle.BattleUtils;
import com.lanmera.game.battle.result.BattleResultActivity;
import com.lanmera.game.model.Player;
import com.lanmera.migo.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okio.ByteString;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class CocosBattleTest {

    private TestApp.Backend backend;
    /**
     * Frames the battle server received, decoded as UTF-8; a copy-on-write list because the
     * server's thread adds to it while waitFor reads it.
     */
    private final List<String> received = new CopyOnWriteArrayList<>();
    /**
     * One-slot holder for the server end of the socket, filled in onOpen so the test can push
     * frames to the app.
     */
    private final WebSocket[] serverSide = new WebSocket[1];

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    /**
     * The game page calls the app as the Cocos SDK does, through a JS prompt.
     */
    private static void prompt(WebView webView, String url) {
        // Hands the URL to the WebChromeClient's onJsPrompt as the page would; the prompt result
        // callback ignores its value.
        shadowOf(webView).getWebChromeClient().onJsPrompt(webView, "", url, "", new JsPromptResult(result -> { }));
    }

    private void battleServer() {
        // Answers a request on the root path with a WebSocket upgrade; the /v1/servers reply
        // points the app at this same mock server over ws.
        backend.reply("/", new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                serverSide[0] = webSocket;
            }

            @Override
            public void onMessage(WebSocket webSocket, ByteString bytes) {
                received.add(bytes.utf8());
            }
        }));
    }

    @Test
    public void aGameFromChatGetsItsKeyPlayersAndBattleSocket() throws Exception {
        backend = TestApp.startBackend();
        BattleTestSupport.signIn();
        BattleTestSupport.listGame(backend, 7, 2, 2);
        backend.reply("/servers/getKey", "{\"code\":200,\"data\":{\"encKey\":\"k1\",\"encIV\":\"iv1\"}}");
        // Uses the running mock server's port so the app's battle socket reaches battleServer.
        backend.reply("/v1/servers", "{\"code\":200,\"data\":{\"host\":\"127.0.0.1\",\"protocol\":\"ws\",\"port\":"
                + backend.server.getPort() + "}}");
        battleServer();

        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        Player bo = new Player().setUserId(42).setName("Bo");
        // Passes gameId 7, the page URL, room-7, session sess-1 and opponent Bo with user id 42;
        // the app opens the landscape Cocos route from these.
        BattleUtils.startCocosGame(chat, 7, "Blocks", 2, backend.server.url("/games/7/index.html").toString(), 2, "room-7", 88, "sess-1", true, bo);
        Intent intent = Screens.nextStarted();
        assertEquals("xgame://migo.com/battle/cocos/landscape", intent.getDataString());
        // Started as BattleLandscapeModeActivity but held through its BattlePortraitModeActivity
        // type.
        BattlePortraitModeActivity battle = Screens.start(intent, BattleLandscapeModeActivity.class);
        final WebView webView = BattleTestSupport.gameView(battle);
        final RecordingWebView page = BattleTestSupport.recorded(webView);
        // The page loads asynchronously, so the test waits for the first recorded call, the page
        // URL with token tk1.
        TestApp.waitFor(() -> !page.calls.isEmpty());
        assertTrue(page.calls.get(0).contains("/games/7/index.html?token=tk1"));

        prompt(webView, "http://lanmera.com/multi/Game/init");
        prompt(webView, "http://lanmera.com/multi/Game/getUserInfo");
        // Callback 4 answers getUserInfo and carries the room id and the player's uId.
        String players = page.callsWith("XMGameCallback(4,").get(0);
        assertTrue(players, players.contains("\"roomId\":\"room-7\"") && players.contains("\"uId\":42"));
        prompt(webView, "http://lanmera.com/multi/Game/getSecretKey");
        // Callback 7 answers getSecretKey with the encKey from /servers/getKey.
        assertTrue(page.callsWith("XMGameCallback(7,").get(0).contains("\"key\":\"k1\""));

        // The msg parameter travels over the battle socket and arrives as the text "move:3".
        prompt(webView, "http://lanmera.com/multi/Message/Message?msg=move:3");
        TestApp.waitFor(() -> received.contains("move:3"));
        // A frame the server sends reaches the page as callback 1, with the message as a quoted
        // string.
        serverSide[0].send("turn:bo");
        TestApp.waitFor(() -> !page.callsWith("XMGameCallback(1,\"turn:bo\")").isEmpty());

        prompt(webView, "http://lanmera.com/multi/Game/start");
        assertEquals(View.GONE, BattleTestSupport.battleFragment(battle).getView()
                .findViewById(R.id.loading_game).getVisibility());
        // gameOver with result=1 finishes the battle and shows a loss on the result screen.
        prompt(webView, "http://lanmera.com/multi/Game/gameOver?result=1");
        assertTrue(battle.isFinishing());
        BattleResultActivity result = Screens.start(Screens.nextStarted(), BattleResultActivity.class);
        assertEquals(result.getString(R.string.battle_result_lose),
                ((TextView) result.findViewById(R.id.battle_result_title)).getText().toString());
    }
}
