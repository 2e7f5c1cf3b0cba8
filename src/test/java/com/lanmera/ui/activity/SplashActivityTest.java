package com.lanmera.ui.activity;

import android.app.Application;
import android.content.Intent;

import com.google.gson.Gson;
import com.lanmera.account.AccountManager;
import com.lanmera.account.model.User;
import com.lanmera.app.TestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private MockWebServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = TestApp.startServer();
        app = TestApp.restart();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Starts the launcher's activity and returns the screen it opens.
     */
    private Intent launch(ActivityController<?>[] controller) throws Exception {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<?> main = Class.forName(launcher.getComponent().getClassName());
        assertEquals(SplashActivity.class, main);
        controller[0] = Robolectric.buildActivity(SplashActivity.class, launcher).setup();
        final Intent[] next = new Intent[1];
        TestApp.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void withoutStoredUserOpensLogin() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"updateSettings\":{\"latestVersion\":\"1.2\"}}"));
        ActivityController<?>[] controller = new ActivityController<?>[1];

        Intent next = launch(controller);

        assertEquals("com.lanmera.usercenter.login.activity.LoginActivity", next.getComponent().getClassName());
        assertEquals("xgame://migo.com/login", next.getDataString());
        assertEquals("/settings", server.takeRequest().getPath());
        assertTrue(controller[0].get().isFinishing());
        // the start page view went to the statistics SDK
        boolean reported = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MiStat")) {
            reported |= item.msg.startsWith("event PV ") && item.msg.contains("action_path=\u542f\u52a8\u9875");
        }
        assertTrue(reported);
    }

    @Test
    public void withStoredUserOpensHomeEvenWhenSettingsFail() throws Exception {
        AccountManager.getInstance().setUser(new Gson().fromJson("{\"id\":7}", User.class), true);
        AccountManager.getInstance().setToken("t0k");
        AccountManager.getInstance().markLoggedIn();
        server.enqueue(new MockResponse().setResponseCode(500));

        Intent next = launch(new ActivityController<?>[1]);

        assertEquals("com.lanmera.home.ui.act.HomeActivity", next.getComponent().getClassName());
        RecordedRequest request = server.takeRequest();
        assertEquals("Bearer t0k", request.getHeader("Authorization"));
    }
}
