/*
 * FriendsApp starts signed in, with friends 52 and 53 queued in the friend list, and signs in only
 * 52's phone. The test checks that ContactService polls both friends and reports 52 online and 53
 * offline. A query for 54, who is not a friend, must be answered first as offline and then as
 * online. Once 54 is fresh in the cache, repeat queries for 54 and 52 must be answered at once.
 */
package com.lanmera.im.listener2;

import android.app.Activity;

import com.lanmera.app.TestApp;
import com.lanmera.im.ImManager;
import com.lanmera.im.ImTestSupport;
import com.lanmera.im.SignedInApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = ContactServiceTest.FriendsApp.class)
public class ContactServiceTest {

    /**
     * User 31 has the friends 52, signed in to the IM, and 53, who is not.
     */
    public static class FriendsApp extends SignedInApp {
        @Override
        protected void prepare() {
            // Keeps the default cached key k31, so the start signs in without binding.
            super.prepare();
            backend.reply("/user/realFriends", "{\"code\":200,\"data\":{\"list\":[{\"accountId\":\"52\"},"
                    + "{\"accountId\":\"53\"}]}}");
            // 52 is signed in before the app starts; 53 never signs in.
            new ImTestSupport.Peer("52", "k52");
        }
    }

    @After
    public void tearDown() throws Exception {
        SignedInApp.backend.close();
    }

    @Test
    public void friendsStatesArePolledAndAUserIsAnsweredFromTheCacheThenTheIm() throws Exception {
        TestApp.waitFor(() -> ImManager.getInstance().isLoggedIn());
        // Requires that the friend list was requested at the start.
        SignedInApp.backend.take("/user/realFriends");
        final Map<String, Boolean> polled = new HashMap<>();
        // Each poll's map is merged in, and the wait ends once both friends have been reported.
        ContactService.getInstance().addListener(polled::putAll);
        TestApp.waitFor(() -> polled.size() == 2);
        assertEquals(Boolean.TRUE, polled.get("52"));
        assertEquals(Boolean.FALSE, polled.get("53"));

        new ImTestSupport.Peer("54", "k54");
        // A created and resumed activity to tie the state listener to.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> answers = new CopyOnWriteArrayList<>();
        ContactService.ActivityStateListener listener = new ContactService.ActivityStateListener(screen) {
            @Override
            public void handleStateChange(String userId, boolean online) {
                answers.add(userId + " " + online);
            }
        };
        ContactService.getInstance().queryOnlineState("54", listener);
        TestApp.waitFor(() -> answers.size() == 2);
        // The order matters: the cached answer comes first, then the answer from the IM.
        assertEquals(Arrays.asList("54 false", "54 true"), answers);
        // fresh in the cache now: answered from it alone, as friends polled are
        ContactService.getInstance().queryOnlineState("54", listener);
        ContactService.getInstance().queryOnlineState("52", listener);
        // Asserted without waiting, so both answers must have been added before the calls
        // returned.
        assertEquals(Arrays.asList("54 false", "54 true", "54 true", "52 true"), answers);
    }
}
