/*
 * Makes the solo battle list request fail with HTTP 500. The test checks that the screen shows a
 * dialog with the common failure text and a single button, and that tapping the button finishes
 * the screen.
 */
package com.lanmera.ui.activity;

import android.app.Dialog;
import android.widget.TextView;

import com.lanmera.app.Screens;
import com.lanmera.app.TestApp;
import com.lanmera.migo.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import okhttp3.mockwebserver.MockResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SingleBattleDetailFailTest {

    private TestApp.Backend backend;

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    @Test
    public void aFailedListOffersOneButtonThatLeavesThePage() throws Exception {
        backend = TestApp.startBackend();
        // Only this error response is queued, so the detail request has no success to fall back
        // on.
        backend.reply("/soloBattle/detail", new MockResponse().setResponseCode(500));
        SingleBattleDetailActivity screen = Screens.open("xgame://migo.com/singlebattle/detail", SingleBattleDetailActivity.class);
        // The dialog appears after the failed response arrives, so the test waits for it.
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog() != null);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.bw_battle_fail_common),
                ((TextView) dialog.findViewById(R.id.simple_dialog_content)).getText().toString());
        TextView button = (TextView) dialog.findViewById(R.id.simple_dialog_first_btn);
        assertEquals(screen.getString(R.string.bw_battle_fail_common_yes), button.getText().toString());
        button.performClick();
        // The dialog's button leaves the page by finishing the activity.
        assertTrue(screen.isFinishing());
    }
}
