/*
 * Signs in, opens the avatar editor, and taps the third preset avatar. The test checks that the
 * image is uploaded, that the returned URL is saved through the profile update together with the
 * token, that the local account takes the new avatar, and that a success toast is shown before the
 * screen finishes.
 */
package com.lanmera.ui.activity.personal;

import android.support.v7.widget.RecyclerView;

import com.lanmera.account.AccountManager;
import com.lanmera.app.Screens;
import com.lanmera.app.TestApp;
import com.lanmera.migo.R;
import com.lanmera.usercenter.edit.AccountTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EditAvatarActivityTest {

    private TestApp.Backend backend;

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    @Test
    public void aChosenAvatarIsUploadedAndSavedToTheProfile() throws Exception {
        backend = TestApp.startBackend();
        AccountTestSupport.signIn("{\"id\":9,\"nickname\":\"Asha\"}");
        EditAvatarActivity edit = Screens.open("xgame://migo.com/personal/detail/editavatar", EditAvatarActivity.class);
        // Both replies are queued before the tap so the upload and the profile update each find
        // their answer.
        backend.reply("/user/upload_img", "{\"code\":200,\"data\":{\"imageUrl\":\"http://img.test/c.png\"}}");
        backend.reply("/login/modify_user_info",
                "{\"code\":200,\"data\":{\"code\":0,\"user\":{\"id\":9,\"nickname\":\"Asha\",\"headimgurl\":\"http://img.test/c.png\"}}}");

        // Position 2 is the third item in the list.
        AccountTestSupport.tapItem((RecyclerView) edit.findViewById(R.id.avater_list), 2);
        // The screen finishes only after both requests have succeeded, which makes it the point to
        // wait for.
        TestApp.waitFor(edit::isFinishing);

        // The upload body starts with the "file" field.
        assertTrue(backend.take("/user/upload_img").getBody().readUtf8().startsWith("file="));
        String change = backend.take("/login/modify_user_info").getBody().readUtf8();
        // The profile update sends the uploaded URL form-encoded, along with the signed-in token
        // "tk".
        assertTrue(change, change.contains("headimgurl=http%3A%2F%2Fimg.test%2Fc.png") && change.contains("token=tk"));
        // The user held by the account manager is updated from the returned user.
        assertEquals("http://img.test/c.png", AccountManager.getInstance().getUser().getHeadimgurl());
        assertEquals(edit.getString(R.string.uploading_success_text), ShadowToast.getTextOfLatestToast());
    }
}
