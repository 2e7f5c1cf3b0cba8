/*
 * Checks that with an empty rounds list, a rank page that arrives a second later is never put on
 * screen. The list ends up showing only its empty text, with no rank rows and no top-three header.
 */
package com.lanmera.championship.rank;

import com.lanmera.app.Screens;
import com.lanmera.app.TestApp;
import com.lanmera.migo.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RankPresenterTest {

    private TestApp.Backend backend;

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    @Test
    public void withoutRoundsARankPageThatComesLaterIsNotShown() throws Exception {
        backend = TestApp.startBackend();
        RoundRanks.signIn();
        // The headers are held back one second so the ranks answer lands after the empty rounds
        // answer.
        backend.reply(RoundRanks.RANKS, new MockResponse().setBody(RoundRanks.page("A", 1, 10, 7))
                .setHeadersDelay(1, TimeUnit.SECONDS));
        backend.reply(RoundRanks.ROUNDS, "{\"code\":200,\"data\":[]}");
        ChampionshipRanksActivity.start(null, 9, 300, 21);
        ChampionshipRanksActivity screen = Screens.start(Screens.nextStarted(), ChampionshipRanksActivity.class);
        backend.take(RoundRanks.ROUNDS);
        backend.take(RoundRanks.RANKS);
        // the page comes a second after the empty rounds
        Thread.sleep(1500);
        // shows also scrolls the list first, so the empty view is read as well.
        TestApp.waitFor(() -> RoundRanks.shows(screen, screen.getString(R.string.solo_rank_empty)));
        assertTrue(RoundRanks.scrollThrough(screen, R.id.tv_rank_username).isEmpty());
        assertTrue(RoundRanks.scrollThrough(screen, R.id.tv_global_top1_nickname).isEmpty());
    }
}
