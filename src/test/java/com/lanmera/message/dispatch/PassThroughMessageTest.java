/*
 * Robolectric test of how IM server messages are dispatched, running under SignedInApp, whose
 * static backend tearDown closes. Once IM is logged in, a server peer sends payloads in order. One
 * with neither "type" nor "content" is skipped. Blacklist add and remove notices set and clear
 * FriendManager's blocked state for user 52. An official message reaches OfficialMessageDispatcher
 * listeners, is stored unread through OfficialMessageManager's DAO, and is posted as a
 * notification whose tap intent opens the home screen at "/message/official".
 */
package com.lanmera.message.dispatch;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.lanmera.app.TestApp;
import com.lanmera.friends.FriendManager;
import com.lanmera.im.ImManager;
import com.lanmera.im.ImTestSupport;
import com.lanmera.im.SignedInApp;
import com.lanmera.message.official.OfficialMessageDispatcher;
import com.lanmera.message.official.OfficialMessageManager;
import com.lanmera.message.official.model.OfficialMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = SignedInApp.class)
public class PassThroughMessageTest {

    @After
    public void tearDown() throws Exception {
        SignedInApp.backend.close();
    }

    @Test
    public void blacklistNoticesBlockAndUnblockTheSenderAndOfficialMessagesAreStoredAndNotified() throws Exception {
        // Sending before IM login is complete would risk the payloads not being dispatched.
        TestApp.waitFor(() -> ImManager.getInstance().isLoggedIn());
        ImTestSupport.Peer server = new ImTestSupport.Peer("1", "k1");

        // a payload with neither "type" nor "content" is passed over, and the notices after it still act
        server.sendServerMessage("{\"reqUserId\":\"52\"}", "31");
        server.sendServerMessage("{\"type\":\"blacklist_add_notice\",\"reqUserId\":\"52\"}", "31");
        // The block taking effect after the skipped payload shows the bad one did not stop
        // dispatch.
        TestApp.waitFor(() -> FriendManager.getInstance().isBlocked("52"));
        server.sendServerMessage("{\"type\":\"blacklist_remove_notice\",\"reqUserId\":\"52\"}", "31");
        TestApp.waitFor(() -> !FriendManager.getInstance().isBlocked("52"));

        // A CopyOnWriteArrayList is used because the listener may add on another thread while the
        // test thread reads the size.
        final List<OfficialMessage> heard = new CopyOnWriteArrayList<>();
        OfficialMessageDispatcher.getInstance().addListener(heard::add);
        server.sendServerMessage("{\"type\":\"official_message\",\"title\":\"Welcome\",\"subTitle\":\"Season two\","
                + "\"content\":\"Play now\",\"btnContent\":\"Go\",\"intent\":\"xgame://migo.com/home\"}", "31");
        TestApp.waitFor(() -> heard.size() == 1);
        // The DAO is queried on the manager's executor, with a 30-second cap on the wait for the
        // result.
        List<OfficialMessage> stored = OfficialMessageManager.getExecutor()
                .submit(() -> OfficialMessageManager.getMessageDao().getAllMessages()).get(30, TimeUnit.SECONDS);
        assertEquals(1, stored.size());
        // The stored row and the listener's message share the same id, so the store and the
        // broadcast describe one message.
        assertEquals(heard.get(0).id, stored.get(0).id);
        assertEquals("Play now", stored.get(0).content);
        assertEquals(OfficialMessage.MESSAGE_STATUS_UNREAD, stored.get(0).read);

        // the app is in the background: a notification shows it; a tap opens the official messages
        // from the home screen
        NotificationManager notifications = (NotificationManager)
                TestApp.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // get(0) relies on this official message having posted the only notification.
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Welcome", shadowOf(shown).getContentTitle().toString());
        assertEquals("Season two", shadowOf(shown).getContentText().toString());
        // The saved intent is the one the pending intent will fire on tap.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals("com.lanmera.home.ui.act.HomeActivity", tap.getComponent().getClassName());
        // The official messages are addressed by the deep link's fragment, not by a separate
        // activity.
        assertEquals("/message/official", tap.getData().getFragment());
    }
}
