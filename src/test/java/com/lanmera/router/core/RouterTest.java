/*
 * Checks, under Robolectric, that Router.open turns URLs and RouteBuilder requests into started
 * intents. It covers which activity a URL resolves to, how query values, builder params and
 * fragments become extras, and that a request code starts an activity for result. One test method
 * runs three private checks in sequence. Each check opens a route and reads the next intent
 * started on the test application through its Robolectric shadow, so each check must consume the
 * intent it caused before the next one opens another.
 */
package com.lanmera.router.core;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.lanmera.app.TestApp;
import com.lanmera.router.core.route.RouteBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RouterTest {

    private Application app;

    @Before
    public void setUp() {
        app = TestApp.app();
    }

    /**
     * Returns the intent Router.open started on the application, or null when nothing was started;
     * the unknown-route case is asserted through that null.
     */
    private Intent open(String url) {
        Router.open(url);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void routesResolveAndCarryTheirParameters() {
        resolvesByKeyThenPathAndFragmentThenPath();
        queryParametersAndBuilderExtrasBecomeTypedExtras();
        requestCodeStartsForResult();
    }

    private void resolvesByKeyThenPathAndFragmentThenPath() {
        assertEquals("com.lanmera.home.ui.act.HomeActivity",
                open("xgame://migo.com/home").getComponent().getClassName());
        // placeholder hosts and schemes resolve by path among the app routes
        assertEquals("com.lanmera.setting.FeedbackActivity",
                open("demoapp://app.example/feedback").getComponent().getClassName());
        // a key with a query template is found by its path
        assertEquals("com.lanmera.setting.ReportActivity",
                open("xgame://migo.com/report?userId=1&userName=a&userHead=b").getComponent().getClassName());
        // an unknown fragment falls back to the path, and the URL stays the intent's data
        Intent invite = open("sampleapp://app.example/invite#search");
        assertEquals("com.lanmera.friends.view.InviteActivity", invite.getComponent().getClassName());
        assertEquals("search", invite.getData().getFragment());
        assertEquals("com.lanmera.ui.activity.CommonWebViewActivity",
                open("https://portal.example/privacy").getComponent().getClassName());
        // A path that no route matches starts nothing, so the helper returns null.
        assertNull(open("xgame://migo.com/no/such/page"));
    }

    private void queryParametersAndBuilderExtrasBecomeTypedExtras() {
        Intent chat = open("app://chat.example/chat?otherId=42&scene=$I4");
        assertEquals("com.lanmera.message.chat.view.ChatActivity", chat.getComponent().getClassName());
        assertEquals("42", chat.getStringExtra("otherId"));
        assertEquals(4, chat.getIntExtra("scene", 0));

        // An int builder param becomes an int extra, while EXTRA_FLAGS is applied as intent flags
        // and is not passed on as an extra, as the next assertions check.
        Router.open(new RouteBuilder("xgame://migo.com/rank/all").withParam("roundId", 9)
                .withParam(Router.EXTRA_FLAGS, Intent.FLAG_ACTIVITY_NEW_TASK));
        Intent ranks = shadowOf(app).getNextStartedActivity();
        assertEquals(9, ranks.getIntExtra("roundId", -1));
        // Only the NEW_TASK bit is compared, so any other flags on the intent do not affect the
        // check.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, ranks.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        assertEquals(false, ranks.hasExtra(Router.EXTRA_FLAGS));
        // The fragment reaches the home activity as the EXTRA_FRAGMENT string extra.
        assertEquals("menu", open("xgame://migo.com/home#menu").getStringExtra(Router.EXTRA_FRAGMENT));
    }

    private void requestCodeStartsForResult() {
        // Starting for result needs an Activity rather than the application, so a real one is
        // built and set up first.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // EXTRA_REQUEST_CODE makes the start a for-result start with code 12, which is recorded on
        // the activity's shadow, not the application's.
        Router.open(activity, new RouteBuilder("xgame://migo.com/image/choose")
                .withParam(Router.EXTRA_REQUEST_CODE, 12));

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(12, started.requestCode);
        assertEquals("com.lanmera.usercenter.edit.ChooseUploadImageActivity",
                started.intent.getComponent().getClassName());
    }
}
