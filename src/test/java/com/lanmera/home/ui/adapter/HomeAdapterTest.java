/*
 * Checks what a tap on a home game row does for three kinds of game. A ready game opens its match
 * route on every tap. A new player's game shows the guide dialog first, opens after its two pages,
 * and then opens directly. A game with a preload resource shows a progress bar and starts the
 * download service, then opens and hides the bar once the backend's zip has been fetched. Rows
 * follow priority, so positions 1 to 3 after the header are chess, Ludo and Carrom.
 */
package com.lanmera.home.ui.adapter;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.lanmera.app.Screens;
import com.lanmera.app.TestApp;
import com.lanmera.home.HomeTestSupport;
import com.lanmera.home.ui.act.HomeActivity;
import com.lanmera.migo.R;
import com.lanmera.preloadcache.DownloadGameResService;
import com.lanmera.util.dialog.GuideDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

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
public class HomeAdapterTest {

    /** Held while the test runs, as the system holds a running service (its worker only keeps it weakly). */
    private ServiceController<DownloadGameResService> service;

    private TestApp.Backend backend;

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    /**
     * Builds an in-memory zip with a carrom folder that holds an index.html; it is served as
     * Carrom's preload resource.
     */
    private static byte[] gameZip() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("carrom/"));
            zip.putNextEntry(new ZipEntry("carrom/index.html"));
            zip.write("<html>carrom</html>".getBytes("UTF-8"));
        }
        return bytes.toByteArray();
    }

    /**
     * Clicks rl_root in the row at that adapter position; position 0 is the header.
     */
    private static void tap(HomeActivity home, int position) {
        HomeTestSupport.row(home, position).findViewById(R.id.rl_root).performClick();
    }

    @Test
    public void aTapOpensAReadyGameOnceTaggedGuidesANewPlayerAndDownloadsAGameFirst() throws Exception {
        backend = TestApp.startBackend();
        HomeTestSupport.signIn("{\"id\":7,\"nickname\":\"Asha\"}");
        String newToLudo = "{\"gameId\":11,\"title\":\"Ludo\",\"priority\":5,\"isNewUser\":1,"
                + "\"gameUrl\":\"http://127.0.0.1:9/ludo/index.html\",\"gameSchema\":\"xgame://migo.com/battle/match?gameId=11\","
                + "\"gameIntroduce\":{\"imageList\":[\"http://127.0.0.1:9/g1.png\",\"http://127.0.0.1:9/g2.png\",\"http://127.0.0.1:9/g3.png\"]}}";
        String carrom = "{\"gameId\":13,\"title\":\"Carrom\",\"priority\":1,\"gameUrl\":\"http://127.0.0.1:9/carrom/index.html\","
                + "\"preloadResource\":\"" + backend.server.url("/carrom.zip") + "\","
                + "\"gameSchema\":\"xgame://migo.com/battle/match?gameId=13\"}";
        backend.reply("/intl/home/maindata", HomeTestSupport.mainData(HomeTestSupport.GAME_CHESS + ","
                + newToLudo + "," + carrom, "", ""));
        HomeActivity home = HomeTestSupport.openHome();
        TestApp.waitFor(() -> HomeTestSupport.row(home, 3) != null);

        // a ready game opens with the home scene, added once however often it is tapped
        tap(home, 1);
        // Two taps give two starts, and both must carry the scene parameter exactly once, so it is
        // not appended again on the second tap.
        tap(home, 1);
        String chess = "xgame://migo.com/battle/match?gameId=12&quickPlay=1&scene=%24I4";
        assertEquals(chess, Screens.nextStarted().getDataString());
        assertEquals(chess, Screens.nextStarted().getDataString());

        // a new player of a game of battle type 0 gets the two bundled guide pages first, the next
        // tap opens it at once
        tap(home, 2);
        // The guide dialog opens in place of the game.
        assertNull(Screens.nextStarted());
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide instanceof GuideDialog && guide.isShowing());
        // Two taps on next walk through the two pages, and the second tap closes the dialog.
        guide.findViewById(R.id.btn_next_step).performClick();
        guide.findViewById(R.id.btn_next_step).performClick();
        assertFalse(guide.isShowing());
        // Unlike chess, this route has no quickPlay parameter.
        String ludo = "xgame://migo.com/battle/match?gameId=11&scene=%24I4";
        assertEquals(ludo, Screens.nextStarted().getDataString());
        tap(home, 2);
        assertEquals(ludo, Screens.nextStarted().getDataString());

        // a game that needs its files shows the download's progress and opens once they are in
        backend.reply("/carrom.zip", new MockResponse().setBody(new Buffer().write(gameZip())));
        tap(home, 3);
        assertEquals(View.VISIBLE, HomeTestSupport.row(home, 3).findViewById(R.id.progress).getVisibility());
        assertNull(Screens.nextStarted());
        Intent download = null;
        // Drains all started services and keeps the last one, which must be the download service.
        for (Intent started; (started = shadowOf(TestApp.app()).getNextStartedService()) != null; ) {
            download = started;
        }
        assertEquals(DownloadGameResService.class.getName(), download.getComponent().getClassName());
        // Built and started by hand, because Robolectric does not run started services on its own.
        service = Robolectric.buildService(DownloadGameResService.class, download).create().startCommand(0, 1);
        final Intent[] opened = new Intent[1];
        // Keeps the intent it consumed in a one-element array, because the lambda cannot assign a
        // local variable.
        TestApp.waitFor(() -> (opened[0] = Screens.nextStarted()) != null);
        assertEquals("xgame://migo.com/battle/match?gameId=13&scene=%24I4", opened[0].getDataString());
        // The bar is hidden again once the game has opened.
        assertEquals(View.GONE, HomeTestSupport.row(home, 3).findViewById(R.id.progress).getVisibility());
    }
}
