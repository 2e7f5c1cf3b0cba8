/*
 * Walks a new user through the profile form. The steps are: refusal of an empty form, an avatar
 * URL returned as the chooser's activity result, a birthday confirmed in a dialog, then submission
 * to the test backend. The test waits for the nickname from the reply to appear in AccountManager.
 * That shows the save has finished before the request and the home screen are checked.
 */
package com.lanmera.usercenter.edit;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.lanmera.account.AccountManager;
import com.lanmera.app.Screens;
import com.lanmera.app.TestApp;
import com.lanmera.migo.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditProfileActivityTest {

    private TestApp.Backend backend;

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    @Test
    public void filledFormIsSavedAndOpensHome() throws Exception {
        backend = TestApp.startBackend();
        // The phone stored here is expected to come back as openid in the save form.
        AccountTestSupport.signIn("{\"id\":9,\"phone\":\"9876543210\",\"newUser\":true}");
        EditProfileActivity form = Screens.open("xgame://migo.com/editprofile", EditProfileActivity.class);

        // nothing filled in: the first gap is refused on screen
        form.findViewById(R.id.edit).performClick();
        // With every field empty, the avatar is the first gap reported, by a toast.
        assertEquals(form.getString(R.string.input_head_msg), ShadowToast.getTextOfLatestToast());

        // the avatar comes back from the avatar chooser
        form.findViewById(R.id.update_head_image).performClick();
        Intent choose = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(ChooseUploadImageActivity.class.getName(), choose.getComponent().getClassName());
        // Result code 499 and the get_image_url extra match what ChooseUploadImageActivityTest
        // sees the chooser return.
        shadowOf(form).receiveResult(choose, 499, new Intent().putExtra("get_image_url", "http://img.test/a.png"));
        ((EditText) form.findViewById(R.id.nick_name)).setText("Asha");
        form.findViewById(R.id.birthday).performClick();
        // Confirming without moving the picker keeps its starting date, which the form shows as
        // 2000-01-01.
        ShadowDialog.getLatestDialog().findViewById(R.id.birthday_ok).performClick();
        assertEquals("2000-01-01", ((TextView) form.findViewById(R.id.birthday)).getText().toString());

        backend.reply("/login/modify_user_info", "{\"code\":200,\"data\":{\"user\":{\"id\":9,\"nickname\":\"Asha\"}}}");
        form.findViewById(R.id.edit).performClick();
        // The save completes asynchronously, so the test polls until the nickname from the reply
        // is stored.
        TestApp.waitFor(() -> "Asha".equals(AccountManager.getInstance().getUser().getNickname()));

        String sent = backend.take("/login/modify_user_info").getBody().readUtf8();
        // sex=1 is sent although the test never picks a gender. The avatar URL arrives
        // percent-encoded because the body is form-encoded.
        assertTrue(sent, sent.contains("nickname=Asha") && sent.contains("birthday=2000-01-01") && sent.contains("sex=1")
                && sent.contains("headimgurl=http%3A%2F%2Fimg.test%2Fa.png") && sent.contains("openid=9876543210"));
        assertEquals("com.lanmera.home.ui.act.HomeActivity", Screens.nextStarted().getComponent().getClassName());
    }
}
