/*
 * Opens the round guide screen and calls its show and hide methods for content, loading and
 * failure directly, checking after each which child of the load container is visible. Clicking
 * retry in the failed state sends a second detail request. A second visit finds no detail answer
 * left and ends in the failed state, where clicking start and view-all starts no screen.
 */
package com.lanmera.championship.guide;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.lanmera.app.Screens;
import com.lanmera.app.TestApp;
import com.lanmera.migo.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The round page's LoadDataView (issue 3): loading, failure with retry, and content, switched
 * through the page's MVP view methods.
 */
@RunWith(RobolectricTestRunner.class)
public class GameGuideLoadStatesTest {

    private TestApp.Backend backend;

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    @Test
    public void loadingFailureAndRetryThenContent() throws Exception {
        backend = TestApp.startBackend();
        Rounds.signIn();
        backend.reply(Rounds.DETAIL, Rounds.detail(backend, 4, 1, false, null));
        GameGuideActivity screen = Screens.open("xgame://migo.com/championship/detail", GameGuideActivity.class);
        TestApp.waitFor(() -> backend.count(Rounds.DETAIL) == 1);
        ViewGroup load = (ViewGroup) screen.findViewById(R.id.load);
        // The first child of the load container is taken as the content view.
        View content = load.getChildAt(0);
        View loading = null;
        // The loading view is the child group whose first child is a ProgressBar; the loop keeps
        // the last match.
        for (int i = 0; i < load.getChildCount(); i++) {
            if (load.getChildAt(i) instanceof ViewGroup && ((ViewGroup) load.getChildAt(i)).getChildAt(0) instanceof ProgressBar) {
                loading = load.getChildAt(i);
            }
        }
        assertEquals(View.VISIBLE, content.getVisibility());
        assertEquals(View.GONE, loading.getVisibility());

        screen.hideContent();
        screen.showLoading();
        assertEquals(View.GONE, content.getVisibility());
        assertEquals(View.VISIBLE, loading.getVisibility());

        screen.hideLoading();
        screen.showFailed();
        assertEquals(View.GONE, loading.getVisibility());
        View retry = screen.findViewById(R.id.retry);
        // The retry button sits inside the failure view, so its parent's visibility shows whether
        // the failure state is visible.
        assertEquals(View.VISIBLE, ((View) retry.getParent()).getVisibility());
        retry.performClick();
        // Retry sends the detail request again; the only queued answer was already used, so the
        // backend answers 404.
        TestApp.waitFor(() -> backend.count(Rounds.DETAIL) == 2);

        screen.hideFailed();
        screen.showContent();
        assertEquals(View.GONE, ((View) retry.getParent()).getVisibility());
        assertEquals(View.VISIBLE, content.getVisibility());

        // a visit whose load fails: start and view-all do nothing
        GameGuideActivity failed = Screens.open("xgame://migo.com/championship/detail", GameGuideActivity.class);
        // The detail path has no answer left, so this visit's load gets a 404 and its retry view
        // appears.
        TestApp.waitFor(() -> failed.findViewById(R.id.retry) != null && failed.findViewById(R.id.retry).isShown());
        failed.findViewById(R.id.start_game).performClick();
        failed.findViewById(R.id.all_ranking).performClick();
        // Neither click started any intent.
        assertNull(Screens.nextStarted());
    }
}
