/*
 * Checks two timeouts on the main looper's virtual clock. In the first round, a battle whose game
 * never calls onGameStart shows a load-fail dialog at 30 seconds, and the dialog's button goes
 * home. In the second round, a started battle ends as a loss only when the network stays down for
 * a full 5 seconds. Time moves only through idle. Network changes are made by replacing the shadow
 * connectivity state and broadcasting CONNECTIVITY_ACTION, so the app's receiver reacts as it
 * would on a device.
 */
package com.lanmera.game.battle.game;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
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
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BattleLoadFailureTest {

    private TestApp.Backend backend;

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    /**
     * Advances the paused main looper by this many seconds, running every task that falls due in
     * that window.
     */
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Sets the active network to a connected Wi-Fi info or to null, then broadcasts the change and
     * drains the main looper so receivers have run before the next assertion.
     */
    private static void network(boolean connected) {
        ConnectivityManager cm = TestApp.app().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(!connected ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        TestApp.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aGameNotStartedIn30SecondsGoesHomeAndALostNetworkEndsTheBattleAfter5Seconds() throws Exception {
        backend = TestApp.startBackend();
        MatchActivity first = BattleTestSupport.enterH5Battle(backend);
        // Nothing happens at 29 seconds; the 30th second triggers the load-fail dialog.
        idle(29);
        assertFalse(first.isFinishing());
        idle(1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(first.getString(R.string.game_load_fail),
                ((TextView) dialog.findViewById(R.id.simple_dialog_content)).getText().toString());
        dialog.findViewById(R.id.simple_dialog_first_btn).performClick();
        assertEquals("xgame://migo.com/home", Screens.nextStarted().getDataString());
        assertTrue(first.isFinishing());

        MatchActivity second = BattleTestSupport.matchInto(backend);
        BattleTestSupport.callNative(BattleTestSupport.gameView(second), "onGameStart");
        // Losing the network shows the no-network toast straight away.
        network(false);
        assertEquals(second.getString(R.string.chat_hint_no_network), ShadowToast.getTextOfLatestToast());
        // The network is back after 3 seconds, and the next 5 seconds pass without ending the
        // battle, which shows the reconnect cancelled the pending end.
        idle(3);
        network(true);
        idle(5);
        assertFalse(second.isFinishing());
        // A second outage lasting a full 5 seconds finishes the screen and opens a lose result.
        network(false);
        idle(5);
        assertTrue(second.isFinishing());
        BattleResultActivity result = Screens.start(Screens.nextStarted(), BattleResultActivity.class);
        assertEquals(result.getString(R.string.battle_result_lose),
                ((TextView) result.findViewById(R.id.battle_result_title)).getText().toString());
    }
}
