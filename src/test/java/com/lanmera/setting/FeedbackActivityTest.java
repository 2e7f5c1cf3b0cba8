/*
 * Walks the feedback form through one successful send. The submit button stays disabled until a
 * type, content and contact are set. Three of the four picked pictures are shown, and each is
 * uploaded on submit. The uploaded URLs then go into the feedback post. Replies for the three
 * uploads and the post are queued before the click, and the test waits for the posted toast before
 * it reads the recorded requests and checks that the form was reset.
 */
package com.lanmera.setting;

import android.view.View;
import android.widget.EditText;
import android.widget.ListPopupWindow;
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

import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    private TestApp.Backend backend;
    private FeedbackActivity screen;

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    @Test
    public void feedbackWithTypeContactAndThreePicturesIsUploadedThenSent() throws Exception {
        backend = TestApp.startBackend();
        SettingTestSupport.logIn(7);
        screen = Screens.open("xgame://migo.com/feedback", FeedbackActivity.class);
        TextView submit = (TextView) screen.findViewById(R.id.tv_submit);
        // Submit is disabled while the form is empty.
        assertFalse(submit.isEnabled());

        SettingTestSupport.click(screen.findViewById(R.id.spinner));
        ListPopupWindow types = ShadowListPopupWindow.getLatestListPopupWindow();
        // List item 1 is the Suggestion type, which the post later sends as type=2.
        types.performItemClick(1);
        assertEquals("Suggestion", ((TextView) screen.findViewById(R.id.tv_feedback_type)).getText().toString());
        type(R.id.et_feedback_content, "Add more puzzle games");
        type(R.id.et_contact, "asha@mail.test");
        assertTrue(submit.isEnabled());

        SettingTestSupport.click(screen.findViewById(R.id.layout_add_photos));
        // Four pictures are offered but only three image slots are filled, and the add-photos hint
        // is hidden.
        SettingTestSupport.pickInGallery(screen, SettingTestSupport.pictures(4));
        for (int id : new int[]{R.id.iv_selected_image_1, R.id.iv_selected_image_2, R.id.iv_selected_image_3}) {
            assertEquals(View.VISIBLE, screen.findViewById(id).getVisibility());
        }
        assertEquals(View.GONE, screen.findViewById(R.id.tv_add_photos_hint).getVisibility());

        // One upload reply is queued per shown picture, each with a different URL, so the order of
        // the pictures in the post can be checked.
        for (int i = 1; i <= 3; i++) {
            backend.reply("/user/upload_img", "{\"code\":200,\"data\":{\"imageUrl\":\"http://127.0.0.1/f" + i + ".jpg\"}}");
        }
        backend.reply("/user/feedback", "{\"code\":200}");
        SettingTestSupport.click(submit);
        TestApp.waitFor(() -> screen.getString(R.string.feedback_posted).equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(3, backend.count("/user/upload_img"));
        // Each upload is sent as a body that starts with a file field.
        assertTrue(backend.take("/user/upload_img").getBody().readUtf8().startsWith("file="));
        RecordedRequest sent = backend.take("/user/feedback");
        // The post is form-encoded. pictures holds the uploaded URLs joined with # (%23) in upload
        // order, and the contact's @ becomes %40.
        assertEquals("content=Add%20more%20puzzle%20games&contact=asha%40mail.test&type=2"
                + "&pictures=http%3A%2F%2F127.0.0.1%2Ff1.jpg%23http%3A%2F%2F127.0.0.1%2Ff2.jpg"
                + "%23http%3A%2F%2F127.0.0.1%2Ff3.jpg", sent.getBody().readUtf8());
        // the form is cleared for the next feedback
        assertEquals("", ((EditText) screen.findViewById(R.id.et_feedback_content)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.selected_images_layout).getVisibility());
        // With the form cleared, submit is disabled again.
        assertFalse(submit.isEnabled());
    }

    private void type(int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }
}
