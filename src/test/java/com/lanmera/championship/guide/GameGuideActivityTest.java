/*
 * Drives the round guide screen against the local backend. After sign-in and a round detail with
 * no ticket, it checks score, rank, ticket count, end time, prize rows and image requests.
 * Clicking start without a ticket shows a share popup; sharing through other channels starts a
 * chooser and sends a ticket request that raises the count to one. Clicking again asks the battle
 * endpoint and opens the round's game with its extras, leaving the button disabled. EventBus posts
 * then update score, rank and tickets, and the ranking and about buttons start their screens.
 */
package com.lanmera.championship.guide;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanmera.app.Screens;
import com.lanmera.app.TestApp;
import com.lanmera.game.model.SoloBattleGameDetail;
import com.lanmera.migo.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameGuideActivityTest {

    private TestApp.Backend backend;

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    @Test
    public void theRoundShowsItsStandingAndPrizesAndItsButtonEarnsATicketThenStartsTheGame() throws Exception {
        backend = TestApp.startBackend();
        Rounds.signIn();
        // Queued before the screen opens, so its first detail request gets this answer.
        backend.reply(Rounds.DETAIL, Rounds.detail(backend, 0, 0, true, null));
        GameGuideActivity screen = Screens.open("xgame://migo.com/championship/detail", GameGuideActivity.class);
        TextView start = (TextView) screen.findViewById(R.id.start_game);
        // The score appears once the detail answer is bound, so the assertions below wait on it.
        TestApp.waitFor(() -> "300".equals(text(screen, R.id.my_score)));

        assertEquals(screen.getString(R.string.cham_game_guide_no_rank), text(screen, R.id.my_ranking));
        assertEquals("0", text(screen, R.id.cur_game_time));
        // Built with this pattern and Locale.ENGLISH, so the month name does not follow the device
        // locale.
        assertEquals(new SimpleDateFormat("dd.MMM   HH:mm", Locale.ENGLISH).format(new Date(Rounds.END)),
                text(screen, R.id.ramind_times));
        ViewGroup prizes = (ViewGroup) screen.findViewById(R.id.prize_layout);
        assertEquals(2, prizes.getChildCount());
        assertEquals("4th-10th", ((TextView) prizes.getChildAt(0).findViewById(R.id.rankings)).getText().toString());
        assertEquals("11th-50th prize", ((TextView) prizes.getChildAt(1).findViewById(R.id.prize1_num)).getText().toString());
        // The second prize row is the last one, and its divider is gone.
        assertEquals(View.GONE, prizes.getChildAt(1).findViewById(R.id.divider).getVisibility());
        // Images are loaded from the backend, so counting requests to their paths shows that the
        // theme and first-place images were fetched.
        TestApp.waitFor(() -> backend.count("/img/theme.png") > 0 && backend.count("/img/top1.png") > 0);

        // no ticket: sharing earns one
        assertEquals(screen.getString(R.string.share_game), start.getText().toString());
        // Queued before the click, so the ticket request that sharing triggers is answered with
        // one ticket.
        backend.reply(Rounds.BUY_TICKET, "{\"code\":200,\"data\":{\"currentTicket\":1,\"isAbleToGetTicket\":false}}");
        start.performClick();
        PopupWindow popup = shadowOf(TestApp.app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.layout_others_channel).performClick();
        // Sharing starts a chooser that wraps the share intent; its EXTRA_INTENT carries the text.
        Intent chooser = shadowOf(TestApp.app()).getNextStartedActivity();
        String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertEquals("Join round 9 http://127.0.0.1/s/9", shared);
        // take returns the recorded request, so the round id it carried can be checked.
        assertEquals("9", backend.take(Rounds.BUY_TICKET).getRequestUrl().queryParameter("roundId"));
        TestApp.waitFor(() -> "1".equals(text(screen, R.id.cur_game_time)));
        assertEquals(screen.getString(R.string.start_game), start.getText().toString());

        // a ticket: the server agrees and the round's game opens
        backend.reply(Rounds.BATTLE, "{\"code\":200,\"data\":{\"code\":0,\"currentTicket\":0,\"isAbleToGetTicket\":false}}");
        start.performClick();
        assertEquals("9", backend.take(Rounds.BATTLE).getRequestUrl().queryParameter("roundId"));
        Intent[] game = new Intent[1];
        // The game screen starts only after the battle answer arrives, so the looper runs until
        // nextStarted finds it.
        TestApp.waitFor(() -> (game[0] = Screens.nextStarted()) != null);
        assertEquals("xgame://migo.com/battle/single/6", game[0].getDataString());
        assertEquals(10, game[0].getIntExtra("game_type", 0));
        assertEquals(9, game[0].getIntExtra("round_id", 0));
        assertEquals(1, game[0].getIntExtra("scene", 0));
        assertEquals("21", ((SoloBattleGameDetail) game[0].getParcelableExtra("gameDetail")).getGameId());
        assertEquals(screen.getString(R.string.no_chance), start.getText().toString());
        assertTrue(!start.isEnabled());

        // the game's result updates score, rank and tickets
        EventBus.getDefault().post(new IntPair(480, 6));
        ItemState tickets = new ItemState();
        tickets.setCount(2);
        EventBus.getDefault().post(tickets);
        assertEquals("480", text(screen, R.id.my_score));
        assertEquals("6", text(screen, R.id.my_ranking));
        assertEquals("2", text(screen, R.id.cur_game_time));

        screen.findViewById(R.id.all_ranking).performClick();
        Intent ranks = Screens.nextStarted();
        assertEquals("com.lanmera.championship.rank.ChampionshipRanksActivity", ranks.getComponent().getClassName());
        assertEquals(9, ranks.getIntExtra("roundId", 0));
        screen.findViewById(R.id.about_game).performClick();
        // The about button starts a screen whose intent data is the about URL.
        assertEquals("https://127.0.0.1/about", Screens.nextStarted().getDataString());
    }

    private static String text(GameGuideActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
