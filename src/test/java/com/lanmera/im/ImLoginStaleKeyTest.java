/*
 * Starts the app with the cached key k1 after user 31 has signed in elsewhere with the newer key
 * k2. It expects the app to recover by binding once, signing in with the key k3 from that answer,
 * after which friend 52 sees 31 online.
 */
package com.lanmera.im;

import com.lanmera.app.TestApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = ImLoginStaleKeyTest.StaleKeyApp.class)
public class ImLoginStaleKeyTest {

    /**
     * The start after user 31 signed in on another phone with a newer key (k2) than the one this
     * phone cached (k1).
     */
    public static class StaleKeyApp extends SignedInApp {
        @Override
        protected void prepare() {
            // Signing in with k1 and then with k2 makes k2 the newest key for user 31, so the
            // cached k1 is the old one.
            new ImTestSupport.Peer("31", "k1");
            new ImTestSupport.Peer("31", "k2");
            // Queued in prepare, which SignedInApp runs before super.onCreate, so a bind made
            // during the start finds this answer.
            backend.reply(ImTestSupport.BIND, ImTestSupport.bindAnswer("k3"));
            cacheKey("k1");
        }
    }

    @After
    public void tearDown() throws Exception {
        SignedInApp.backend.close();
    }

    @Test
    public void aRefusedCachedKeyIsReplacedByANewBindOnce() throws Exception {
        TestApp.waitFor(() -> ImManager.getInstance().isLoggedIn());
        // Exactly one bind request: the refused key is replaced once, not retried again and again.
        assertEquals(1, SignedInApp.backend.count(ImTestSupport.BIND));
        assertTrue(new ImTestSupport.Peer("52", "k52").isOnline("31"));
    }
}
