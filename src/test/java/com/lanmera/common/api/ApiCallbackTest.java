/*
 * Checks how an ApiCallback reports each outcome of the friend-list call. A 200 reply reaches
 * onLoaded and a 500 reply reaches onLoadFailed, each with its flag true. A callback bound to an
 * activity that has finished, with the activity check switched on, hears nothing. The same
 * callback instance serves two calls in a row, and the shared steps list records every delivery in
 * order.
 */
package com.lanmera.common.api;

import android.app.Activity;

import com.lanmera.app.TestApp;
import com.lanmera.base.api.Pack;
import com.lanmera.friends.model.FriendList;
import com.lanmera.im.service.ApiServices;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ApiCallbackTest {

    private static final String PATH = "/user/realFriends";
    private TestApp.Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = TestApp.startBackend();
    }

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    @Test
    public void apiCallbackChainsStepsAndDropsResultsForAGoneScreen() throws Exception {
        // The two replies are queued for the same path and consumed in order, so the first call
        // gets 200 and the second gets 500.
        backend.reply(PATH, "{\"code\":200}");
        backend.reply(PATH, new MockResponse().setResponseCode(500).setBody("{\"code\":500}"));
        final List<String> steps = new ArrayList<>();
        ApiCallback<Pack<FriendList>> callback = new ApiCallback<Pack<FriendList>>() {
            @Override
            public void onLoaded(Pack<FriendList> result, boolean completed) {
                steps.add("loaded " + result.code + " " + completed);
            }

            @Override
            public void onLoadFailed(Pack<FriendList> error, boolean answered) {
                steps.add("failed " + error.code + " " + answered);
            }
        };
        ApiServices.getFriendService().getFriendList().enqueue(callback);
        // Each wait holds until exactly one more step is recorded, so the second call starts only
        // after the first has been delivered.
        TestApp.waitFor(() -> steps.size() == 1);
        ApiServices.getFriendService().getFriendList().enqueue(callback);
        TestApp.waitFor(() -> steps.size() == 2);

        backend.reply(PATH, "{\"code\":200}");
        // The activity is fully set up before it is handed to the callback, then finished before
        // the call starts.
        Activity gone = Robolectric.buildActivity(Activity.class).setup().get();
        ApiCallback<Pack<FriendList>> late = new ApiCallback<Pack<FriendList>>(gone) {
            @Override
            public void onLoaded(Pack<FriendList> result, boolean completed) {
                steps.add("late");
            }
        };
        // The activity check has to be switched on for the finished activity to suppress delivery.
        late.setCheckActivity(true);
        gone.finish();
        ApiServices.getFriendService().getFriendList().enqueue(late);
        // The request count of 3 proves the late call reached the server, so a missing "late" step
        // cannot come from a call that never ran.
        TestApp.waitFor(() -> backend.count(PATH) == 3);
        // The pause and the extra wait give any delivery a chance to run before the list is
        // checked.
        Thread.sleep(200);
        TestApp.waitFor(() -> true);

        // Only the two earlier steps may be present, with no "late" entry.
        assertEquals("[loaded 200 true, failed 500 true]", steps.toString());
    }
}
