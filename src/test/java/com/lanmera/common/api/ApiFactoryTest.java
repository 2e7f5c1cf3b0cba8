package com.lanmera.common.api;

import com.lanmera.app.TestApp;
import com.lanmera.base.api.Pack;
import com.lanmera.friends.model.FriendList;
import com.lanmera.im.service.ApiServices;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class ApiFactoryTest {

    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = TestApp.startServer();
        TestApp.restart();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Sends getFriendList and returns {successPack, failurePack, "success"/"failure"}.
     */
    private Object[] enqueueFriendList() throws Exception {
        final Object[] result = new Object[3];
        ApiServices.getFriendService().getFriendList().enqueue(new ApiCallback2<Pack<FriendList>>() {
            @Override
            public void onSuccess(Pack<FriendList> pack) {
                result[0] = pack;
                result[2] = "success";
            }

            @Override
            public void onFailure(Pack<FriendList> pack) {
                result[1] = pack;
                result[2] = "failure";
            }
        });
        TestApp.waitFor(() -> result[2] != null);
        return result;
    }

    @Test
    public void successfulPackGoesToOnSuccess() throws Exception {
        server.enqueue(new MockResponse().setBody(
                "{\"code\":200,\"msg\":\"ok\",\"data\":{\"list\":[{\"accountId\":\"11\"},{\"accountId\":\"12\"}]}}"));

        Object[] result = enqueueFriendList();

        assertEquals("success", result[2]);
        Pack<FriendList> pack = (Pack<FriendList>) result[0];
        assertTrue(pack.isSuccess());
        assertEquals("12", pack.data.friends.get(1).getAccountId());
        assertEquals("/user/realFriends", server.takeRequest().getPath());
    }

    @Test
    public void httpErrorGoesToOnFailureWithItsBody() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(403).setBody("{\"code\":403,\"msg\":\"denied\"}"));
        server.enqueue(new MockResponse().setResponseCode(502).setBody("<html>bad gateway</html>"));

        Object[] denied = enqueueFriendList();
        assertEquals("failure", denied[2]);
        assertEquals("denied", ((Pack<?>) denied[1]).msg);
        assertFalse(((Pack<?>) denied[1]).isSuccess());

        Object[] unreadable = enqueueFriendList();
        assertEquals("failure", unreadable[2]);
        assertNull(unreadable[1]);
    }

    @Test
    public void executeReturnsTheBodyAndThrowsWhenThereIsNone() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":500,\"msg\":\"busy\"}"));
        server.enqueue(new MockResponse().setResponseCode(404));

        Pack<FriendList> pack = ApiServices.getFriendService().getFriendList().execute();
        assertEquals(500, pack.code);
        try {
            ApiServices.getFriendService().getFriendList().execute();
            fail("an error without a body must throw");
        } catch (IOException expected) {
            assertTrue(expected.getMessage().contains("404"));
        }
    }

    @Test
    public void apiCallbackChainsStepsAndDropsResultsForAGoneScreen() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":200}"));
        server.enqueue(new MockResponse().setResponseCode(500).setBody("{\"code\":500}"));
        server.enqueue(new MockResponse().setBody("{\"code\":200}"));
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
        TestApp.waitFor(() -> steps.size() == 1);
        ApiServices.getFriendService().getFriendList().enqueue(callback);
        TestApp.waitFor(() -> steps.size() == 2);

        Activity gone = Robolectric.buildActivity(Activity.class).setup().get();
        ApiCallback<Pack<FriendList>> late = new ApiCallback<Pack<FriendList>>(gone) {
            @Override
            public void onLoaded(Pack<FriendList> result, boolean completed) {
                steps.add("late");
            }
        };
        late.setCheckActivity(true);
        gone.finish();
        ApiServices.getFriendService().getFriendList().enqueue(late);
        server.takeRequest();
        server.takeRequest();
        server.takeRequest();
        Thread.sleep(200);
        TestApp.waitFor(() -> true);

        assertEquals("[loaded 200 true, failed 500 true]", steps.toString());
    }
}
