/*
 * Checks that the home screen opens and lists its one game when no user is signed in, with storage
 * and fine location granted beforehand.
 */
package com.lanmera.home.ui.act;

import android.Manifest;

import com.lanmera.app.TestApp;
import com.lanmera.home.HomeTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeWithoutUserTest {

    private TestApp.Backend backend;

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    @Test
    public void opensWhenNoUserIsStored() throws Exception {
        backend = TestApp.startBackend();
        shadowOf(TestApp.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        backend.reply("/intl/home/maindata", HomeTestSupport.mainData(HomeTestSupport.GAME_LUDO, "", ""));
        HomeActivity home = HomeTestSupport.openHome();

        // The test passes once the first row after the header shows the game's title.
        TestApp.waitFor(() -> "Ludo".equals(HomeTestSupport.gameTitle(home, 1)));
    }
}
