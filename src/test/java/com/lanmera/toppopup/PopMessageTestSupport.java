package com.lanmera.toppopup;

import android.app.Activity;
import android.view.View;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;


/**
 * Test support for the top pop-ups.
 */
public final class PopMessageTestSupport {

    private PopMessageTestSupport() {
    }

    /**
     * The pop-up's view shown over the screen, or null.
     */
    public static View popup(Activity screen, int id) {
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(screen.getWindowManager())).getViews();
        for (View view : views) {
            View found = view.findViewById(id);
            if (found != null && view.isAttachedToWindow()) {
                return found;
            }
        }
        return null;
    }
}
