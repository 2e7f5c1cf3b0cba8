/*
 * Walks the result screen through failures: a failed upload and its retry, the out-of-chances
 * dialog, a refused and a failed play-again, and a result that can earn no more tickets. Each
 * reply is queued before the tap that sends its request. A second result screen is opened at the
 * end for the no-ticket case.
 */
package com.lanmera.championship.result;

import android.app.Dialog;
import android.widget.TextView;

import com.lanmera.app.TestApp;
import com.lanmera.migo.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import okhttp3.mockwebserver.MockResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GameResultFailuresTest {

    private TestApp.Backend backend;

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    @Test
    public void aFailedUploadIsRetriedOutOfChancesOffersSharingAndRefusalsAreShown() throws Exception {
        backend = TestApp.startBackend();
        Results.signIn();
        backend.reply(Results.RESULT, new MockResponse().setResponseCode(500).setBody("{\"code\":500,\"msg\":\"Try later\"}"));
        GameResultActivity screen = Results.open(640);
        // A 500 answer shows the retry view and toasts the server's msg.
        TestApp.waitFor(() -> screen.findViewById(R.id.retry) != null && screen.findViewById(R.id.retry).isShown());
        assertEquals("Try later", ShadowToast.getTextOfLatestToast());

        // out of chances for the first time: the dialog shows this game's score
        backend.reply(Results.RESULT, Results.answer(false, 0, true, true));
        screen.findViewById(R.id.retry).performClick();
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // The retry is the second result request.
        assertEquals(2, backend.count(Results.RESULT));
        Dialog none = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.championship_result_count_empty),
                ((TextView) none.findViewById(R.id.tv_dialog_title)).getText().toString());
        // The out-of-chances dialog shows the uploaded 640, not currentUser's 650.
        assertEquals("640", ((TextView) none.findViewById(R.id.tv_dialog_score)).getText().toString());
        assertEquals(Arrays.asList("Bo", "Asha", "Cy"), Results.rankNames(screen));
        none.findViewById(R.id.iv_dialog_close).performClick();

        // play again when the server refuses
        backend.reply(Results.BATTLE, "{\"code\":200,\"data\":{\"code\":2,\"msg\":\"No chances\",\"currentTicket\":0,"
                + "\"isAbleToGetTicket\":false}}");
        screen.findViewById(R.id.tv_playAgain).performClick();
        // Code 2 toasts the server's msg and leaves the screen open with play-again enabled.
        TestApp.waitFor(() -> "No chances".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(screen.findViewById(R.id.tv_playAgain).isEnabled());
        assertTrue(!screen.isFinishing());

        // and when its answer fails
        backend.reply(Results.BATTLE, new MockResponse().setResponseCode(500).setBody("{}"));
        screen.findViewById(R.id.tv_playAgain).performClick();
        // A 500 with an empty body falls back to the generic wrong-game toast.
        TestApp.waitFor(() -> screen.getString(R.string.match_wrong_game).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(screen.findViewById(R.id.tv_playAgain).isEnabled());

        // no more tickets can be earned: the share buttons say so
        backend.reply(Results.RESULT, Results.answer(false, 0, false, false));
        // Dialogs are reset so the earlier dialog cannot satisfy the check that none is shown for
        // this result.
        ShadowDialog.reset();
        GameResultActivity full = Results.open(10);
        TestApp.waitFor(() -> Results.rankNames(full).size() == 3);
        // Not a best score and not a first time out of tickets, so no dialog opens.
        assertNull(ShadowDialog.getLatestDialog());
        full.findViewById(R.id.iv_other).performClick();
        assertEquals(full.getString(R.string.championship_result_dont_share), ShadowToast.getTextOfLatestToast());
        // With isAbleToGetTicket false the share button only toasts, and no purchase is sent.
        assertEquals(0, backend.count(Results.BUY_TICKET));
    }
}
