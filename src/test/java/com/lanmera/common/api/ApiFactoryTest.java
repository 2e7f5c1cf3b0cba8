/*
 * Checks the ways a friend-list call hands back its result. With enqueue, a parsed body reaches
 * onSuccess and an HTTP error reaches onFailure with its parsed body, or with null when the body
 * cannot be read. With execute, the body comes back even when its code reports a failure, and a
 * reply with no body throws an IOException. toFuture yields the body through a Future. The
 * enqueueFriendList helper turns the asynchronous callbacks into a value the test can assert on.
 */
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

import java.io.IOException;
import okhttp3.mockwebserver.MockResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class ApiFactoryTest {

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

    /**
     * Sends getFriendList and returns {successPack, failurePack, "success"/"failure"}.
     */
    private Object[] enqueueFriendList() throws Exception {
        // Slot 0 holds the success pack, slot 1 the failure pack, and slot 2 names the callback
        // that ran, so a null slot 2 means nothing has arrived yet.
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
        // Blocks until either callback has filled slot 2.
        TestApp.waitFor(() -> result[2] != null);
        return result;
    }

    @Test
    public void apiCallsDeliverBodiesAndErrorsToTheirCallbacks() throws Exception {
        // a 2xx Pack goes to onSuccess
        backend.reply(PATH, "{\"code\":200,\"msg\":\"ok\",\"data\":{\"list\":[{\"accountId\":\"11\"},{\"accountId\":\"12\"}]}}");
        Object[] ok = enqueueFriendList();
        assertEquals("success", ok[2]);
        Pack<FriendList> pack = (Pack<FriendList>) ok[0];
        assertTrue(pack.isSuccess());
        // The JSON array named "list" is read back as data.friends, and its second entry carries
        // accountId "12".
        assertEquals("12", pack.data.friends.get(1).getAccountId());
        backend.take(PATH);

        // an HTTP error goes to onFailure with its body, or null when it cannot be read
        backend.reply(PATH, new MockResponse().setResponseCode(403).setBody("{\"code\":403,\"msg\":\"denied\"}"));
        backend.reply(PATH, new MockResponse().setResponseCode(502).setBody("<html>bad gateway</html>"));
        Object[] denied = enqueueFriendList();
        assertEquals("failure", denied[2]);
        assertEquals("denied", ((Pack<?>) denied[1]).msg);
        assertFalse(((Pack<?>) denied[1]).isSuccess());
        Object[] unreadable = enqueueFriendList();
        assertEquals("failure", unreadable[2]);
        // The HTML body cannot be parsed as a Pack, so onFailure receives null.
        assertNull(unreadable[1]);

        // execute returns the body, also of a failed Pack, and throws when there is none
        backend.reply(PATH, "{\"code\":500,\"msg\":\"busy\"}");
        // This reply carries code 500 only inside its body, and execute still returns the parsed
        // Pack.
        assertEquals(500, ApiServices.getFriendService().getFriendList().execute().code);
        try {
            // No reply is queued for this call, and the test expects a 404 that execute raises as
            // an IOException naming the status.
            ApiServices.getFriendService().getFriendList().execute();
            fail("an error without a body must throw");
        } catch (IOException expected) {
            assertTrue(expected.getMessage().contains("404"));
        }

        // toFuture waits for the body on another thread
        backend.reply(PATH, "{\"code\":200,\"data\":{\"list\":[]}}");
        // The two-second timeout makes a stalled call fail with a TimeoutException instead of
        // hanging the test.
        assertEquals(200, ApiServices.getFriendService().getFriendList().toFuture()
                .get(2, java.util.concurrent.TimeUnit.SECONDS).code);
    }
}
