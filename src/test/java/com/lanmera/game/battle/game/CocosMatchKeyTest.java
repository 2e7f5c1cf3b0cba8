/*
 * Follows a match for Cocos game 6. Opening the match screen requests the encryption key with the
 * signed-in token, and once EncryptionManager is ready the game page loads with that token. The
 * test then calls methods of the page's NativeInterface bridge by reflection. The key comes back
 * as "key;iv", and resource fetches return data only when called on a thread other than the main
 * one.
 */
package com.lanmera.game.battle.game;

import android.net.Uri;
import android.webkit.WebView;

import com.lanmera.app.TestApp;
import com.lanmera.common.util.Base64Utils;
import com.lanmera.game.BattleTestSupport;
import com.lanmera.game.RecordingWebView;
import com.lanmera.game.battle.match.MatchActivity;
import com.lanmera.security.crypto.EncryptionManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import static com.lanmera.game.BattleTestSupport.callNative;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class CocosMatchKeyTest {

    private TestApp.Backend backend;

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    /**
     * What the page's script gets from the native method, called on a thread of the page's own.
     */
    private static Object callNativeOffMain(WebView webView, String method, String url) throws Exception {
        // Runs the bridge call on a new single-thread executor and blocks for its result, so the
        // bridge sees a thread other than the test's main thread.
        return Executors.newSingleThreadExecutor().submit((Callable<Object>) () -> callNativeRaw(webView, method, url)).get();
    }

    private static Object callNativeRaw(WebView webView, String method, String url) throws Exception {
        // Looks up the object registered as NativeInterface and invokes its one-String method by
        // name, whatever its access level.
        Object bridge = org.robolectric.Shadows.shadowOf(webView).getJavascriptInterface("NativeInterface");
        java.lang.reflect.Method m = bridge.getClass().getDeclaredMethod(method, String.class);
        m.setAccessible(true);
        return m.invoke(bridge, url);
    }

    @Test
    public void theKeyIsFetchedAndTheGameLoadsOnceTheRoomIsKnown() throws Exception {
        backend = TestApp.startBackend();
        BattleTestSupport.signIn();
        BattleTestSupport.listGame(backend, 6, 1, 2);
        backend.reply("/servers/getKey", "{\"code\":200,\"data\":{\"encKey\":\"k1\",\"encIV\":\"iv1\"}}");
        backend.reply("/v1/servers", BattleTestSupport.SERVERS);
        backend.reply("/match/match", BattleTestSupport.MATCHED);
        final MatchActivity match = com.lanmera.app.Screens.open("xgame://migo.com/battle/match?gameId=6", MatchActivity.class);
        // The key request carries token tk1 from signIn.
        assertEquals("tk1", backend.take("/servers/getKey").getRequestUrl().queryParameter("token"));
        TestApp.waitFor(EncryptionManager::isReady);
        final RecordingWebView page = BattleTestSupport.recorded(BattleTestSupport.gameView(match));
        TestApp.waitFor(() -> !page.calls.isEmpty());
        Uri game = Uri.parse(page.calls.get(0));
        assertEquals("/games/6/index.html", game.getPath());
        assertEquals("tk1", game.getQueryParameter("token"));

        WebView webView = BattleTestSupport.gameView(match);
        // encKey and encIV from the getKey reply, joined by a semicolon.
        assertEquals("k1;iv1", callNative(webView, "requestEncrKey"));
        backend.reply("/res/a.bin", "abc");
        backend.reply("/res/b.bin", "xyz");
        String url = backend.server.url("/res/a.bin").toString();
        // Called on the main thread, requestUrlByteArray returns null instead of fetching.
        assertNull(callNativeRaw(webView, "requestUrlByteArray", url));
        // Called off the main thread, it returns the body of the response, here the bytes of
        // "abc".
        assertArrayEquals("abc".getBytes(), (byte[]) callNativeOffMain(webView, "requestUrlByteArray", url));
        // requestUrlBase64String returns the fetched body encoded with Base64Utils.
        assertEquals(Base64Utils.encode("xyz".getBytes()),
                callNativeOffMain(webView, "requestUrlBase64String", backend.server.url("/res/b.bin").toString()));
    }
}
