/*
 * Drives the solo battle detail screen against a mock backend that lists two games. The test
 * checks what each card shows, and that tapping the rank opens the daily ranks with that game's
 * details. It also checks preloading: the screen requests a download service for a game's resource
 * zip. A start tapped before the download finishes shows the card's progress and waits. The game
 * opens only after the service has run, and the zip is fetched once. A game with no resource to
 * preload opens at once.
 */
package com.lanmera.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanmera.app.Screens;
import com.lanmera.app.TestApp;
import com.lanmera.game.model.SoloBattleGameDetail;
import com.lanmera.migo.R;
import com.lanmera.preloadcache.DownloadGameResService;
import com.lanmera.ui.view.GameCardView;
import com.lanmera.widgets.banner.Banner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.ByteArrayOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SingleBattleDetailActivityTest {

    /** Held while the test runs, as the system holds a running service (its worker only keeps it weakly). */
    private ServiceController<DownloadGameResService> service;

    private TestApp.Backend backend;

    @After
    public void tearDown() throws Exception {
        // The backend is started inside the test, so it is closed after it.
        backend.close();
    }

    private String detail() {
        // The resource URL points at the mock server, whose port is known only once it has
        // started, so the JSON is built per call.
        String res = backend.server.url("/res/jump.zip").toString();
        // "Jump" has a preload zip, rank 5 and two rank avatars. "Stack" has no preloadResource
        // and rank 0, which the card shows as "--".
        return "{\"items\":["
                + "{\"gameId\":\"21\",\"gameName\":\"Jump\",\"gameUrl\":\"http://127.0.0.1/jump/index.html\","
                + "\"preloadResource\":\"" + res + "\",\"clientBattleType\":6,\"maxScore\":340,\"currentRank\":5,"
                + "\"rankList\":[{\"headimgUrl\":\"http://127.0.0.1/a.png\"},{\"headimgUrl\":\"http://127.0.0.1/b.png\"}]},"
                + "{\"gameId\":\"22\",\"gameName\":\"Stack\",\"gameUrl\":\"http://127.0.0.1/stack/index.html\","
                + "\"clientBattleType\":11,\"maxScore\":0,\"currentRank\":0}]}";
    }

    @Test
    public void cardsShowTheGamesPreloadThemAndOpenTheGameAndTheDailyRanks() throws Exception {
        backend = TestApp.startBackend();
        // Storage permissions are granted before the screen opens, so the preload flow runs
        // without a permission request.
        shadowOf(TestApp.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        backend.reply("/soloBattle/detail", detail());
        backend.reply("/res/jump.zip", new MockResponse().setBody(new Buffer().write(zip("index.html", "<html></html>"))));
        SingleBattleDetailActivity screen = Screens.open("xgame://migo.com/singlebattle/detail", SingleBattleDetailActivity.class);
        Banner banner = (Banner) screen.findViewById(R.id.banner_solo_battle);
        View start = screen.findViewById(R.id.btn_pick_solo_battle);
        // The start button is enabled only after the list has loaded, which makes it the signal
        // that the cards exist.
        TestApp.waitFor(start::isEnabled);

        GameCardView jump = card(banner, "Jump");
        assertEquals("Best: 340", text(jump, R.id.tv_card_max_score));
        assertEquals("No.5", text(jump, R.id.tv_card_rank));
        // One avatar view is added for each of the two rankList entries.
        assertEquals(2, ((ViewGroup) jump.findViewById(R.id.flow_card_rank_avatars)).getChildCount());
        assertEquals("--", text(card(banner, "Stack"), R.id.tv_card_rank));

        jump.findViewById(R.id.tv_card_rank).performClick();
        Intent ranks = Screens.nextStarted();
        assertEquals("xgame://migo.com/rank/single", ranks.getDataString());
        // The ranks screen receives the whole game detail as a parcelable, here for game 21.
        assertEquals("21", ((SoloBattleGameDetail) ranks.getParcelableExtra("gameDetail")).getGameId());

        // the page asks for the games' resources; a start before they are there waits for them
        Intent[] batch = new Intent[1];
        // A one-element array lets the lambda keep the service intent it found, since a lambda
        // cannot assign a local variable.
        TestApp.waitFor(() -> (batch[0] = shadowOf(TestApp.app()).getNextStartedService()) != null);
        assertEquals(0, banner.getCurrentItem());
        // The first card is current and its zip has not been fetched yet, so the tap shows
        // progress and starts no game.
        start.performClick();
        assertEquals(View.VISIBLE, jump.findViewById(R.id.progress_card_download).getVisibility());
        assertNull(Screens.nextStarted());
        // Robolectric does not run started services, so the service is built from the captured
        // intent and run with start id 1.
        service = Robolectric.buildService(DownloadGameResService.class, batch[0]).create().startCommand(0, 1);
        // The start tapped earlier left a second service request, which is delivered to the same
        // service with start id 2.
        service.withIntent(shadowOf(TestApp.app()).getNextStartedService()).startCommand(0, 2);
        Intent[] game = new Intent[1];
        TestApp.waitFor(() -> (game[0] = Screens.nextStarted()) != null);
        assertEquals("xgame://migo.com/battle/single/3", game[0].getDataString());
        assertEquals(2, game[0].getIntExtra("scene", 0));
        assertEquals(View.GONE, jump.findViewById(R.id.progress_card_download).getVisibility());
        // Although the service was started twice, the zip was downloaded only once.
        assertEquals(1, backend.count("/res/jump.zip"));

        // a game without resources to fetch opens at once
        banner.setCurrentItem(banner.getCurrentItemInView() + 1);
        start.performClick();
        game[0] = Screens.nextStarted();
        assertNotNull(game[0]);
        assertEquals("xgame://migo.com/battle/single/6", game[0].getDataString());
        assertEquals("22", ((SoloBattleGameDetail) game[0].getParcelableExtra("gameDetail")).getGameId());
    }

    /**
     * Builds a one-entry zip in memory. The try block closes the stream, which writes the
     * archive's end records before the bytes are taken.
     */
    private static byte[] zip(String name, String content) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(content.getBytes("UTF-8"));
        }
        return bytes.toByteArray();
    }

    /**
     * Finds a card by the game name it shows, and throws an AssertionError naming the game when no
     * card matches.
     */
    private static GameCardView card(Banner banner, String name) {
        for (View view : banner.getItemViews()) {
            if (name.equals(text(view, R.id.tv_card_game_name))) {
                return (GameCardView) view;
            }
        }
        throw new AssertionError("no card " + name);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
