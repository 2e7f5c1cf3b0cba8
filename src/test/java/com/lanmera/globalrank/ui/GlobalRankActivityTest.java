/*
 * Walks through the daily rank screen against a mock backend. The first global page fills the top
 * three and the player's own row, scrolling to the end asks for the next page, and a swipe refresh
 * goes back to page 0. The friends tab loads its own list, and the share button asks for a share
 * and shows a popup. Each reply is queued before the action that sends its request, and
 * backend.take confirms that request and its query parameters.
 */
package com.lanmera.globalrank.ui;

import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.PopupWindow;

import com.lanmera.app.TestApp;
import com.lanmera.migo.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import okhttp3.HttpUrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GlobalRankActivityTest {

    private TestApp.Backend backend;

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    @Test
    public void globalAndFriendsRanksShowTopThreeOwnRowMorePagesRefreshAndShare() throws Exception {
        backend = TestApp.startBackend();
        // Global page 0 holds ranks 1 to 10 and own rank 12; friends page 0 holds ranks 1 and 2
        // and no own rank.
        backend.reply(Ranks.GLOBAL, Ranks.page(0, 1, 10, 12));
        backend.reply(Ranks.FRIENDS, Ranks.page(0, 1, 2, 0));
        GlobalRankActivity screen = Ranks.open();
        RankFragment global = Ranks.fragment(screen, 0);
        HttpUrl first = backend.take(Ranks.GLOBAL).getRequestUrl();
        // gameId 21 and taskId 3 come from the game detail that Ranks.open hands over.
        assertEquals("21", first.queryParameter("gameId"));
        assertEquals("3", first.queryParameter("taskId"));
        assertEquals("0", first.queryParameter("page"));
        // The own-rank row shows only once the page has been applied, so the test waits for it.
        TestApp.waitFor(() -> global.getView().findViewById(R.id.layout_my_rank).getVisibility() == View.VISIBLE);

        assertEquals("12", Ranks.text(global, R.id.tv_my_rank));
        // Queued before scrolling, because scrolling to the end of the list loads page 1: ranks 11
        // to 13.
        backend.reply(Ranks.GLOBAL, Ranks.page(1, 11, 3, 12));
        // Ranks 1 to 3 fill the top slots, with scores 1000 - rank: 998 for rank 2 and 997 for
        // rank 3.
        assertEquals(Arrays.asList("P1"), Ranks.scrollThrough(global, R.id.tv_global_top1_nickname));
        // the second has no avatar, and its score shows all the same
        assertEquals(Arrays.asList("998"), Ranks.scrollThrough(global, R.id.tv_global_top2_scroce));
        assertEquals(Arrays.asList("997"), Ranks.scrollThrough(global, R.id.tv_global_top3_scroce));
        assertEquals("1", backend.take(Ranks.GLOBAL).getRequestUrl().queryParameter("page"));
        // The list rows are ranks 4 to 10 from the first page plus 11 to 13 from the second: ten
        // rows.
        TestApp.waitFor(() -> Ranks.scrollThrough(global, R.id.tv_rank_username).size() == 10);
        assertEquals(Arrays.asList("4", "5", "6", "7", "8", "9", "10", "11", "12", "13"),
                Ranks.scrollThrough(global, R.id.tv_global_rank_number));
        // After the second page there is exactly one load-end row.
        assertEquals(1, Ranks.scrollThrough(global, R.id.tv_rank_load_end).size());

        backend.reply(Ranks.GLOBAL, Ranks.page(0, 1, 4, 12));
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) global.getView().findViewById(R.id.swipe_global_rank);
        // The refresh listener is read from the layout's mListener field and called directly; the
        // new page 0 holds ranks 1 to 4, which leaves one list row, rank 4.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        assertEquals("0", backend.take(Ranks.GLOBAL).getRequestUrl().queryParameter("page"));
        TestApp.waitFor(() -> Ranks.scrollThrough(global, R.id.tv_rank_username).size() == 1);

        ((ViewPager) screen.findViewById(R.id.view_pager_rank)).setCurrentItem(1);
        // Fragment 1 is the friends tab; its request is taken only after the pager moves to it.
        RankFragment friends = Ranks.fragment(screen, 1);
        backend.take(Ranks.FRIENDS);
        // Two friends fill the first two top slots and leave the third empty; with no own rank,
        // the own row is hidden.
        TestApp.waitFor(() -> Ranks.scrollThrough(friends, R.id.tv_global_top2_nickname).size() == 1);
        assertEquals(0, Ranks.scrollThrough(friends, R.id.tv_global_top3_nickname).size());
        assertEquals(View.GONE, friends.getView().findViewById(R.id.layout_my_rank).getVisibility());

        backend.reply("/soloGameRankList/share", "{\"url\":\"http://127.0.0.1/s/2\",\"title\":\"Ranks\",\"summary\":\"Top\"}");
        screen.findViewById(R.id.img_share).performClick();
        // The share request asks for the daily type.
        assertEquals("daily", backend.take("/soloGameRankList/share").getRequestUrl().queryParameter("type"));
        // The popup appears only once the share answer is in.
        TestApp.waitFor(() -> shadowOf(TestApp.app()).getLatestPopupWindow() != null);
        PopupWindow popup = shadowOf(TestApp.app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
    }
}
