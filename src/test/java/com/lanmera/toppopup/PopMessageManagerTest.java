/*
 * Checks that a friend-request message from the IM server pops up over whatever screen is open.
 * Tapping the popup's button sends the accept request for the requesting user and removes the
 * popup. The signed-in application gives a logged-in account and a shared fake backend, and the
 * test waits for the IM login before sending anything.
 */
package com.lanmera.toppopup;

import android.widget.Button;
import android.widget.TextView;

import com.lanmera.app.Screens;
import com.lanmera.app.TestApp;
import com.lanmera.im.ImManager;
import com.lanmera.im.ImTestSupport;
import com.lanmera.im.SignedInApp;
import com.lanmera.migo.R;
import com.lanmera.ui.activity.AboutUsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
@Config(application = SignedInApp.class)
public class PopMessageManagerTest {

    @After
    public void tearDown() throws Exception {
        // The backend is a static of the signed-in application, so each test closes it here.
        SignedInApp.backend.close();
    }

    @Test
    public void aFriendRequestPopsUpOnTheOpenScreenAndItsButtonAcceptsTheFriend() throws Exception {
        // Messages can only arrive once the IM client is logged in.
        TestApp.waitFor(() -> ImManager.getInstance().isLoggedIn());
        final AboutUsActivity screen = Screens.open("xgame://migo.com/about_us", AboutUsActivity.class);

        // A server message whose content is itself a JSON string, hence the double escaping;
        // reqUserId 52 is the user to accept.
        new ImTestSupport.Peer("1", "k1").sendServerMessage("{\"type\":\"friend_state_verify\","
                + "\"content\":\"{\\\"userId\\\":\\\"31\\\",\\\"otherUserId\\\":\\\"52\\\",\\\"createTime\\\":1,"
                + "\\\"sessionId\\\":\\\"s1\\\"}\",\"nickName\":\"Ravi\",\"subTitle\":\"wants to be friends\","
                + "\"btnContent\":\"Accept\",\"reqUserId\":\"52\"}", "31");
        // The popup appears asynchronously; the lookup returns null until it is shown.
        TestApp.waitFor(() -> PopMessageTestSupport.popup(screen, R.id.btn_top_message) != null);
        assertEquals("Ravi", ((TextView) PopMessageTestSupport.popup(screen, R.id.txt_message_title)).getText().toString());
        assertEquals("wants to be friends",
                ((TextView) PopMessageTestSupport.popup(screen, R.id.txt_message_desc)).getText().toString());
        Button accept = (Button) PopMessageTestSupport.popup(screen, R.id.btn_top_message);
        assertEquals("Accept", accept.getText().toString());

        // Queued before the tap, since the button sends the request straight away.
        SignedInApp.backend.reply("/friend/accept", "{\"status\":3,\"userId\":31,\"friendId\":52,\"updateTime\":5}");
        accept.performClick();
        // The accept request names the requesting user, 52, as accountId.
        assertEquals("/friend/accept?accountId=52", SignedInApp.backend.take("/friend/accept").getPath());
        // Accepting removes the popup from the screen.
        assertNull(PopMessageTestSupport.popup(screen, R.id.btn_top_message));
    }
}
