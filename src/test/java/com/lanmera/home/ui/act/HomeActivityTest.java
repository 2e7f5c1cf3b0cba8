/*
 * Checks the home screen's main list. The first home data request fails, so the failure view
 * appears, and a tap on it retries and loads the second answer. The test then checks the order of
 * rows and confirms that taps on a game row, the banner, the friends entry and the grand prix
 * entry each start the expected route. Finally, an official message delivered through the IM
 * manager shows the red dot, and opening the message list hides it.
 */
package com.lanmera.home.ui.act;

import android.content.Intent;
import android.view.View;

import com.lanmera.app.Screens;
import com.lanmera.app.TestApp;
import com.lanmera.home.HomeTestSupport;
import com.lanmera.im.ImManager;
import com.lanmera.im.protocol.message.type.PassThroughMessage;
import com.lanmera.migo.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.mockwebserver.MockResponse;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * A banner with priority 5, used to check that banners are sorted among games by priority, and
     * whose targetUrl a tap on it opens.
     */
    private static final String BANNER = "{\"id\":3,\"priority\":5,\"targetUrl\":\"xgame://migo.com/rank/single\","
            + "\"onlineTime\":0,\"offlineTime\":4102444800000}";
    /**
     * The grand prix header entry; its targetUrl is what a tap on the header's big grand prix item
     * opens.
     */
    private static final String GRAND_PRIX = "\"grandPrix\":{\"title\":\"Grand\","
            + "\"targetUrl\":\"xgame://migo.com/championship/detail?id=4\"}";

    private TestApp.Backend backend;

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    @Test
    public void listsGamesAndBannersByPriorityRetriesAfterAFailureAndOpensWhatIsTapped() throws Exception {
        backend = TestApp.startBackend();
        HomeTestSupport.signIn("{\"id\":7,\"nickname\":\"Asha\"}");
        // The two answers for the home data path are used in order: first a 500, then the real
        // data for the retry.
        backend.reply("/intl/home/maindata", new MockResponse().setResponseCode(500));
        backend.reply("/intl/home/maindata", HomeTestSupport.mainData(HomeTestSupport.GAME_LUDO + ","
                + HomeTestSupport.GAME_CHESS, BANNER, GRAND_PRIX + ",\"friendsAvatars\":[\"a.png\"]"));
        HomeActivity home = HomeTestSupport.openHome();

        View loading = home.findViewById(R.id.loading_view);
        // The failure view is waited for because it cannot be found until the request has failed.
        TestApp.waitFor(() -> home.findViewById(R.id.home_fail_view) != null);
        View fail = home.findViewById(R.id.home_fail_view);
        assertEquals(View.VISIBLE, fail.getVisibility());
        assertEquals(View.GONE, loading.getVisibility());
        // Tapping the failure view shows the loading view at once; the loading view goes away when
        // the retried request is answered.
        fail.performClick();
        assertEquals(View.VISIBLE, loading.getVisibility());
        TestApp.waitFor(() -> loading.getVisibility() == View.GONE);
        assertEquals(View.GONE, fail.getVisibility());

        // header, then Chess (9), the banner (5) and Ludo (2)
        assertEquals("Chess", HomeTestSupport.gameTitle(home, 1));
        // Position 2 is the banner row, which has no game title, so gameTitle gives null.
        assertEquals(null, HomeTestSupport.gameTitle(home, 2));
        assertEquals("Ludo", HomeTestSupport.gameTitle(home, 3));
        // the coloured card behind the white name fills the row
        View row = HomeTestSupport.row(home, 1);
        // The card must be as tall as its row.
        assertEquals(row.getHeight(), row.findViewById(R.id.cv_rrv).getHeight());

        HomeTestSupport.row(home, 1).findViewById(R.id.rl_root).performClick();
        // A game row tap opens its quick-play match route with the home screen's scene value.
        assertEquals("xgame://migo.com/battle/match?gameId=12&quickPlay=1&scene=%24I4", Screens.nextStarted().getDataString());
        HomeTestSupport.row(home, 2).findViewById(R.id.iv_banner).performClick();
        assertEquals("xgame://migo.com/rank/single", Screens.nextStarted().getDataString());
        View header = HomeTestSupport.row(home, 0);
        header.findViewById(R.id.ll_friend).performClick();
        assertEquals("xgame://migo.com/invite#friends", Screens.nextStarted().getDataString());
        header.findViewById(R.id.ll_big_grand).performClick();
        assertEquals("xgame://migo.com/championship/detail?id=4", Screens.nextStarted().getDataString());

        // a message from the IM lights the red dot; opening the messages puts it out
        View redDot = home.findViewById(R.id.v_red_dot);
        assertEquals(View.GONE, redDot.getVisibility());
        PassThroughMessage official = new PassThroughMessage();
        official.setPayload("{\"type\":\"official_message\",\"content\":\"hi\"}");
        // The payload type official_message is what lights the dot; the dot changes
        // asynchronously, so the test waits for it.
        ImManager.getInstance().accept(official);
        TestApp.waitFor(() -> redDot.getVisibility() == View.VISIBLE);
        home.findViewById(R.id.rl_msg).performClick();
        Intent messages = Screens.nextStarted();
        assertEquals("com.lanmera.message.list.MessageListActivity", messages.getComponent().getClassName());
        // Starting the message list hides the dot right away, with no wait.
        assertEquals(View.GONE, redDot.getVisibility());
    }
}
