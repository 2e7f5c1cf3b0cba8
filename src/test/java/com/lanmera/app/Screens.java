package com.lanmera.app;

import android.app.Activity;
import android.content.Intent;

import com.lanmera.router.core.Router;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test support: opening screens the way the app does, through the Router.
 */
public final class Screens {

    private Screens() {
    }

    /**
     * The next screen of the app that was started, skipping the permission screen of AndPermission
     * and intents to other apps.
     */
    public static Intent nextStarted() {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (intent != null && (intent.getComponent() == null
                || intent.getComponent().getClassName().startsWith("com.yanzhenjie.permission")));
        return intent;
    }

    /**
     * Opens the URL through the Router and creates, starts and resumes the screen it leads to,
     * which must be of the given class.
     */
    public static <T extends Activity> T open(String url, Class<T> type) {
        Router.open(url);
        return start(nextStarted(), type);
    }

    public static <T extends Activity> T start(Intent intent, Class<T> type) {
        assertNotNull("no screen was started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
