package com.lanmera.game;

import com.google.gson.Gson;
import com.lanmera.account.AccountManager;
import com.lanmera.account.model.User;
import com.lanmera.app.Screens;
import com.lanmera.app.TestApp;
import com.lanmera.game.battle.game.BattleFragment;
import com.lanmera.game.battle.match.MatchActivity;
import com.lanmera.migo.R;

import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import org.robolectric.shadow.api.Shadow;

import java.lang.reflect.Method;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test support for the battle screens: a signed-in user and the home data that lists the games.
 */
public final class BattleTestSupport {

    public static final String MATCHED = "{\"code\":200,\"data\":{\"status\":1,\"roomId\":\"r9\",\"lianmaiRoomId\":77,"
            + "\"peer\":{\"userId\":42,\"nickName\":\"Bo\",\"avatar\":\"\",\"gender\":2,\"friendStatus\":3}}}";

    public static final String SERVERS = "{\"code\":200,\"data\":{\"host\":\"127.0.0.1\",\"protocol\":\"ws\",\"port\":9}}";

    private BattleTestSupport() {
    }

    /**
     * Signs user 31 "Asha" in with token "tk1".
     */
    public static void signIn() {
        AccountManager.getInstance().setUser(new Gson().fromJson(
                "{\"id\":31,\"nickname\":\"Asha\",\"gender\":1,\"age\":20}", User.class), true);
        AccountManager.getInstance().setToken("tk1");
        AccountManager.getInstance().markLoggedIn();
    }

    /**
     * Lists the game on the home data the game cache loads: id, orientation (1 portrait, 2
     * landscape) and JS SDK version (1 H5, 2 Cocos with a secret key).
     */
    public static void listGame(TestApp.Backend backend, int gameId, int orient, int jsSdk) {
        String url = backend.server.url("/games/" + gameId + "/index.html").toString();
        backend.reply("/intl/home/maindata", "{\"games\":[{\"gameId\":" + gameId + ",\"title\":\"Blocks\",\"gameUrl\":\""
                + url + "\",\"gameSchema\":\"xgame://migo.com/battle/match?gameId=" + gameId + "\",\"gameOrient\":"
                + orient + ",\"gameJsSdk\":" + jsSdk + "}]}");
    }

    /**
     * Signs in, lists H5 game 5, matches user 42 "Bo" in room r9 and shows the battle, as the match
     * screen does 2 s after the match.
     */
    public static MatchActivity enterH5Battle(TestApp.Backend backend) throws Exception {
        signIn();
        listGame(backend, 5, 1, 1);
        return matchInto(backend);
    }

    /**
     * Opens the match of game 5 again, matches user 42 in room r9 and shows the battle.
     */
    public static MatchActivity matchInto(TestApp.Backend backend) throws Exception {
        backend.reply("/v1/servers", SERVERS);
        backend.reply("/match/match", MATCHED);
        final MatchActivity match = Screens.open("xgame://migo.com/battle/match?gameId=5&scene=2", MatchActivity.class);
        final TextView status = match.findViewById(R.id.match_status);
        TestApp.waitFor(() -> match.getString(R.string.match_status_matched).equals(status.getText().toString()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return match;
    }

    public static BattleFragment battleFragment(android.support.v4.app.FragmentActivity screen) {
        return (BattleFragment) screen.getSupportFragmentManager().findFragmentById(R.id.battle_fragment);
    }

    public static WebView gameView(android.support.v4.app.FragmentActivity screen) {
        return battleFragment(screen).getView().findViewById(R.id.web_view);
    }

    public static RecordingWebView recorded(WebView webView) {
        return (RecordingWebView) Shadow.extract(webView);
    }

    /**
     * Calls the method of the page's NativeInterface as the game's script does, and returns its answer.
     */
    public static Object callNative(WebView webView, String method, Object... args) throws Exception {
        Object bridge = shadowOf(webView).getJavascriptInterface("NativeInterface");
        for (Method m : bridge.getClass().getDeclaredMethods()) {
            if (m.getName().equals(method) && m.getParameterTypes().length == args.length) {
                m.setAccessible(true);
                Object answer = m.invoke(bridge, args);
                shadowOf(Looper.getMainLooper()).idle();
                return answer;
            }
        }
        throw new NoSuchMethodException(method);
    }
}
