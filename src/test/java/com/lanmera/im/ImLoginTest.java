package com.lanmera.im;

import com.lanmera.app.TestApp;
import com.lanmera.usercenter.login.LoginHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ImLoginTest {

    private TestApp.Backend backend;

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    @Test
    public void loginSignsInToImWithTheBoundKeyAndLogoutSignsOut() throws Exception {
        backend = TestApp.startBackend();
        ImTestSupport.Peer friend = new ImTestSupport.Peer("52", "k52");
        assertFalse(friend.isOnline("31"));

        backend.reply(ImTestSupport.BIND, ImTestSupport.bindAnswer("k1"));
        ImTestSupport.phoneLogin(backend);
        TestApp.waitFor(() -> ImManager.getInstance().isLoggedIn());
        assertEquals("Bearer tk31", backend.take(ImTestSupport.BIND).getHeader("Authorization"));
        assertTrue(friend.isOnline("31"));

        LoginHelper.logout();
        assertFalse(ImManager.getInstance().isLoggedIn());
        assertFalse(friend.isOnline("31"));

        // the key was forgotten with the sign-out: the next login binds the account again
        backend.reply(ImTestSupport.BIND, ImTestSupport.bindAnswer("k2"));
        ImTestSupport.phoneLogin(backend);
        TestApp.waitFor(() -> ImManager.getInstance().isLoggedIn());
        backend.take(ImTestSupport.BIND);
        assertTrue(friend.isOnline("31"));
    }
}
