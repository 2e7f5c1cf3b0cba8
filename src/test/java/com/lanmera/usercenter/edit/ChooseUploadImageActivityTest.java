/*
 * Opens the avatar chooser against a local test backend, taps the second built-in avatar and
 * checks the upload and the activity result. The result should carry the image URL from the
 * backend's reply. The backend is started inside the test and closed in tearDown.
 */
package com.lanmera.usercenter.edit;

import android.support.v7.widget.RecyclerView;

import com.lanmera.app.Screens;
import com.lanmera.app.TestApp;
import com.lanmera.migo.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChooseUploadImageActivityTest {

    private TestApp.Backend backend;

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    @Test
    public void aBuiltInAvatarIsUploadedAndItsUrlReturned() throws Exception {
        backend = TestApp.startBackend();
        ChooseUploadImageActivity choose = Screens.open("xgame://migo.com/image/choose", ChooseUploadImageActivity.class);
        // The reply is queued before the tap so that the upload request finds it waiting.
        backend.reply("/user/upload_img", "{\"code\":200,\"data\":{\"imageUrl\":\"http://img.test/b.png\"}}");

        // Position 1 is the second item; tapItem waits until the list has laid out children before
        // touching it.
        AccountTestSupport.tapItem((RecyclerView) choose.findViewById(R.id.avater_list), 1);
        TestApp.waitFor(choose::isFinishing);

        String sent = backend.take("/user/upload_img").getBody().readUtf8();
        // The body must start with file= and exceed 100 characters, so more than an empty value
        // was sent.
        assertTrue(sent, sent.startsWith("file=") && sent.length() > 100);
        assertEquals(499, shadowOf(choose).getResultCode());
        assertEquals("http://img.test/b.png", shadowOf(choose).getResultIntent().getStringExtra("get_image_url"));
    }
}
