/*
 * Opens the solo result screen the way the game screen does, with a score of 420 in 33 seconds.
 * The test checks the request that reports the score, including its MD5 sign over the sorted
 * parameters plus the app secret, which is never sent. It then checks the rank rows built from the
 * reply, opening the full ranks, sharing through a pop-up and the system chooser, and replaying
 * the game, which finishes the screen.
 */
package com.lanmera.ui.activity;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanmera.app.Screens;
import com.lanmera.app.TestApp;
import com.lanmera.game.model.SoloBattleGameDetail;
import com.lanmera.migo.R;
import com.lanmera.util.sign.SignUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.HttpUrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SingleBattleResultActivityTest {

    private TestApp.Backend backend;

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    @Test
    public void theSignedScoreBringsTheRankRowsAndTheScreenSharesRanksAndReplays() throws Exception {
        backend = TestApp.startBackend();
        // The reply has the user ranked 5 with 420 points, the user above ranked 4 ("Bo"), and the
        // user below with rank 0.
        backend.reply("/migo/singleGame/result", SoloResults.RESULT);
        SingleBattleResultActivity screen = SoloResults.open(420).get();
        // The score is shown from the launch intent before the server answers.
        assertEquals("420", text(screen, R.id.task_result));

        HttpUrl sent = backend.take("/migo/singleGame/result").getRequestUrl();
        assertEquals("420", sent.queryParameter("score"));
        assertEquals("33", sent.queryParameter("costTime"));
        assertEquals("21", sent.queryParameter("gameId"));
        assertEquals("3", sent.queryParameter("taskId"));
        // The app secret is part of the signed text but is not sent itself.
        assertNull(sent.queryParameter("appSecret"));
        // A TreeMap sorts the names, and its toString gives "{costTime=33, gameId=21, ...}".
        // Replacing ", " with "&" and removing the braces turns this into
        // "costTime=33&gameId=21&...", the text whose MD5 must equal the sign.
        Map<String, String> signed = new TreeMap<>();
        for (String name : sent.queryParameterNames()) {
            signed.put(name, sent.queryParameter(name));
        }
        // The sign cannot be part of its own input, so it is removed before rebuilding the text.
        signed.remove("sign");
        signed.put("appSecret", SignUtils.getAppSecret());
        assertEquals(md5(signed.toString().replace(", ", "&").replaceAll("[{}]", "")), sent.queryParameter("sign"));

        TestApp.waitFor(() -> screen.findViewById(R.id.rank1_layout).getVisibility() == View.VISIBLE);
        // The top row shows the user above, rank 4 "Bo", rather than the current user.
        assertEquals("4", text(screen, R.id.rank));
        assertEquals("Bo", text(screen, R.id.user_name));
        assertEquals("5", text(screen, R.id.rank1));
        assertEquals("420", text(screen, R.id.score1));
        // Rank 0 from the reply is shown as two full-width dashes instead of a number.
        assertEquals("\uff0d\uff0d", text(screen, R.id.rank2));

        screen.findViewById(R.id.all_ranking).performClick();
        Intent ranks = Screens.nextStarted();
        assertEquals("xgame://migo.com/rank/single", ranks.getDataString());
        // The ranks screen receives the rank from the server, 5, inside the game detail.
        assertEquals(5, ((SoloBattleGameDetail) ranks.getParcelableExtra("gameDetail")).getCurrentRank());

        backend.reply("/soloGameRankList/share", "{\"url\":\"http://127.0.0.1/s/1\",\"title\":\"My score\",\"summary\":\"Beat 420\"}");
        clickAfterDebounce(screen, R.id.share_score);
        HttpUrl share = backend.take("/soloGameRankList/share").getRequestUrl();
        assertEquals("21", share.queryParameter("gameId"));
        // The share request is made for the daily ranking of game 21.
        assertEquals("daily", share.queryParameter("type"));
        TestApp.waitFor(() -> shadowOf(TestApp.app()).getLatestPopupWindow() != null);
        PopupWindow popup = shadowOf(TestApp.app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.layout_others_channel).performClick();
        Intent chooser = shadowOf(TestApp.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The shared text is the reply's summary, a space, and its URL.
        assertEquals("Beat 420 http://127.0.0.1/s/1", text);
        // Choosing a channel closes the share pop-up.
        assertFalse(popup.isShowing());

        clickAfterDebounce(screen, R.id.play_again);
        Intent replay = Screens.nextStarted();
        assertEquals("xgame://migo.com/battle/single/6", replay.getDataString());
        assertEquals(2, replay.getIntExtra("scene", 0));
        // Replaying replaces the result screen rather than stacking on top of it.
        assertTrue(screen.isFinishing());
    }

    /**
     * The buttons take one tap per frame.
     */
    private static void clickAfterDebounce(SingleBattleResultActivity screen, int id) {
        // Running the pending main-looper work clears the debounce left by the previous tap, so
        // this tap is not dropped.
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(id).performClick();
    }

    private static String text(SingleBattleResultActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        // Signum 1 keeps the digest positive, and %032x pads the result to 32 hex digits when it
        // starts with zero bytes.
        return String.format("%032x", new BigInteger(1, digest));
    }
}
