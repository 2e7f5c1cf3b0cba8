/*
 * Opens three solo Cocos sessions of game 11 at route 6. A page that never loads shows
 * game_load_fail at 40 seconds. A page that reports gameLoaded then gameError logs a GameException
 * statistic and shows the default error. A back press asks for confirmation, and its second button
 * sends callback 5 to the page and finishes the screen. returnFrom checks that a dialog's button
 * sends the player home, then resets ShadowDialog so later lookups see only new dialogs.
 */
package com.lanmera.game.single;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.lanmera.app.Screens;
import com.lanmera.app.TestApp;
import com.lanmera.game.model.SoloBattleGameDetail;
import com.lanmera.migo.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SingleGameActivityTest {

    private TestApp.Backend backend;

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    @Test
    public void aGameThatDoesNotLoadOrFailsSendsThePlayerHomeAndLeavingIsConfirmed() throws Exception {
        backend = TestApp.startBackend();
        SoloGames.signIn();
        SoloBattleGameDetail game = SoloGames.game(backend, 11);

        SingleGameActivity slow = SoloGames.open("xgame://migo.com/battle/single/6", SingleGameCocosActivity.class, game, 6, 0, 2);
        // Nothing is shown at 39 seconds; the 40th second brings the load-fail dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(39));
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        returnFrom(slow, R.string.game_load_fail);

        SingleGameActivity failing = SoloGames.open("xgame://migo.com/battle/single/6", SingleGameCocosActivity.class, game, 6, 0, 2);
        SoloGames.call(failing, "Game/gameLoaded");
        SoloGames.call(failing, "Game/gameError");
        // The MiStat log must hold a GameException event that includes the error= parameter.
        assertTrue(reported("GameException", "error="));
        returnFrom(failing, R.string.st_game_error_default);

        SingleGameActivity leaving = SoloGames.open("xgame://migo.com/battle/single/6", SingleGameCocosActivity.class, game, 6, 0, 2);
        leaving.onBackPressed();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(leaving.getString(R.string.battle_back_title), text(confirm, R.id.simple_dialog_content));
        confirm.findViewById(R.id.simple_dialog_first_btn).performClick();
        assertFalse(leaving.isFinishing());
        leaving.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.simple_dialog_second_btn).performClick();
        // Leaving tells the page through XMGameCallback(5,{}) before the screen finishes.
        assertEquals("XMGameCallback(5,{})", shadowOf(SoloGames.webView(leaving)).getLastEvaluatedJavascript());
        assertTrue(leaving.isFinishing());
    }

    /**
     * The dialog shows the message and its one button goes home.
     */
    private static void returnFrom(SingleGameActivity screen, int message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(message), text(dialog, R.id.simple_dialog_content));
        dialog.findViewById(R.id.simple_dialog_first_btn).performClick();
        Intent home = Screens.nextStarted();
        assertEquals("xgame://migo.com/home", home.getDataString());
        assertTrue(screen.isFinishing());
        // Clears the recorded dialogs so the next session's getLatestDialog returns only that
        // session's dialog.
        ShadowDialog.reset();
    }

    /**
     * Whether the statistics SDK got the event with exactly this parameter (the last one, or followed by another).
     */
    private static boolean reported(String event, String param) {
        // Scans MiStat log items for a message that starts with "event <name> " and contains the
        // param text directly followed by ',' or '}', so the param only matches where it ends at a
        // separator.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MiStat")) {
            if (item.msg.startsWith("event " + event + " ") && (item.msg.contains(param + ",") || item.msg.contains(param + "}"))) {
                return true;
            }
        }
        return false;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
