/*
 * Drives the quick-match screen against a local mock backend: a user is signed in, robots are
 * loaded, the home screen is filled, and then the screen is opened through the router. Each reply
 * for a path is set up before the action that sends the request, and take then fetches that
 * recorded request so its query can be checked. The test checks the slot names after the first
 * load, the gender filter from the popup, pull-to-refresh, taps on a slot and on the play button,
 * and the main-looper timer that scales some avatar below full size.
 */
package com.lanmera.home.ui.act;

import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanmera.app.RobotAvatarManager;
import com.lanmera.app.Screens;
import com.lanmera.app.TestApp;
import com.lanmera.home.HomeTestSupport;
import com.lanmera.migo.R;
import com.lanmera.router.core.Router;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;


import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FastFightingActivityTest {

    /**
     * View ids of the eight user slots in screen order; index 0 is the first slot, so name(screen,
     * 7) reads the last one.
     */
    private static final int[] SLOTS = {R.id.uv_1, R.id.uv_2, R.id.uv_3, R.id.uv_4, R.id.uv_5, R.id.uv_6,
            R.id.uv_7, R.id.uv_8};

    /**
     * Started at the top of the test and closed in tearDown once it ends.
     */
    private TestApp.Backend backend;

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    /**
     * Finds the slot view first and then its tv_name child, so the same child id can be read
     * separately in each slot; slot is an index into SLOTS, from 0 to 7.
     */
    private static String name(FastFightingActivity screen, int slot) {
        return ((TextView) screen.findViewById(SLOTS[slot]).findViewById(R.id.tv_name)).getText().toString();
    }

    @Test
    public void fillsEightSlotsWithUsersAndRobotsFiltersByGenderAndOpensProfilesAndAQuickGame() throws Exception {
        backend = TestApp.startBackend();
        HomeTestSupport.signIn("{\"id\":7,\"nickname\":\"Asha\"}");
        backend.reply("/intl/home/robotInfos", HomeTestSupport.robots(8, 8));
        // init sends the robot request answered just above; taking it here confirms the request
        // was made before the quick-match screen needs robots.
        RobotAvatarManager.getInstance().init();
        backend.take("/intl/home/robotInfos");
        backend.reply("/intl/home/maindata", HomeTestSupport.mainData(HomeTestSupport.GAME_LUDO + ","
                + HomeTestSupport.GAME_CHESS, "", ""));
        HomeActivity home = HomeTestSupport.openHome();
        // Waits for the first game row, so the home data reply has been used before the
        // quick-match reply is set up.
        TestApp.waitFor(() -> HomeTestSupport.row(home, 1) != null);

        backend.reply("/quickMatch/loadUserList", "{\"requestId\":\"r1\",\"userList\":["
                + "{\"userId\":51,\"nickname\":\"Ravi\",\"avatar\":\"http://127.0.0.1:9/51.png\",\"gender\":1},"
                + "{\"userId\":52,\"nickname\":\"Mira\",\"avatar\":\"http://127.0.0.1:9/52.png\",\"gender\":2,\"isFriend\":true}]}");
        // The route starts the activity as an intent; Screens.nextStarted takes that intent and
        // Screens.start builds the activity from it.
        Router.open("xgame://migo.com/fast_fighting");
        FastFightingActivity screen = Screens.start(Screens.nextStarted(), FastFightingActivity.class);
        RecordedRequest first = backend.take("/quickMatch/loadUserList");
        // The first load asks with gender=0 and an empty requestId, because no request id has come
        // back from the server yet.
        assertTrue(first.getPath(), first.getPath().contains("gender=0") && first.getPath().endsWith("requestId="));
        // Only two users come back, so robots fill the rest of the slots; waiting on index 7, the
        // eighth slot, waits for that top-up.
        TestApp.waitFor(() -> name(screen, 7).startsWith("Robot"));
        assertEquals("Ravi", name(screen, 0));
        assertEquals("Mira", name(screen, 1));

        // the female filter asks again with the server's request id and tops up with female robots
        backend.reply("/quickMatch/loadUserList", "{\"requestId\":\"r2\",\"userList\":[]}");
        // The tools icon opens the filter as a PopupWindow, which the shadow application records
        // so its content view can be reached.
        screen.findViewById(R.id.iv_tools).performClick();
        PopupWindow filter = shadowOf(TestApp.app()).getLatestPopupWindow();
        assertTrue(filter.isShowing());
        filter.getContentView().findViewById(R.id.tv_gender_female).performClick();
        // Picking a gender closes the popup.
        assertFalse(filter.isShowing());
        RecordedRequest female = backend.take("/quickMatch/loadUserList");
        // The second request carries gender=2 and r1, the requestId returned by the first answer.
        assertTrue(female.getPath(), female.getPath().contains("gender=2") && female.getPath().contains("requestId=r1"));
        TestApp.waitFor(() -> name(screen, 0).startsWith("Robot F"));
        // The empty answer leaves all eight slots to robots, and each one must be female.
        for (int slot = 0; slot < 8; slot++) {
            assertTrue(name(screen, slot), name(screen, slot).startsWith("Robot F"));
        }

        // pull to refresh asks again
        backend.reply("/quickMatch/loadUserList", "{\"requestId\":\"r3\",\"userList\":[]}");
        SwipeRefreshLayout swipe = screen.findViewById(R.id.rl_refresh);
        // The listener is read from SwipeRefreshLayout's private mListener field and called
        // directly, because no swipe gesture is simulated; the request then carries r2, the id
        // from the previous answer.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        assertTrue(backend.take("/quickMatch/loadUserList").getPath().contains("requestId=r2"));
        // The spinner must stop once the answer has been handled.
        TestApp.waitFor(() -> !swipe.isRefreshing());

        // Tapping the first slot opens the profile screen for whoever is shown there.
        screen.findViewById(SLOTS[0]).performClick();
        assertEquals("com.lanmera.personal.profile.view.ProfileActivity", Screens.nextStarted().getComponent().getClassName());
        screen.findViewById(R.id.iv_pk).performClick();
        // The play button opens the quick-play match route for gameId 12 with this screen's scene
        // value.
        assertEquals("xgame://migo.com/battle/match?gameId=12&quickPlay=1&scene=%24I3", Screens.nextStarted().getDataString());

        // while the screen shows, a timer highlights random slots: their avatars shrink and grow in
        boolean highlighted = false;
        // Runs up to 500 rounds: when getNextScheduledTaskTime reports zero, the loop sleeps 20 ms
        // so background work can post; otherwise it runs one main-looper task. After each round it
        // checks whether any avatar's horizontal scale has dropped below 1.
        for (int task = 0; task < 500 && !highlighted; task++) {
            if (shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero()) {
                Thread.sleep(20);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            for (int slot : SLOTS) {
                highlighted |= screen.findViewById(slot).findViewById(R.id.civ_avatar).getScaleX() < 1f;
            }
        }
        assertTrue(highlighted);
    }
}
