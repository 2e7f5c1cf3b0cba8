package com.lanmera.im;

import com.lanmera.app.TestApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImKickTest {

    private TestApp.Backend backend;

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    @Test
    public void aSignInOnAnotherPhoneEndsThisSessionUntilTheNextLogin() throws Exception {
        backend = TestApp.startBackend();
        // a login binds twice: the IM sign-in and the voice auth
        backend.reply(ImTestSupport.BIND, ImTestSupport.bindAnswer("k1"));
        backend.reply(ImTestSupport.BIND, ImTestSupport.bindAnswer("k1"));
        ImTestSupport.phoneLogin(backend);
        TestApp.waitFor(() -> ImManager.getInstance().isLoggedIn());

        // user 31 signs in on another phone with a newer key: the server kicks this one
        new ImTestSupport.Peer("31", "k2");
        TestApp.waitFor(() -> !ImManager.getInstance().isLoggedIn());

        // the next login binds a fresh key and signs in again
        backend.reply(ImTestSupport.BIND, ImTestSupport.bindAnswer("k3"));
        backend.reply(ImTestSupport.BIND, ImTestSupport.bindAnswer("k3"));
        ImTestSupport.phoneLogin(backend);
        TestApp.waitFor(() -> ImManager.getInstance().isLoggedIn());
    }
}
