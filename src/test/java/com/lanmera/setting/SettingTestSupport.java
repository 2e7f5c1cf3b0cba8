package com.lanmera.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.lanmera.account.AccountManager;
import com.lanmera.account.model.User;
import com.lanmera.app.Screens;
import com.lanmera.app.TestApp;
import com.lanmera.migo.R;
import com.lanmera.ui.activity.ImageSelectorActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test support for the settings, feedback, blacklist and report screens.
 */
final class SettingTestSupport {

    private SettingTestSupport() {
    }

    /**
     * Signs the user with the given id in, as a finished login leaves the account.
     */
    static void logIn(long userId) {
        AccountManager.getInstance().setUser(new Gson().fromJson("{\"id\":" + userId + "}", User.class), true);
        AccountManager.getInstance().setToken("tk" + userId);
        AccountManager.getInstance().markLoggedIn();
    }

    /**
     * The next screen started, waiting up to ten seconds for it, which must be of the given class.
     */
    static Intent nextScreen(Class<?> type) throws Exception {
        final Intent[] next = new Intent[1];
        TestApp.waitFor(() -> (next[0] = Screens.nextStarted()) != null);
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /**
     * Clicks the view once the screen has settled, as a person does (ButterKnife's listeners
     * take one click per frame).
     */
    static void click(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        view.performClick();
    }

    /**
     * Taps the positive button of the app's AlertDialog shown last.
     */
    static void confirmLatestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog shown", dialog);
        dialog.findViewById(R.id.btn_positive).performClick();
    }

    /**
     * Picture files of this machine, each a small PNG of its own.
     */
    static String[] pictures(int count) throws Exception {
        String[] paths = new String[count];
        for (int i = 0; i < count; i++) {
            File file = new File(TestApp.app().getCacheDir(), "picked" + i + ".png");
            Bitmap bitmap = Bitmap.createBitmap(8 + i, 8, Bitmap.Config.ARGB_8888);
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            paths[i] = file.getAbsolutePath();
        }
        return paths;
    }

    /**
     * Goes through the image selector that the screen has just started for a result: the
     * gallery answers with the given files, and the selector's result goes back to the screen.
     */
    static void pickInGallery(Activity screen, String... paths) {
        ShadowActivity.IntentForResult toSelector;
        do {
            toSelector = shadowOf(screen).getNextStartedActivityForResult();
        } while (toSelector != null && toSelector.requestCode < 0);
        assertNotNull("no screen was started for a result", toSelector);
        assertEquals(ImageSelectorActivity.class.getName(), toSelector.intent.getComponent().getClassName());
        ImageSelectorActivity selector = Robolectric.buildActivity(ImageSelectorActivity.class, toSelector.intent)
                .setup().get();
        ShadowActivity.IntentForResult gallery = shadowOf(selector).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        Intent picked = new Intent();
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(new File(paths[0])));
        for (int i = 1; i < paths.length; i++) {
            clip.addItem(new ClipData.Item(Uri.fromFile(new File(paths[i]))));
        }
        picked.setClipData(clip);
        shadowOf(selector).receiveResult(gallery.intent, Activity.RESULT_OK, picked);
        assertTrue(selector.isFinishing());
        shadowOf(screen).receiveResult(toSelector.intent, shadowOf(selector).getResultCode(),
                shadowOf(selector).getResultIntent());
    }

    /**
     * Taps the middle of the view with a touch down and up on its window's root, as a finger
     * does, so that touch listeners of the lists see it.
     */
    static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        ViewGroup root = (ViewGroup) view.getRootView();
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        root.dispatchTouchEvent(down);
        root.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }
}
