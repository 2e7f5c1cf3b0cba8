/*
 * Opens a web page through the router and drives the JavaScript bridge the page sees as
 * "NativeInterface". The toolbar takes its first title from the route and then one set by the
 * page. App parameters carry the device model and token. A refresh the page requests runs when the
 * activity resumes. Saving an image answers through the page's success or error callback. Sharing
 * from a non-main thread still shows a pop-up window, and startPage routes a deep link. Each
 * answer to the page appears as the WebView's last loaded "javascript:" URL.
 */
package com.lanmera.ui.activity;

import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.widget.TextView;

import com.lanmera.app.Screens;
import com.lanmera.app.TestApp;
import com.lanmera.migo.R;
import com.lanmera.router.core.Router;
import com.lanmera.router.core.route.RouteBuilder;
import com.lanmera.ui.view.CommonWebView;
import com.lanmera.usercenter.edit.AccountTestSupport;
import com.lanmera.util.jsinterface.XgameJsInterf;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowWebView;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommonWebViewActivityTest {

    private TestApp.Backend backend;

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    @Test
    public void webPagesOpenWithTheAppsJavaScriptInterface() throws Exception {
        backend = TestApp.startBackend();
        // The signed-in account provides the token "tk" that later shows up in getAppParameter.
        AccountTestSupport.signIn("{\"id\":9}");
        Router.open(new RouteBuilder("https://portal.example/help").withParam("title", "FAQ"));
        // Router.open only records the start request; the activity is built from that recorded
        // intent so it gets the route's URL and title extras.
        ActivityController<CommonWebViewActivity> controller =
                Robolectric.buildActivity(CommonWebViewActivity.class, Screens.nextStarted()).setup();
        CommonWebViewActivity page = controller.get();
        CommonWebView web = (CommonWebView) page.findViewById(R.id.common_web_view);
        ShadowWebView shadowWeb = shadowOf(web);
        TextView title = (TextView) page.findViewById(R.id.txt_toolbar_title);

        assertEquals("https://portal.example/help", shadowWeb.getLastLoadedUrl());
        assertEquals("FAQ", title.getText().toString());
        XgameJsInterf js = (XgameJsInterf) shadowWeb.getJavascriptInterface("NativeInterface");

        js.setPageTitle("Help");
        TestApp.waitFor(() -> "Help".equals(title.getText().toString()));
        String params = js.getAppParameter();
        // The parameters string is the assertion message, so a failure prints the whole payload.
        assertTrue(params, params.contains("\"model\":\"" + Build.MODEL + "\"") && params.contains("\"token\":\"tk\""));

        // a refresh the page asks for runs when the page comes back to the front
        js.requestNativeRefresh("onBack");
        // Pausing and resuming stands in for the page coming back to the front, which triggers the
        // requested callback with an empty argument.
        controller.pause().resume();
        TestApp.waitFor(() -> "javascript: onBack('')".equals(shadowWeb.getLastLoadedUrl()));

        // a picture saved to the gallery answers through the page's own callback, one that cannot
        // be saved through its error callback
        ShadowContentResolver gallery = shadowOf(TestApp.app().getContentResolver());
        // The shadow resolver increments this id before each insert, so starting at 0 gives the
        // first image the id 1. That is the URI whose output stream is registered on the next
        // line, so the saved bytes land in galleryFile.
        gallery.setNextDatabaseIdForInserts(0);
        ByteArrayOutputStream galleryFile = new ByteArrayOutputStream();
        gallery.registerOutputStream(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), galleryFile);
        // A real PNG from the app's resources is served so the download decodes as an image.
        backend.reply("/pic.png", new MockResponse().setBody(new Buffer().write(
                Files.readAllBytes(Paths.get("src/main/res/drawable-xxhdpi/avatar_normal_1.png")))));
        js.saveImg(backend.server.url("/pic.png").toString(), "saved", "failed");
        TestApp.waitFor(() -> "javascript: saved('')".equals(shadowWeb.getLastLoadedUrl()));
        assertTrue(galleryFile.size() > 0);
        // A text body cannot be decoded as an image, so this save must end in the "failed"
        // callback.
        backend.reply("/notes.txt", new MockResponse().setBody("not a picture"));
        js.saveImg(backend.server.url("/notes.txt").toString(), "saved", "failed");
        TestApp.waitFor(() -> "javascript: failed('')".equals(shadowWeb.getLastLoadedUrl()));

        // a page shares from the WebView's bridge thread
        Thread bridge = new Thread(() -> js.share("{\"url\":\"https://portal.example/s\",\"title\":\"Help\"}", ""));
        bridge.start();
        bridge.join();
        TestApp.waitFor(() -> shadowOf(TestApp.app()).getLatestPopupWindow() != null
                && shadowOf(TestApp.app()).getLatestPopupWindow().getContentView().isAttachedToWindow());

        // startPage takes a deep link and starts the matching activity.
        js.startPage("xgame://migo.com/about_us");
        assertEquals(AboutUsActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
    }
}
