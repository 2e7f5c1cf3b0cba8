/*
 * With user 31 signed in at the start, friend 52's phone sends a text, and the test follows it
 * through the app. The chat handler for 52, the all_messages handler and a group listener for type
 * 1 must each hear it, and the handler for 53 must not. The session store must hold one
 * conversation with 52 at position 1. Because the app is in the background, a notification must
 * name the sender, using the /user/detail answer. A reply stored through summarize must then
 * become that session's latest message.
 */
package com.lanmera.im;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.lanmera.app.TestApp;
import com.lanmera.im.listener.TypedMessageListener;
import com.lanmera.im.protocol.callback.MessageItem;
import com.lanmera.im.protocol.message.type.BaseImMessage;
import com.lanmera.im.protocol.message.type.TextMessage;
import com.lanmera.message.chat.view.ChatMessageDispatcher;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = SignedInApp.class)
public class ImReceiveTest {

    @After
    public void tearDown() throws Exception {
        SignedInApp.backend.close();
    }

    @Test
    public void aReceivedTextIsStoredUnreadReachesChatListAndGroupListenersAndIsNotifiedInBackground()
            throws Exception {
        TestApp.waitFor(() -> ImManager.getInstance().isLoggedIn());
        // A copy-on-write list, because handlers may add to it from other threads while the test
        // thread reads it.
        final List<String> heard = new CopyOnWriteArrayList<>();
        ChatMessageDispatcher.getInstance().registerHandler("52", m -> heard.add("chat " + m.getSummary()));
        ChatMessageDispatcher.getInstance().registerHandler("53", m -> heard.add("other chat"));
        ChatMessageDispatcher.getInstance().registerHandler("all_messages", m -> heard.add("list " + m.getSummary()));
        ImManager.getInstance().addGroupListener(new TypedMessageListener() {
            @Override
            public List<Integer> getMessageTypes() {
                // Listens only for type 1, so the group entry appears only if the text arrives
                // with that type.
                return Collections.singletonList(1);
            }

            @Override
            public boolean accept(BaseImMessage message) {
                // Returns the result of add, which is always true for this list, so the listener
                // always accepts.
                return heard.add("group " + message.getSummary());
            }
        });
        // Queued before the send, so the lookup of user 52 made for the notification title finds
        // the nickname Ravi.
        SignedInApp.backend.reply("/user/detail", "{\"accountId\":\"52\",\"nickname\":\"Ravi\"}");

        TextMessage text = new TextMessage();
        text.setText("hello");
        new ImTestSupport.Peer("52", "k52").send(text, "31");
        // Waits for exactly three entries, then checks which three they are.
        TestApp.waitFor(() -> heard.size() == 3);
        assertTrue(heard.toString(), heard.containsAll(java.util.Arrays.asList("chat hello", "list hello", "group hello")));

        // the list shows the conversation with one unread message
        List<MessageItem> sessions = ImTestSupport.sessions("31");
        assertEquals(1, sessions.size());
        assertEquals("52", sessions.get(0).getKey());
        // The code's comment reads position 1 as one unread message in this conversation.
        assertEquals(1, sessions.get(0).getPosition());
        assertEquals("hello", sessions.get(0).getMessage().getSummary());

        // the app is in the background: a notification names the sender
        NotificationManager notifications = (NotificationManager)
                TestApp.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted asynchronously, so the test polls until the shadow manager
        // has one.
        TestApp.waitFor(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("New message from Ravi", shadowOf(shown).getContentTitle().toString());
        assertEquals("hello", shadowOf(shown).getContentText().toString());
        // The tap intent must open HomeActivity, with a fragment that routes to the chat with 52.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals("com.lanmera.home.ui.act.HomeActivity", tap.getComponent().getClassName());
        assertEquals("/chat?otherIdFromPush=52", tap.getData().getFragment());
        // Checked last, after the notification wait, so a misrouted message to handler 53 would
        // have had time to arrive.
        assertFalse(heard.contains("other chat"));

        // after a reply the list shows the reply, the newest message
        TextMessage reply = new TextMessage();
        reply.setText("hi Ravi");
        reply.setSenderId("31");
        reply.setReceiverId("52");
        // A null listener is passed, since no send status is read for the reply.
        ImManager.getInstance().summarize(reply, null);
        sessions = ImTestSupport.sessions("31");
        // Index 0 is the newest session entry, so the reply must have replaced "hello" as its
        // message.
        assertEquals("hi Ravi", sessions.get(0).getMessage().getSummary());
    }
}
