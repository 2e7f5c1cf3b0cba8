/*
 * Drives the feedback form through its refusals. Blank content keeps submit disabled; a too-short
 * contact, no network and a refused post each show a toast; and a picture whose upload fails is
 * left out of the post. The steps run in order on one screen, so the network is restored and the
 * inputs are kept between steps. submitTells clears earlier toasts before each click, so only the
 * toast from that click is compared.
 */
package com.lanmera.setting;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.lanmera.app.Screens;
import com.lanmera.app.TestApp;
import com.lanmera.migo.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.MockResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedbackRulesTest {

    private TestApp.Backend backend;
    private FeedbackActivity screen;
    private TextView submit;

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    @Test
    public void blankContentBadContactNoNetworkAndFailuresAreRefusedOnScreen() throws Exception {
        backend = TestApp.startBackend();
        SettingTestSupport.logIn(7);
        screen = Screens.open("xgame://migo.com/feedback", FeedbackActivity.class);
        submit = (TextView) screen.findViewById(R.id.tv_submit);
        SettingTestSupport.click(screen.findViewById(R.id.spinner));
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(3);

        // Content made only of spaces counts as blank, so submit stays disabled even with a
        // ten-digit contact.
        type(R.id.et_feedback_content, "   ");
        type(R.id.et_contact, "9876543210");
        assertFalse(submit.isEnabled());
        type(R.id.et_feedback_content, "Lag in matches");
        // A five-digit contact is refused on click with the wrong-contact toast, and nothing is
        // posted.
        type(R.id.et_contact, "98765");
        submitTells(R.string.feedback_wrong_contact);

        ConnectivityManager connectivity = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // The current network info is saved here so it can be restored after the no-network step.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // This contact passes validation, so the missing network is what refuses this click.
        type(R.id.et_contact, "+919876543210");
        submitTells(R.string.chat_hint_no_network);
        // Nothing reached the backend while offline.
        assertEquals(0, backend.count("/user/feedback"));
        shadowOf(connectivity).setActiveNetworkInfo(network);

        // a refused post keeps the input for another try
        backend.reply("/user/feedback", "{\"code\":500,\"msg\":\"busy\"}");
        // The click's immediate toast is feedback_submit_hint. The feedback_post_fail toast
        // follows once the code 500 reply arrives.
        submitTells(R.string.feedback_submit_hint);
        TestApp.waitFor(() -> screen.getString(R.string.feedback_post_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Lag in matches", ((EditText) screen.findViewById(R.id.et_feedback_content)).getText().toString());
        assertTrue(submit.isEnabled());
        // type index 3 is sent as type 0
        assertTrue(backend.take("/user/feedback").getBody().readUtf8().endsWith("&type=0&pictures="));

        // a picture that fails to upload is left out of the list
        SettingTestSupport.click(screen.findViewById(R.id.layout_add_photos));
        SettingTestSupport.pickInGallery(screen, SettingTestSupport.pictures(2));
        // The first queued upload reply is an HTTP 500 and the second returns a URL, so only that
        // URL appears in pictures.
        backend.reply("/user/upload_img", new MockResponse().setResponseCode(500));
        backend.reply("/user/upload_img", "{\"code\":200,\"data\":{\"imageUrl\":\"http://127.0.0.1/f2.jpg\"}}");
        backend.reply("/user/feedback", "{\"code\":200}");
        submitTells(R.string.feedback_submit_hint);
        TestApp.waitFor(() -> screen.getString(R.string.feedback_posted).equals(ShadowToast.getTextOfLatestToast()));
        String sent = backend.take("/user/feedback").getBody().readUtf8();
        // The body is passed as the assertion message, so a mismatch shows what was actually sent.
        assertTrue(sent, sent.endsWith("&pictures=http%3A%2F%2F127.0.0.1%2Ff2.jpg"));
    }

    private void type(int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Resets the toast shadow first, so the latest toast can only have come from this click.
     */
    private void submitTells(int message) {
        ShadowToast.reset();
        SettingTestSupport.click(submit);
        assertEquals(screen.getString(message), ShadowToast.getTextOfLatestToast());
    }
}
