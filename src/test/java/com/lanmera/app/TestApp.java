package com.lanmera.app;

import android.os.Looper;

import com.lanmera.account.AccountManager;
import com.lanmera.common.resource.ResourceCompat;
import com.lanmera.monitor.AppRunningWatchDog;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test support: a fresh app for each test, the backend stand-in on 127.0.0.1, and waiting for
 * callbacks that come back through the main looper.
 */
public final class TestApp {

    private TestApp() {
    }

    /**
     * Robolectric makes a new application for each test, but process-wide singletons of the app
     * survive from the test before: drop them and run the application's start again.
     */
    public static XgameApplication restart() throws Exception {
        setStatic(AppRunningWatchDog.class, "instance", null);
        setStatic(AccountManager.class, "instance", null);
        Field initialized = ResourceCompat.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        ((AtomicBoolean) initialized.get(null)).set(false);
        XgameApplication app = (XgameApplication) RuntimeEnvironment.getApplication();
        app.onCreate();
        return app;
    }

    /**
     * A MockWebServer on 127.0.0.1 that the API base URL setting points at.
     */
    public static MockWebServer startServer() throws Exception {
        MockWebServer server = new MockWebServer();
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        System.setProperty(AppUtils.API_URL_PROPERTY, server.url("/").toString());
        return server;
    }

    /**
     * Runs the main looper until the condition holds, for up to five seconds.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not met in time");
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
