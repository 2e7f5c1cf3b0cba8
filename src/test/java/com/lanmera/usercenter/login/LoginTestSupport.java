package com.lanmera.usercenter.login;

import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.Profile;
import com.facebook.internal.FacebookInitProvider;
import com.lanmera.app.Screens;
import com.lanmera.app.TestApp;

import org.robolectric.Robolectric;

import java.util.Collections;
import java.util.Date;

/**
 * Test support for the login screens.
 */
final class LoginTestSupport {

    static final String LOGIN_OK = "{\"code\":200,\"data\":{\"token\":\"tk1\",\"newUser\":false,"
            + "\"user\":{\"id\":31,\"nickname\":\"Asha\"}}}";

    private LoginTestSupport() {
    }

    /**
     * A Facebook account that is already signed in on the device.
     */
    static void signedInToFacebook(String appId) {
        // the platform starts the SDK's init provider before the app; Robolectric leaves it to the test
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.lanmera.migo.FacebookInitProvider");
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token", appId, "fb-7", Collections.singletonList("email"),
                null, null, new Date(System.currentTimeMillis() + 3600000), null, null));
        Profile.setCurrentProfile(new Profile("fb-7", "Asha", null, "K", "Asha K", null));
    }

    static Intent waitForNextScreen() throws Exception {
        final Intent[] next = new Intent[1];
        TestApp.waitFor(() -> (next[0] = Screens.nextStarted()) != null);
        return next[0];
    }
}
