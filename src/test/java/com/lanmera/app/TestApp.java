package com.lanmera.app;

import android.os.Looper;

import com.lanmera.common.net.HttpClientFactory;

import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.Callable;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test support. Each test class runs in a JVM of its own (see the pom), with one test method, so
 * the app starts once as in a real process. The backend stand-in is a MockWebServer on 127.0.0.1
 * that answers each path from its own queue (404 for a path with no answer left).
 */
public final class TestApp {

    private TestApp() {
    }

    public static XgameApplication app() {
        return (XgameApplication) RuntimeEnvironment.getApplication();
    }

    /**
     * Runs the main looper until the condition holds, for up to thirty seconds (a loaded machine
     * is slow).
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        waitFor(condition, 30000);
    }

    /**
     * Runs the main looper until the condition holds, for up to the given time.
     */
    public static void waitFor(Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not met in time");
    }

    /**
     * Waits until the app's HTTP calls have ended; their answers, posted to the main looper before
     * a call ends, are then run.
     */
    public static void waitForAnswers() throws Exception {
        waitFor(() -> HttpClientFactory.getClient().dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Starts the backend stand-in and points the API base URL setting at it.
     */
    public static Backend startBackend() throws Exception {
        Backend backend = new Backend();
        backend.server.start(InetAddress.getByName("127.0.0.1"), 0);
        System.setProperty(AppUtils.API_URL_PROPERTY, backend.server.url("/").toString());
        return backend;
    }

    public static final class Backend extends Dispatcher {
        public final MockWebServer server = new MockWebServer();
        private final Map<String, Queue<MockResponse>> answers = new HashMap<>();
        private final List<RecordedRequest> requests = new ArrayList<>();
        private final List<String> paths = new ArrayList<>();

        private Backend() {
            server.setDispatcher(this);
        }

        /**
         * Answers the next request to the path (without its query) with the JSON body.
         */
        public Backend reply(String path, String json) {
            return reply(path, new MockResponse().setBody(json));
        }

        public synchronized Backend reply(String path, MockResponse response) {
            Queue<MockResponse> queue = answers.get(path);
            if (queue == null) {
                queue = new ArrayDeque<>();
                answers.put(path, queue);
            }
            queue.add(response);
            return this;
        }

        @Override
        public synchronized MockResponse dispatch(RecordedRequest request) {
            requests.add(request);
            paths.add(pathOf(request));
            notifyAll();
            Queue<MockResponse> queue = answers.get(pathOf(request));
            MockResponse response = queue == null ? null : queue.poll();
            return response != null ? response : new MockResponse().setResponseCode(404);
        }

        private static String pathOf(RecordedRequest request) {
            String path = request.getPath();
            int query = path.indexOf('?');
            return query < 0 ? path : path.substring(0, query);
        }

        /**
         * The first request made to the path not taken yet, waiting up to thirty seconds for it.
         */
        public synchronized RecordedRequest take(String path) throws InterruptedException {
            long end = System.currentTimeMillis() + 30000;
            while (true) {
                for (int i = 0; i < requests.size(); i++) {
                    if (pathOf(requests.get(i)).equals(path)) {
                        return requests.remove(i);
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    fail("no request to " + path);
                }
                wait(left);
            }
        }

        /**
         * How many requests were made to the path so far.
         */
        public synchronized int count(String path) {
            int n = 0;
            for (String each : paths) {
                n += each.equals(path) ? 1 : 0;
            }
            return n;
        }

        public void close() throws Exception {
            server.shutdown();
        }
    }
}
