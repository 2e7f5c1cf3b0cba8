/*
 * Exercises phone login on a screen opened fresh in setUp. A wrong verification code comes first,
 * then the code request with its countdown, then a successful login of a new user. Both parts run
 * in one test on the same screen and backend, so the toast and the code field left by the first
 * part are cleared before the second. Each reply is queued before its click, and each request is
 * taken from the backend before its body is checked.
 */
package com.lanmera.usercenter.login;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.lanmera.account.AccountManager;
import com.lanmera.app.Screens;
import com.lanmera.app.TestApp;
import com.lanmera.migo.R;
import com.lanmera.usercenter.login.activity.PhoneLoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhoneLoginActivityTest {

    private TestApp.Backend backend;
    private PhoneLoginActivity screen;

    @Before
    public void setUp() throws Exception {
        backend = TestApp.startBackend();
        Application app = TestApp.app();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        screen = Screens.open("xgame://migo.com/phonelogin", PhoneLoginActivity.class);
    }

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    /**
     * setText fires the field's text listeners, which is how the code button's enabled state
     * follows the phone number.
     */
    private void type(int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void wrongCodeIsRefusedThenCodeAndLoginOpenTheProfileForm() throws Exception {
        aWrongCodeIsRefusedOnScreen();
        // Without this reset, the next part's wait for a toast would pass at once on the
        // wrong-code toast.
        ShadowToast.reset();
        type(R.id.input_verification, "");
        codeThenLoginOpensTheProfileFormForANewUser();
    }

    private void codeThenLoginOpensTheProfileFormForANewUser() throws Exception {
        TextView getCode = (TextView) screen.findViewById(R.id.get_verification);
        // Nine digits leave the code button disabled, and ten enable it.
        type(R.id.input_phone, "987654321");
        assertFalse(getCode.isEnabled());
        type(R.id.input_phone, "9876543210");
        assertTrue(getCode.isEnabled());

        backend.reply("/login/verification/push", "{\"code\":200,\"msg\":\"sent\"}");
        getCode.performClick();
        // The code request is asynchronous, and the toast marks that its reply arrived.
        TestApp.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        RecordedRequest codeRequest = backend.take("/login/verification/push");
        assertEquals("/login/verification/push", codeRequest.getPath());
        assertTrue(codeRequest.getBody().readUtf8().contains("phone=9876543210"));
        assertEquals(screen.getString(R.string.send_verification_code_success), ShadowToast.getTextOfLatestToast());
        assertFalse(getCode.isEnabled());
        // Right after the click the button shows 59 followed by the seconds unit. Idling the main
        // looper for 61 seconds runs the countdown out and enables the button again.
        assertEquals("59" + screen.getString(R.string.time_second), getCode.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(getCode.isEnabled());

        backend.reply("/login/phone", "{\"code\":200,\"data\":{\"token\":\"tk9\",\"newUser\":true,"
                + "\"user\":{\"id\":9,\"phone\":\"9876543210\"}}}");
        type(R.id.input_verification, "123456");
        screen.findViewById(R.id.login).performClick();
        // The screen finishing marks that the login reply has been handled.
        TestApp.waitFor(() -> screen.isFinishing());

        String form = backend.take("/login/phone").getBody().readUtf8();
        // newUser true in this reply leads to the profile form, whereas LOGIN_OK with newUser
        // false leads home in the other login tests.
        assertTrue(form, form.contains("type=3") && form.contains("verification=123456"));
        assertEquals("com.lanmera.usercenter.edit.EditProfileActivity", Screens.nextStarted().getComponent().getClassName());
        assertEquals("9876543210", AccountManager.getInstance().getPhone());
        assertTrue(AccountManager.getInstance().isLoggedIn());
    }

    private void aWrongCodeIsRefusedOnScreen() throws Exception {
        // A reply whose code is not 200 is expected to show the wrong-code message, keep the user
        // logged out and leave the screen open.
        backend.reply("/login/phone", "{\"code\":4003,\"msg\":\"wrong code\"}");
        type(R.id.input_phone, "9876543210");
        type(R.id.input_verification, "000000");

        screen.findViewById(R.id.login).performClick();
        TestApp.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals(screen.getString(R.string.verification_code_error_text), ShadowToast.getTextOfLatestToast());
        backend.take("/login/phone");
        assertFalse(AccountManager.getInstance().isLoggedIn());
        assertFalse(screen.isFinishing());
    }
}
