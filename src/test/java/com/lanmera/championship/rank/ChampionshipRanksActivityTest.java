/*
 * Opens the ranks screen for round 9 and follows its paging and round picker against a mock
 * backend. The first page is requested from page 0 in pages of 50, and the top three ranks move
 * into a header while the rest fill rows. Scrolling to the end asks for the next page. Choosing
 * another round from the pop-up list starts again at page 0 for that round.
 */
package com.lanmera.championship.rank;

import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanmera.app.Screens;
import com.lanmera.app.TestApp;
import com.lanmera.migo.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import okhttp3.HttpUrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChampionshipRanksActivityTest {

    private TestApp.Backend backend;

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    @Test
    public void theRoundsRanksComeInPagesOfFiftyWithTopThreeOwnRowAndARoundPicker() throws Exception {
        backend = TestApp.startBackend();
        RoundRanks.signIn();
        // Page A holds ranks 1 to 50, with the player's own rank 7.
        backend.reply(RoundRanks.RANKS, RoundRanks.page("A", 1, 50, 7));
        backend.reply(RoundRanks.ROUNDS, RoundRanks.TWO_ROUNDS);
        // as the round page's all ranking opens it
        ChampionshipRanksActivity.start(null, 9, 300, 21);
        ChampionshipRanksActivity screen = Screens.start(Screens.nextStarted(), ChampionshipRanksActivity.class);
        HttpUrl first = backend.take(RoundRanks.RANKS).getRequestUrl();
        assertEquals("9", first.queryParameter("roundId"));
        assertEquals("0", first.queryParameter("page"));
        assertEquals("50", first.queryParameter("size"));
        backend.take(RoundRanks.ROUNDS);
        TestApp.waitFor(() -> screen.findViewById(R.id.layout_my_rank).getVisibility() == View.VISIBLE);
        assertEquals("7", ((TextView) screen.findViewById(R.id.tv_my_rank)).getText().toString());

        // Only ranks 51 and 52 come back, fewer than 50, so the list ends after them.
        backend.reply(RoundRanks.RANKS, RoundRanks.page("A", 51, 2, 7));
        // Scrolling through reaches the load-more row, which sends the page 1 request checked
        // below; the header holds A1 and score 997 (1000 minus rank 3), and the date shows the
        // round marked current.
        assertEquals(Collections.singletonList("A1"), RoundRanks.scrollThrough(screen, R.id.tv_global_top1_nickname));
        assertEquals(Collections.singletonList("997"), RoundRanks.scrollThrough(screen, R.id.tv_global_top3_scroce));
        assertEquals(Collections.singletonList("Week 9"), RoundRanks.scrollThrough(screen, R.id.tv_date));
        assertEquals("1", backend.take(RoundRanks.RANKS).getRequestUrl().queryParameter("page"));
        // Rows hold ranks 4 to 50 (47 rows) plus 51 and 52, so 49 in all, with A51 and A52 at
        // indexes 47 and 48.
        TestApp.waitFor(() -> RoundRanks.scrollThrough(screen, R.id.tv_rank_username).size() == 49);
        assertEquals(Arrays.asList("A51", "A52"), RoundRanks.scrollThrough(screen, R.id.tv_rank_username).subList(47, 49));
        assertEquals(1, RoundRanks.scrollThrough(screen, R.id.tv_rank_load_end).size());

        // another round from the picker replaces the list
        backend.reply(RoundRanks.RANKS, RoundRanks.page("B", 1, 5, 0));
        // The round title sits in the list's first child, the header.
        RoundRanks.list(screen).getChildAt(0).findViewById(R.id.layout_date).performClick();
        PopupWindow picker = shadowOf(TestApp.app()).getLatestPopupWindow();
        assertTrue(picker.isShowing());
        android.support.v7.widget.RecyclerView rounds = picker.getContentView().findViewById(R.id.rc_date);
        // The pop-up's list is measured and laid out by hand so its rows exist as children to read
        // and click.
        rounds.measure(0, 0);
        rounds.layout(0, 0, 480, 400);
        // The rounds keep the server's order, so Week 8 comes first.
        assertEquals("Week 8", ((TextView) rounds.getChildAt(0).findViewById(R.id.tv_date)).getText().toString());
        rounds.getChildAt(0).findViewById(R.id.layout_item).performClick();
        HttpUrl other = backend.take(RoundRanks.RANKS).getRequestUrl();
        assertEquals("8", other.queryParameter("roundId"));
        assertEquals("0", other.queryParameter("page"));
        // Round B has only ranks 1 to 5, so B1 to B3 go to the header and the rows are B4 and B5.
        TestApp.waitFor(() -> RoundRanks.scrollThrough(screen, R.id.tv_rank_username).equals(Arrays.asList("B4", "B5")));
        assertEquals(Collections.singletonList("Week 8"), RoundRanks.scrollThrough(screen, R.id.tv_date));
    }
}
