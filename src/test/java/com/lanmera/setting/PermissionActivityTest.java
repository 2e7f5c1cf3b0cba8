/*
 * Checks the permission settings screen. Tapping a row flips its check box and the stored switch
 * together, while turning the microphone on goes through a consent dialog whose refuse, protocol
 * and allow buttons are each tried. Push starts checked, and push and cache are each turned off by
 * one tap. The consent helper reopens the dialog by tapping the microphone row, so each call
 * starts with the microphone off.
 */
package com.lanmera.setting;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.CheckBox;

import com.lanmera.app.Screens;
import com.lanmera.app.TestApp;
import com.lanmera.migo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PermissionActivityTest {

    private PermissionActivity screen;

    @Test
    public void switchesAreStoredAndTheMicrophoneIsTurnedOnOnlyAfterConsent() throws Exception {
        Context app = TestApp.app();
        screen = Screens.open("xgame://migo.com/permission", PermissionActivity.class);
        assertTrue(box(R.id.push_layout).isChecked());

        row(R.id.push_layout).performClick();
        row(R.id.cache_layout).performClick();
        // The OR form asserts in one check that both the stored switch and the check box are off.
        assertFalse(SwitchSettings.getPushSwitch(app) || box(R.id.push_layout).isChecked());
        assertFalse(SwitchSettings.getWifiCacheSwitch(app) || box(R.id.cache_layout).isChecked());

        // off at once, on only after allowing in the consent dialog
        row(R.id.microphnoe_layout).performClick();
        assertFalse(SwitchSettings.getMicrophoneSwitch(app) || box(R.id.microphnoe_layout).isChecked());
        // Refusing in the dialog leaves the microphone off.
        consent().findViewById(R.id.tv_refuse).performClick();
        assertFalse(SwitchSettings.getMicrophoneSwitch(app) || box(R.id.microphnoe_layout).isChecked());

        Dialog dialog = consent();
        dialog.findViewById(R.id.tv_protocol).performClick();
        Intent privacy = Screens.nextStarted();
        assertEquals("com.lanmera.ui.activity.CommonWebViewActivity", privacy.getComponent().getClassName());
        // The protocol link opens the privacy page in the web view screen. The data string is the
        // assertion message, so a mismatch shows the URL.
        assertTrue(privacy.getDataString(), privacy.getDataString().endsWith("/privacy/en.html"));
        // With no active network, the same link starts nothing and shows the no-network toast
        // instead.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        dialog.findViewById(R.id.tv_protocol).performClick();
        assertNull(Screens.nextStarted());
        assertEquals(screen.getString(R.string.chat_hint_no_network), ShadowToast.getTextOfLatestToast());

        dialog.findViewById(R.id.tv_allow).performClick();
        // Allowing stores the switch, checks the box and dismisses the dialog.
        assertTrue(SwitchSettings.getMicrophoneSwitch(app) && box(R.id.microphnoe_layout).isChecked());
        assertFalse(dialog.isShowing());
    }

    private View row(int id) {
        return screen.findViewById(id);
    }

    private CheckBox box(int rowId) {
        return (CheckBox) row(rowId).findViewById(R.id.switch_check_box);
    }

    private Dialog consent() {
        // Clearing Robolectric's dialog record makes getLatestDialog return the dialog this tap
        // opened, not an earlier one.
        ShadowDialog.reset();
        row(R.id.microphnoe_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }
}
