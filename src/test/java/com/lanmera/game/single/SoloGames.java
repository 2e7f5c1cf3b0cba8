package com.lanmera.game.single;

import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.lanmera.account.AccountManager;
import com.lanmera.account.model.User;
import com.lanmera.app.Screens;
import com.lanmera.app.TestApp;
import com.lanmera.game.model.SoloBattleGameDetail;
import com.lanmera.migo.R;
import com.lanmera.router.core.Router;
import com.lanmera.router.core.route.RouteBuilder;

import java.lang.reflect.Method;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test support for the solo games: a signed-in player, the game to play, and the game page. The
 * page is the test's own small HTML (PAGE); WebView does not run its script under Robolectric, so
 * {@link #call} makes the bridge calls the script makes, through the WebView's prompt handler.
 */
final class SoloGames {

    /**
     * The game: it calls the bridge as its script goes, and XMGameCallback takes the answers.
     */
    static final String PAGE = "<html><body><script>\n"
            + "function XMGameCallback(method, msg) { window.lastCallback = [method, msg]; }\n"
            + "function bridge(path) { prompt('https://lanmera.com/single/' + path); }\n"
            + "bridge('Game/init');\n"
            + "bridge('Game/getUserInfo');\n"
            + "bridge('Game/gameLoaded');\n"
            + "function over(score) { bridge('Game/gameOver?result=' + JSON.stringify({result: 1, score: score})); }\n"
            + "function failed(error) { bridge('Game/gameError?error=' + error); }\n"
            + "</script></body></html>";

    private SoloGames() {
    }

    static void signIn() {
        AccountManager.getInstance().setUser(new Gson().fromJson("{\"id\":7,\"nickname\":\"Asha\"}", User.class), true);
        AccountManager.getInstance().setToken("t0k");
        AccountManager.getInstance().markLoggedIn();
    }

    /**
     * The game as the picker or a championship round hands it over, its page served by the backend.
     */
    static SoloBattleGameDetail game(TestApp.Backend backend, int battleType) {
        backend.reply("/game/index.html", PAGE);
        return new Gson().fromJson("{\"gameId\":\"21\",\"gameName\":\"Jump\",\"taskId\":3,\"maxScore\":120,"
                + "\"clientBattleType\":" + battleType + ",\"gameUrl\":\"" + backend.server.url("/game/index.html") + "\","
                + "\"levels\":[{\"levelMinScore\":500},{\"levelMinScore\":100}]}", SoloBattleGameDetail.class);
    }

    /**
     * Opens the game screen as BattleUtils does.
     */
    static <T extends SingleGameActivity> T open(String url, Class<T> type, SoloBattleGameDetail game,
                                                 int gameType, int roundId, int scene) {
        RouteBuilder builder = new RouteBuilder(url);
        builder.withParam("gameDetail", game);
        builder.withParam("game_type", gameType);
        builder.withParam("round_id", roundId);
        builder.withParam("scene", scene);
        Router.open(builder);
        return Screens.start(Screens.nextStarted(), type);
    }

    static WebView webView(SingleGameActivity screen) {
        return (WebView) screen.findViewById(R.id.web_view);
    }

    /**
     * What a page does when it calls window.NativeInterface.method(argument).
     */
    static void callNative(SingleGameActivity screen, String method, String... argument) throws Exception {
        Object bridge = shadowOf(webView(screen)).getJavascriptInterface("NativeInterface");
        Class<?>[] types = argument.length == 0 ? new Class<?>[0] : new Class<?>[] {String.class};
        Method call = bridge.getClass().getMethod(method, types);
        assertNotNull(call.getAnnotation(JavascriptInterface.class));
        call.setAccessible(true);
        call.invoke(bridge, (Object[]) argument);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * What the page's bridge(path) does: a prompt the bridge takes.
     */
    static void call(SingleGameActivity screen, String path) {
        WebView webView = webView(screen);
        JsPromptResult result = new JsPromptResult(r -> { });
        shadowOf(webView).getWebChromeClient().onJsPrompt(webView, shadowOf(webView).getLastLoadedUrl(),
                "https://lanmera.com/single/" + path, "", result);
    }
}
