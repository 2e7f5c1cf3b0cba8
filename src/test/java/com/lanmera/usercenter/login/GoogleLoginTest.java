/*
 * Runs Google sign-in by answering the activity the login screen starts for a result with an
 * intent carrying id, idToken and displayName. It then checks the login form, the home screen and
 * the push registration request.
 */
package com.lanmera.usercenter.login;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.lanmera.app.Screens;
import com.lanmera.app.TestApp;
import com.lanmera.migo.R;
import com.lanmera.usercenter.login.activity.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GoogleLoginTest {

    private TestApp.Backend backend;

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    @Test
    public void googleSignInResultLogsIn() throws Exception {
        backend = TestApp.startBackend();
        shadowOf(TestApp.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        backend.reply("/login/login", LoginTestSupport.LOGIN_OK);
        LoginActivity login = Screens.open("xgame://migo.com/login", LoginActivity.class);

        login.findViewById(R.id.google_acc).performClick();
        // The started sign-in activity never runs. receiveResult hands RESULT_OK and these extras
        // straight back to the login screen.
        Intent signIn = shadowOf(login).getNextStartedActivityForResult().intent;
        shadowOf(login).receiveResult(signIn, Activity.RESULT_OK,
                new Intent().putExtra("id", "g-5").putExtra("idToken", "g-id-token").putExtra("displayName", "Ravi"));
        Intent next = LoginTestSupport.waitForNextScreen();

        String form = backend.take("/login/login").getBody().readUtf8();
        // The id token goes in access_token and the Google id in openid, with type=8 for this
        // path.
        assertTrue(form, form.contains("access_token=g-id-token") && form.contains("openid=g-5") && form.contains("type=8"));
        assertEquals("com.lanmera.home.ui.act.HomeActivity", next.getComponent().getClassName());
        // the push id that arrived at start, before anyone signed in, is bound to the user
        String push = backend.take("/register/push").getBody().readUtf8();
        // userId=31 comes from LOGIN_OK, so this request is sent after the login reply has been
        // applied.
        assertTrue(push, push.contains("regid=regid-") && push.contains("userId=31"));
    }
}
