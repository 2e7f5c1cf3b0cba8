/*
 * Checks the home screen's start-up permission request for storage and location. With all four
 * permissions denied, answer walks through the permission activities that home started and replies
 * to the request; refusing storage finishes home. With storage granted and a game that has a
 * preload resource, home starts the game download service only after the answer, and that service
 * then fetches the game's zip from the backend.
 */
package com.lanmera.home.ui.act;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.lanmera.app.TestApp;
import com.lanmera.home.HomeTestSupport;
import com.lanmera.preloadcache.DownloadGameResService;
import com.yanzhenjie.permission.PermissionActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomePermissionTest {

    /**
     * Listed in the order they are answered: the first two are storage and the last two are
     * location, which answer relies on when it sets the results.
     */
    private static final String[] ASKED = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    private TestApp.Backend backend;

    /** Held while the test runs, as the system holds a running service (its worker only keeps it weakly). */
    private ServiceController<DownloadGameResService> service;

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    /**
     * Runs the permission screens that the home screen started (the rationale check, then the
     * request) and answers the request: each asked permission is granted when its flag is true.
     */
    private static void answer(boolean storage, boolean location) {
        PermissionActivity screen;
        // Skips started activities until it finds a PermissionActivity and builds it; if that
        // screen made no permission request, as in the rationale step, the loop moves on to the
        // next one.
        do {
            Intent intent;
            do {
                // getNextStartedActivity removes each intent it returns, so other started screens
                // are dropped here.
                intent = shadowOf(TestApp.app()).getNextStartedActivity();
            } while (!PermissionActivity.class.getName().equals(intent.getComponent().getClassName()));
            screen = Robolectric.buildActivity(PermissionActivity.class, intent).setup().get();
        } while (shadowOf(screen).getLastRequestedPermission() == null);
        int[] results = new int[ASKED.length];
        for (int i = 0; i < ASKED.length; i++) {
            // Indexes 0 and 1 follow the storage flag, and 2 and 3 follow the location flag.
            boolean granted = i < 2 ? storage : location;
            results[i] = granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            if (granted) {
                // Granted permissions are also granted on the application shadow, so later checks
                // by the app see them.
                shadowOf(TestApp.app()).grantPermissions(ASKED[i]);
            }
        }
        // The results are delivered with the request code that the screen actually used.
        screen.onRequestPermissionsResult(shadowOf(screen).getLastRequestedPermission().requestCode, ASKED, results);
    }

    @Test
    public void refusedStorageClosesHomeAndGrantedStorageStartsTheGameDownloads() throws Exception {
        backend = TestApp.startBackend();
        HomeTestSupport.signIn("{\"id\":7,\"nickname\":\"Asha\"}");
        // All four start out denied, so home has to ask for them.
        shadowOf(TestApp.app()).denyPermissions(ASKED);

        HomeActivity refused = HomeTestSupport.openHome();
        answer(false, true);
        assertTrue(refused.isFinishing());

        String game = "{\"gameId\":13,\"title\":\"Carrom\",\"gameUrl\":\"http://127.0.0.1:9/carrom/index.html\","
                + "\"preloadResource\":\"" + backend.server.url("/carrom.zip") + "\","
                + "\"gameSchema\":\"xgame://migo.com/battle/match?gameId=13\"}";
        backend.reply("/intl/home/maindata", HomeTestSupport.mainData(game, "", ""));
        HomeActivity home = HomeTestSupport.openHome();
        TestApp.waitFor(() -> HomeTestSupport.row(home, 1) != null);
        // No service starts before the permissions are answered.
        assertNull(shadowOf(TestApp.app()).getNextStartedService());
        answer(true, true);
        assertFalse(home.isFinishing());
        Intent downloads = shadowOf(TestApp.app()).getNextStartedService();
        assertEquals(DownloadGameResService.class.getName(), downloads.getComponent().getClassName());
        // the service gets the game's files, though the home screen cleared its own list of them
        service = Robolectric.buildService(DownloadGameResService.class, downloads).create().startCommand(0, 1);
        // create and startCommand run the service; the take returns the zip request it made.
        backend.take("/carrom.zip");
    }
}
