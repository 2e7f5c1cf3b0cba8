/*
 * Starts the app as SignedInApp, with the IM key k31 already cached. It checks that the IM signs
 * in from that key alone: friend 52's phone sees user 31 online, and the backend has recorded no
 * bind request.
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
@Config(application = SignedInApp.class)
public class ImLoginCacheTest {

    @After
    public void tearDown() throws Exception {
        SignedInApp.backend.close();
    }

    @Test
    public void theStartSignsInWithTheCachedKeyWithoutBinding() throws Exception {
        TestApp.waitFor(() -> ImManager.getInstance().isLoggedIn());
        assertTrue(new ImTestSupport.Peer("52", "k52").isOnline("31"));
        // Zero bind requests shows that the cached key was used as it stood.
        assertEquals(0, SignedInApp.backend.count(ImTestSupport.BIND));
    }
}
