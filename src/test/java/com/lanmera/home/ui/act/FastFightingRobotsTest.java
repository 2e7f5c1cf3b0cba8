/*
 * Checks how the quick-match screen fills its eight slots with robots when a request fails or
 * returns too few users. There are far fewer robots of one gender than of the other. names turns
 * the whole row of slots into one short string, so each layout can be compared in a single assert.
 * The first load gets a server error, and a pull-to-refresh then gets two users.
 */
package com.lanmera.home.ui.act;

import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.TextView;

import com.lanmera.app.RobotAvatarManager;
import com.lanmera.app.Screens;
import com.lanmera.app.TestApp;
import com.lanmera.home.HomeTestSupport;
import com.lanmera.migo.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import okhttp3.mockwebserver.MockResponse;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FastFightingRobotsTest {

    private static final int[] SLOTS = {R.id.uv_1, R.id.uv_2, R.id.uv_3, R.id.uv_4, R.id.uv_5, R.id.uv_6,
            R.id.uv_7, R.id.uv_8};

    private TestApp.Backend backend;

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    /**
     * Each robot becomes F or M by the start of its name, an empty slot becomes a dash, and a user
     * keeps their full name; for example, five female robots followed by three empty slots gives
     * FFFFF---.
     */
    private static String names(FastFightingActivity screen) {
        StringBuilder names = new StringBuilder();
        for (int slot : SLOTS) {
            String name = ((TextView) screen.findViewById(slot).findViewById(R.id.tv_name)).getText().toString();
            names.append(name.startsWith("Robot F") ? "F" : name.startsWith("Robot M") ? "M" : name.isEmpty() ? "-" : name);
        }
        return names.toString();
    }

    @Test
    public void aFailedRequestShowsRobotsAndTooFewRobotsOfOneGenderFillWhatTheyCan() throws Exception {
        backend = TestApp.startBackend();
        HomeTestSupport.signIn("{\"id\":7,\"nickname\":\"Asha\"}");
        backend.reply("/intl/home/robotInfos", HomeTestSupport.robots(1, 7));
        RobotAvatarManager.getInstance().init();
        backend.take("/intl/home/robotInfos");

        // no answer: five female robots (of 8 slots, 5 female and 3 male asked; one male robot exists)
        backend.reply("/quickMatch/loadUserList", new MockResponse().setResponseCode(500));
        FastFightingActivity screen = Screens.open("xgame://migo.com/fast_fighting", FastFightingActivity.class);
        // Five female robots fill the first slots, the last three stay empty, and no male robot is
        // shown.
        TestApp.waitFor(() -> names(screen).equals("FFFFF---"));

        // two users: three female robots join them (3 female and 3 male asked)
        backend.reply("/quickMatch/loadUserList", "{\"requestId\":\"r1\",\"userList\":["
                + "{\"userId\":51,\"nickname\":\"Ravi\",\"avatar\":\"http://127.0.0.1:9/51.png\",\"gender\":1},"
                + "{\"userId\":52,\"nickname\":\"Mira\",\"avatar\":\"http://127.0.0.1:9/52.png\",\"gender\":2}]}");
        SwipeRefreshLayout swipe = screen.findViewById(R.id.rl_refresh);
        // Refresh is triggered through the private listener field, because no swipe gesture is
        // simulated.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        TestApp.waitFor(() -> names(screen).startsWith("RaviMira"));
        // Two users take the first two slots and three female robots follow them; the last three
        // of the eight slots stay empty.
        assertEquals("RaviMiraFFF---", names(screen));
    }
}
