/*
 * Robolectric test that accepting a friend request on the profile screen hides the button only
 * when the server accepts. It signs in by giving AccountManager a User with id 7. It then opens
 * Zoe's profile, whose relative 2 shows the "accept" label. A 409 reply leaves the button visible.
 * A success reply with status 3, together with a fresh detail at relative 3, hides the button, and
 * FriendManager then counts 42 as a friend.
 */
package com.lanmera.personal.profile.view;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lanmera.account.AccountManager;
import com.lanmera.account.model.User;
import com.lanmera.app.Screens;
import com.lanmera.app.TestApp;
import com.lanmera.common.net.HttpClientFactory;
import com.lanmera.friends.manager.FriendManager;
import com.lanmera.migo.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.mockwebserver.MockResponse;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileAcceptFriendTest {

    private TestApp.Backend backend;

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    @Test
    public void acceptOnTheProfileHidesTheButtonOnlyWhenTheServerAgrees() throws Exception {
        backend = TestApp.startBackend();
        // The user is built from JSON with only its id, 7, which matches the userId in the accept
        // replies.
        AccountManager.getInstance().setUser(new Gson().fromJson("{\"id\":7}", User.class), true);
        AccountManager.getInstance().markLoggedIn();
        backend.reply("/user/detail", "{\"accountId\":\"42\",\"nickname\":\"Zoe\",\"relative\":2}");
        ProfileActivity screen = Screens.open("xgame://migo.com/profile?userId=42&isFriend=0", ProfileActivity.class);
        TextView relation = (TextView) screen.findViewById(R.id.relation_status_text_view);
        TestApp.waitFor(() -> screen.getString(R.string.accept).equals(relation.getText().toString()));

        // refused by the server: the button stays
        backend.reply("/friend/accept", new MockResponse().setResponseCode(409)
                .setBody("{\"userId\":7,\"friendId\":42,\"status\":2}"));
        relation.performClick();
        backend.take("/friend/accept");
        // Waiting until OkHttp has no running calls, then idling the main looper, lets any
        // callback for the refusal run. Without this, the visibility check could pass before the
        // 409 is handled.
        TestApp.waitFor(() -> HttpClientFactory.getClient().dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, relation.getVisibility());

        backend.reply("/friend/accept", "{\"userId\":7,\"friendId\":42,\"status\":3,\"updateTime\":1}");
        // The detail reply is queued alongside the accept reply, so a detail request made after
        // acceptance finds relative 3.
        backend.reply("/user/detail", "{\"accountId\":\"42\",\"nickname\":\"Zoe\",\"relative\":3}");

        // accepted: friends, the button goes
        relation.performClick();
        TestApp.waitFor(() -> relation.getVisibility() == View.GONE);
        // The accept request carries the profile's user id as the accountId query parameter.
        assertEquals("42", backend.take("/friend/accept").getRequestUrl().queryParameter("accountId"));
        TestApp.waitFor(() -> FriendManager.getInstance().isFriend("42"));
    }
}
