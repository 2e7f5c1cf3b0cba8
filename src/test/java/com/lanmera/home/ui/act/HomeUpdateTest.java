/*
 * Checks the update dialog that the home screen shows from the client settings. settings answers
 * the settings request and waits until it has been parsed, and home opens a fresh home screen and
 * returns its update dialog. A new user's first home shows no offer; the next one shows an offer
 * that is not shown again once closed. A minVersion above the app's version gives a forced dialog,
 * whose quit button finishes home.
 */
package com.lanmera.home.ui.act;

import android.app.Dialog;

import com.lanmera.app.TestApp;
import com.lanmera.base.AppConfig;
import com.lanmera.home.HomeTestSupport;
import com.lanmera.migo.R;
import com.lanmera.update.dialog.UpdateDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The app is version 1.9.0.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeUpdateTest {

    private TestApp.Backend backend;
    /**
     * The home screen opened last, so the forced-quit check can see it finish.
     */
    private HomeActivity shown;

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    private void settings(String update) throws Exception {
        backend.reply("/settings", "{\"updateSettings\":" + update + "}");
        AppConfig.requestClientSettings();
        backend.take("/settings");
        // Pulls minVersion out of the JSON with a regex, for example 1.0 on the first call, so the
        // wait can tell new settings from old ones.
        String minVersion = update.replaceAll(".*\"minVersion\":\"([^\"]*)\".*", "$1");
        TestApp.waitFor(() -> AppConfig.getClientSettings() != null
                && AppConfig.getClientSettings().updateSettings.minVersion.equals(minVersion));
    }

    /**
     * Opens the home screen and returns the update dialog it shows, or null.
     */
    private UpdateDialog home() {
        // Resetting the shadow dialogs keeps a dialog from the previous home from being returned.
        ShadowDialog.reset();
        shown = HomeTestSupport.openHome();
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof UpdateDialog && dialog.isShowing() ? (UpdateDialog) dialog : null;
    }

    @Test
    public void offersANewVersionToKnownUsersUntilClosedAndAForcedOneQuitsHome() throws Exception {
        backend = TestApp.startBackend();
        HomeTestSupport.signIn("{\"id\":7,\"nickname\":\"Asha\",\"newUser\":true}");
        settings("{\"latestVersion\":\"2.0\",\"minVersion\":\"1.0\",\"refreshTime\":3}");

        // a new user's first home screen offers nothing; after it the user is known
        assertTrue(home() == null);
        UpdateDialog offer = home();
        offer.findViewById(R.id.iv_close).performClick();
        assertFalse(offer.isShowing());
        assertTrue(home() == null);

        settings("{\"latestVersion\":\"2.0\",\"minVersion\":\"2.0\",\"refreshTime\":3}");
        UpdateDialog forced = home();
        forced.findViewById(R.id.txt_force_quit).performClick();
        assertTrue(shown.isFinishing());
    }
}
