/*
 * Checks the in-app pop-up a game invitation raises. A peer on the IM server sends an invitation
 * to a signed-in user while the about-us screen is open. The test then checks three things:
 * tapping the pop-up opens the chat with the inviter and closes it; an untapped pop-up closes on
 * its own after five seconds; and turning the push switch off stops new pop-ups while the
 * invitation is still saved to the conversation.
 */
package com.lanmera.toppopup;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.lanmera.app.Screens;
import com.lanmera.app.TestApp;
import com.lanmera.im.ImManager;
import com.lanmera.im.ImTestSupport;
import com.lanmera.im.SignedInApp;
import com.lanmera.migo.R;
import com.lanmera.setting.SwitchSettings;
import com.lanmera.ui.activity.AboutUsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = SignedInApp.class)
public class PopMessageRulesTest {

    private AboutUsActivity screen;

    @After
    public void tearDown() throws Exception {
        // The backend belongs to the signed-in application set by the config, not to this class,
        // so it is closed through that static after each test.
        SignedInApp.backend.close();
    }

    private static String invitation(String session) {
        // Builds one invitation from user 52 to user 31. Its content is itself a JSON string,
        // escaped inside the outer JSON. Only the session id changes between calls, which keeps
        // the three messages sent by the test distinct.
        return "{\"type\":\"game_invitation\",\"content\":\"{\\\"userId\\\":\\\"31\\\",\\\"otherUserId\\\":\\\"52\\\","
                + "\\\"sessionId\\\":\\\"" + session + "\\\",\\\"createTime\\\":1}\",\"nickName\":\"Ravi\","
                + "\"subTitle\":\"invites you to \",\"redMark\":\"Chess\",\"btnContent\":\"Play\","
                + "\"intent\":\"xgame://migo.com/chat\",\"reqUserId\":\"52\"}";
    }

    private TextView shown(int id) {
        // The pop-up is shown in its own window rather than in the activity's layout, so it is
        // found through the window manager's views.
        return (TextView) PopMessageTestSupport.popup(screen, id);
    }

    @Test
    public void anInvitationOpensTheChatOrGoesAfterFiveSecondsAndTheSwitchSilencesPopUps() throws Exception {
        // The client must be logged in to IM before the screen opens and the server message is
        // sent.
        TestApp.waitFor(() -> ImManager.getInstance().isLoggedIn());
        screen = Screens.open("xgame://migo.com/about_us", AboutUsActivity.class);
        ImTestSupport.Peer server = new ImTestSupport.Peer("1", "k1");

        server.sendServerMessage(invitation("g1"), "31");
        TestApp.waitFor(() -> shown(R.id.btn_top_message) != null);
        // The description joins subTitle "invites you to " and redMark "Chess".
        assertEquals("invites you to Chess", shown(R.id.txt_message_desc).getText().toString());
        shown(R.id.btn_top_message).performClick();
        Intent chat = Screens.nextStarted();
        assertEquals("com.lanmera.message.chat.view.ChatActivity", chat.getComponent().getClassName());
        // The chat is opened for the inviter, 52 from the invitation, not for the receiving user
        // 31.
        assertEquals("52", chat.getStringExtra("otherIdFromPush"));
        assertNull(shown(R.id.btn_top_message));

        server.sendServerMessage(invitation("g2"), "31");
        TestApp.waitFor(() -> shown(R.id.btn_top_message) != null);
        // Idling 4900 ms leaves the pop-up up. The next 100 ms reaches the 5000 ms mark, so the
        // following assertion pins the timeout to exactly five seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertNotNull(shown(R.id.btn_top_message));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertNull(shown(R.id.btn_top_message));

        SwitchSettings.setPushSwitch(TestApp.app(), false);
        server.sendServerMessage(invitation("g3"), "31");
        // the invitation is stored in the chat, and shown no more
        TestApp.waitFor(() -> ImTestSupport.conversation("31", "52").size() == 3);
        // Gives background handling time to post any late pop-up to the main looper, and then runs
        // it, so the null check cannot pass just because the work is still pending.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shown(R.id.btn_top_message));
    }
}
