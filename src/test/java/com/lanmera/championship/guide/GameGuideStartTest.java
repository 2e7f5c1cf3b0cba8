/*
 * Plays the round page's start button while the game's preload zip is still pending, then against
 * a server refusal. Each backend reply is queued before the step that sends its request. The
 * download service the screen starts is run by hand through Robolectric, so the test decides when
 * the resources arrive and when the battle check can go out.
 */
package com.lanmera.championship.guide;

import android.Manifest;
import android.content.Intent;
import android.widget.TextView;

import com.lanmera.app.Screens;
import com.lanmera.app.TestApp;
import com.lanmera.migo.R;
import com.lanmera.preloadcache.DownloadGameResService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameGuideStartTest {

    /** Held while the test runs, as the system holds a running service (its worker only keeps it weakly). */
    private ServiceController<DownloadGameResService> service;

    private TestApp.Backend backend;

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    @Test
    public void startDownloadsTheGameFirstAndARefusedCheckLetsThePlayerTryAgain() throws Exception {
        backend = TestApp.startBackend();
        Rounds.signIn();
        shadowOf(TestApp.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // Rank 4 and one ticket, with the preload address on this same mock server so the zip
        // fetch can be counted.
        backend.reply(Rounds.DETAIL, Rounds.detail(backend, 4, 1, false, backend.server.url("/res/jump.zip").toString()));
        backend.reply("/res/jump.zip", new MockResponse().setBody(new Buffer().write(zip())));
        GameGuideActivity screen = Screens.open("xgame://migo.com/championship/detail", GameGuideActivity.class);
        TextView start = (TextView) screen.findViewById(R.id.start_game);
        TestApp.waitFor(() -> "4".equals(((TextView) screen.findViewById(R.id.my_ranking)).getText().toString()));
        Intent[] batch = new Intent[1];
        // A one-slot array lets the lambda keep the first started service intent, which the
        // service is built from below.
        TestApp.waitFor(() -> (batch[0] = shadowOf(TestApp.app()).getNextStartedService()) != null);

        // the game's resources are still coming: start waits for them, then checks with the server
        backend.reply(Rounds.BATTLE, new MockResponse().setResponseCode(500).setBody("{\"code\":500,\"msg\":\"busy\"}"));
        start.performClick();
        // With the zip unfinished, the button shows the download text at 0 percent and is
        // disabled.
        assertEquals(screen.getString(R.string.downloading_game, 0, "%"), start.getText().toString());
        assertFalse(start.isEnabled());
        // The service is created from the first intent as start 1, then given the intent the click
        // started as start 2; the battle check is awaited only after this.
        service = Robolectric.buildService(DownloadGameResService.class, batch[0]).create().startCommand(0, 1)
                .withIntent(shadowOf(TestApp.app()).getNextStartedService()).startCommand(0, 2);
        TestApp.waitFor(() -> backend.count(Rounds.BATTLE) == 1);
        assertEquals("9", backend.take(Rounds.BATTLE).getRequestUrl().queryParameter("roundId"));
        TestApp.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(screen.getString(R.string.match_wrong_game), ShadowToast.getTextOfLatestToast());
        assertEquals(screen.getString(R.string.start_game), start.getText().toString());
        // A 500 answer toasts the generic wrong-game text and puts the button back to its start
        // text, enabled.
        assertTrue(start.isEnabled());
        // Both starts led to a single zip fetch.
        assertEquals(1, backend.count("/res/jump.zip"));

        // the server says no: no game, and its ticket count stands
        backend.reply(Rounds.BATTLE, "{\"code\":200,\"data\":{\"code\":3,\"currentTicket\":0,\"isAbleToGetTicket\":true}}");
        start.performClick();
        backend.take(Rounds.BATTLE);
        // Answer code 3 turns the button into the share prompt and starts no screen.
        TestApp.waitFor(() -> screen.getString(R.string.share_game).equals(start.getText().toString()));
        assertNull(Screens.nextStarted());
        // The ticket count shows the answer's currentTicket 0 in place of the detail's 1.
        assertEquals("0", ((TextView) screen.findViewById(R.id.cur_game_time)).getText().toString());
    }

    /**
     * Builds a zip with one index.html entry; the bytes are read only after try-with-resources
     * closes the stream, since the zip's closing records are written on close.
     */
    private static byte[] zip() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("index.html"));
            zip.write("<html></html>".getBytes("UTF-8"));
        }
        return bytes.toByteArray();
    }
}
