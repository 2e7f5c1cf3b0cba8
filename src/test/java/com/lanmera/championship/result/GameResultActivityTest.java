/*
 * Uploads a 640-point round game result and follows what the answer changes: the rank columns, the
 * round page opened earlier, the best-score dialog whose share buys a ticket, the all-ranks link
 * and playing again. The round page is opened first so the result's answer can be seen updating
 * it. Each later step queues its reply before the click that sends the request.
 */
package com.lanmera.championship.result;

import android.app.Dialog;
import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanmera.app.Screens;
import com.lanmera.app.TestApp;
import com.lanmera.championship.guide.GameGuideActivity;
import com.lanmera.migo.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import okhttp3.HttpUrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameResultActivityTest {

    private TestApp.Backend backend;

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    @Test
    public void theUploadedScoreShowsRanksAPersonalBestToShareForATicketAndPlayAgain() throws Exception {
        backend = TestApp.startBackend();
        Results.signIn();
        // the round page the game was started from
        backend.reply("/migo/championships/detail", "{\"code\":200,\"data\":{\"score\":300,\"rank\":9,\"ticketCount\":1,"
                + "\"currentRound\":{\"roundId\":9},\"game\":{\"gameId\":21,\"gameUrl\":\"http://127.0.0.1/jump/index.html\"}}}");
        // The detail has one ticket and score 300; waiting for 300 makes sure the page is bound
        // before the result comes in.
        GameGuideActivity round = Screens.open("xgame://migo.com/championship/detail", GameGuideActivity.class);
        TestApp.waitFor(() -> "300".equals(text(round, R.id.my_score)));

        // A best score, with no tickets left but one that can still be earned.
        backend.reply(Results.RESULT, Results.answer(true, 0, true, false));
        GameResultActivity screen = Results.open(640);
        assertEquals("640", ((TextView) screen.findViewById(R.id.tv_myScore)).getText().toString());
        // Round 9 and costTime 33 are what Results.open passes; the request carries a 32-character
        // hex sign and no secret.
        HttpUrl sent = backend.take(Results.RESULT).getRequestUrl();
        assertEquals("640", sent.queryParameter("score"));
        assertEquals("9", sent.queryParameter("roundId"));
        assertEquals("21", sent.queryParameter("gameId"));
        assertEquals("33", sent.queryParameter("costTime"));
        assertNull(sent.queryParameter("appSecret"));
        assertTrue(sent.queryParameter("sign").matches("[0-9a-f]{32}"));
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // The columns follow lastUser, currentUser and nextUser from the answer.
        assertEquals(Arrays.asList("Bo", "Asha", "Cy"), Results.rankNames(screen));
        // the round page shows the new score and rank
        assertEquals("650", text(round, R.id.my_score));
        // Both come from currentUser in the answer (650, rank 6), not from the 640 that was sent.
        assertEquals("6", text(round, R.id.my_ranking));

        // a personal best: sharing it earns a ticket
        Dialog best = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.championship_result_share_friend),
                ((TextView) best.findViewById(R.id.tv_dialog_title)).getText().toString());
        // The dialog also shows the server's 650 rather than the uploaded score.
        assertEquals("650", ((TextView) best.findViewById(R.id.tv_dialog_score)).getText().toString());
        backend.reply(Results.BUY_TICKET, "{\"code\":200,\"data\":{\"code\":0,\"currentTicket\":1,\"isAbleToGetTicket\":true}}");
        best.findViewById(R.id.tv_dialog_share).performClick();
        PopupWindow popup = shadowOf(TestApp.app()).getLatestPopupWindow();
        // Sharing through other apps starts a chooser; its text is the share content, a space and
        // the share url.
        popup.getContentView().findViewById(R.id.layout_others_channel).performClick();
        Intent chooser = shadowOf(TestApp.app()).getNextStartedActivity();
        assertEquals("I scored http://127.0.0.1/s/r",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        // Sharing sends the ticket purchase for round 9, and its currentTicket 1 reaches the round
        // page.
        assertEquals("9", backend.take(Results.BUY_TICKET).getRequestUrl().queryParameter("roundId"));
        TestApp.waitFor(() -> "1".equals(text(round, R.id.cur_game_time)));
        // a purchase answered without data changes nothing
        backend.reply(Results.BUY_TICKET, "{\"code\":200}");
        screen.findViewById(R.id.iv_other).performClick();
        shadowOf(TestApp.app()).getNextStartedActivity();
        backend.take(Results.BUY_TICKET);
        // Waits for the data-less answer to be handled before checking that the count is still 1.
        TestApp.waitForAnswers();
        assertEquals("1", text(round, R.id.cur_game_time));

        screen.findViewById(R.id.all_ranking).performClick();
        assertEquals("xgame://migo.com/rank/all", Screens.nextStarted().getDataString());

        backend.reply(Results.BATTLE, "{\"code\":200,\"data\":{\"code\":0,\"currentTicket\":0,\"isAbleToGetTicket\":true}}");
        screen.findViewById(R.id.tv_playAgain).performClick();
        backend.take(Results.BATTLE);
        TestApp.waitFor(screen::isFinishing);
        Intent again = Screens.nextStarted();
        // A success code finishes the result screen and starts the battle for round 9 with scene
        // 1; the round page takes the answer's currentTicket 0.
        assertEquals("xgame://migo.com/battle/single/6", again.getDataString());
        assertEquals(9, again.getIntExtra("round_id", 0));
        assertEquals(1, again.getIntExtra("scene", 0));
        assertEquals("0", text(round, R.id.cur_game_time));
    }

    /**
     * Reads the text of one view on the round page.
     */
    private static String text(GameGuideActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
