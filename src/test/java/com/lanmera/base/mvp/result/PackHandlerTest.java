/*
 * Queues four answers for the friend-list path and sends four requests through a PackHandler that
 * records its callbacks. The answers are a 200 with one friend, a 401 code in the body, an HTTP
 * 500, and a 200 with an empty list; the last is sent by a handler whose isActive returns false.
 * The recorded calls must show data then finish for the first request, the message then finish for
 * the next two, and nothing for the inactive one.
 */
package com.lanmera.base.mvp.result;

import com.lanmera.app.TestApp;
import com.lanmera.friends.model.FriendList;
import com.lanmera.im.service.ApiServices;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PackHandlerTest {

    private static final String PATH = "/user/realFriends";
    private TestApp.Backend backend;
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        backend = TestApp.startBackend();
    }

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    /**
     * An active handler is awaited until two more calls are recorded (result plus finish). An
     * inactive one should record nothing, so the wait is instead on the backend seeing the
     * request, then a pause and one looper pass, so any callback that would post gets a chance to
     * run.
     */
    private void request(final boolean active) throws Exception {
        final int before = calls.size();
        // The request count before sending, so the inactive case can tell when this request
        // reached the backend.
        final int sent = backend.count(PATH);
        ApiServices.getFriendService().getFriendList().enqueue(new PackHandler<FriendList>() {
            @Override
            protected boolean isActive() {
                return active;
            }

            @Override
            protected void onError(String message) {
                calls.add("error " + message);
            }

            @Override
            protected void onSuccess2(FriendList data) {
                calls.add("data " + data.friends.size());
            }

            @Override
            protected void onFinish() {
                calls.add("finish");
            }
        });
        if (active) {
            TestApp.waitFor(() -> calls.size() >= before + 2);
        } else {
            TestApp.waitFor(() -> backend.count(PATH) > sent);
            Thread.sleep(200);
            // The condition holds at once, so this only idles the main looper once.
            TestApp.waitFor(() -> true);
        }
    }

    @Test
    public void routesSuccessFailureAndInactiveViews() throws Exception {
        // Each request takes the next answer from the path's queue, so the four requests below get
        // these four answers in order.
        backend.reply(PATH, "{\"code\":200,\"data\":{\"list\":[{\"accountId\":\"1\"}]}}");
        backend.reply(PATH, "{\"code\":401,\"msg\":\"not logged in\"}");
        backend.reply(PATH, new MockResponse().setResponseCode(500).setBody("{\"code\":500,\"msg\":\"down\"}"));
        backend.reply(PATH, "{\"code\":200,\"data\":{\"list\":[]}}");

        request(true);
        request(true);
        request(true);
        request(false);

        assertEquals("[data 1, finish, error not logged in, finish, error down, finish]", calls.toString());
    }
}
