package com.lanmera.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanmera.router.core.Router;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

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

    /**
     * The texts of the shown views with this id in the list, read as the player scrolls through all
     * of it (which reaches a load-more row at its end). The list is stretched to show every row; the
     * main looper then runs what binding posted (a load-more request), and as that may lay the
     * window out again (a row's image or font arriving asks for it), the list is stretched once more
     * and read at once.
     */
    public static List<String> scrollThrough(RecyclerView list, int id) {
        stretch(list);
        shadowOf(Looper.getMainLooper()).idle();
        stretch(list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View view = list.getChildAt(i).findViewById(id);
            if (view != null && view.isShown()) {
                texts.add(((TextView) view).getText().toString());
            }
        }
        return texts;
    }

    private static void stretch(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 100000);
    }

    /**
     * Whether a shown text view under the view holds this text.
     */
    public static boolean shows(View view, String text) {
        if (view instanceof TextView) {
            return view.isShown() && text.equals(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
