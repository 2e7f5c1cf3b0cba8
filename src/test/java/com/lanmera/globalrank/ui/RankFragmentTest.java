/*
 * Covers the failure paths of the rank list. A failed first global page shows a retry view, and a
 * retry that gets the first page but then fails on the next page shows a load-fail row, which a
 * tap asks again. A friends page holding only an unranked player shows the empty text.
 * backend.count shows how many requests each path made.
 */
package com.lanmera.globalrank.ui;

import android.view.View;

import com.lanmera.app.TestApp;
import com.lanmera.migo.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.mockwebserver.MockResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RankFragmentTest {

    private TestApp.Backend backend;

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    @Test
    public void failedPagesOfferOneRetryAndFriendsWithoutRanksShowEmpty() throws Exception {
        backend = TestApp.startBackend();
        // The first global request fails with HTTP 500.
        backend.reply(Ranks.GLOBAL, new MockResponse().setResponseCode(500).setBody("{\"code\":500,\"msg\":\"down\"}"));
        // One player at rank 0 and no own rank.
        backend.reply(Ranks.FRIENDS, Ranks.page(0, 0, 1, 0));
        GlobalRankActivity screen = Ranks.open();
        RankFragment global = Ranks.fragment(screen, 0);
        RankFragment friends = Ranks.fragment(screen, 1);
        TestApp.waitFor(() -> Ranks.scrollThrough(global, R.id.retry).size() == 1);
        // The failure is not retried on its own: one request so far.
        assertEquals(1, backend.count(Ranks.GLOBAL));

        // Two replies, taken in order: the retry gets the first page, and the next-page load that
        // follows gets 500.
        backend.reply(Ranks.GLOBAL, Ranks.page(0, 1, 10, 1200));
        backend.reply(Ranks.GLOBAL, new MockResponse().setResponseCode(500).setBody("{}"));
        global.getView().findViewById(R.id.retry).performClick();
        TestApp.waitFor(() -> Ranks.scrollThrough(global, R.id.tv_rank_load_fail).size() == 1);
        // Three requests: the failed first page, the retry, and the failed next page.
        assertEquals(3, backend.count(Ranks.GLOBAL));
        // Own rank 1200 shows as "1000+".
        assertEquals("1000+", Ranks.text(global, R.id.tv_my_rank));
        // Ten ranks less the three top slots leave seven list rows.
        assertEquals(7, Ranks.scrollThrough(global, R.id.tv_rank_username).size());

        // a failed next page is asked again when its row is tapped
        backend.reply(Ranks.GLOBAL, Ranks.page(1, 11, 2, 1200));
        // Clicks only the row whose load-fail view is shown.
        for (int i = 0; i < Ranks.list(global).getChildCount(); i++) {
            View fail = Ranks.list(global).getChildAt(i).findViewById(R.id.tv_rank_load_fail);
            if (fail != null && fail.isShown()) {
                Ranks.list(global).getChildAt(i).performClick();
            }
        }
        // Page 1 adds ranks 11 and 12, taking the list rows from seven to nine.
        TestApp.waitFor(() -> Ranks.scrollThrough(global, R.id.tv_rank_username).size() == 9);
        assertEquals(4, backend.count(Ranks.GLOBAL));

        // a friends list that holds only the player, unranked, is empty
        TestApp.waitFor(() -> Ranks.scrollThrough(friends, R.id.tv_global_top1_nickname).isEmpty()
                && friends.getView().findViewById(R.id.layout_my_rank).getVisibility() == View.GONE);
        // The friends list was asked for once only.
        assertEquals(1, backend.count(Ranks.FRIENDS));
        assertTrue(Ranks.shows(friends, screen.getString(R.string.solo_rank_empty)));
    }
}
