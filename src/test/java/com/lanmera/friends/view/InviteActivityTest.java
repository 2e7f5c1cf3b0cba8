/*
 * Drives the invite screen end to end under Robolectric against a scripted local backend. The test
 * signs user 7 in, marks account 34 online, queues a two-friend list and opens the screen by its
 * deep link. It then checks the ID tip, the friend grid with its online dots, the play button's
 * chat start and each share channel. Every share click needs a queued /share reply first; the test
 * reads that request's shareChannel and then polls for the next started intent.
 */
package com.lanmera.friends.view;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.internal.FacebookInitProvider;
import com.lanmera.app.Screens;
import com.lanmera.app.TestApp;
import com.lanmera.migo.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InviteActivityTest {

    /**
     * One reply reused by every channel. The expected texts below join shareText and shareUrl with
     * one space, while the Facebook case keeps them apart as quote and link.
     */
    private static final String INVITE = "{\"code\":200,\"data\":{\"inviteCode\":\"AB12\",\"shareText\":\"Play with me\","
            + "\"shareUrl\":\"http://migo.example/i/AB12\"}}";

    /**
     * Assigned inside the test method and closed in tearDown, so each test owns one backend.
     */
    private TestApp.Backend backend;

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    @Test
    public void playWithFriendsShowsMyIdAndFriendsAndSharesTheInviteLink() throws Exception {
        backend = TestApp.startBackend();
        // as on a device: the SDK's init provider runs before the app, and INTERNET is granted at install
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.lanmera.migo.FacebookInitProvider");
        shadowOf(TestApp.app()).grantPermissions(Manifest.permission.INTERNET);
        // User 7 is the ID that the tip at the top must show as "My ID: 7".
        FriendsTestSupport.signIn(backend, 7, "Me");
        // Marks account 34 online before the screen loads, so only that friend's dot should turn
        // to the online drawable.
        FriendsTestSupport.online("34");
        // Queued before the screen opens, because the screen asks for the list as it starts. The
        // list order is the order the grid must show.
        backend.reply("/user/realFriends", "{\"code\":200,\"data\":{\"list\":["
                + "{\"accountId\":\"12\",\"nickname\":\"bob\",\"relative\":3},"
                + "{\"accountId\":\"34\",\"nickname\":\"Amy\",\"relative\":3}]}}");

        InviteActivity screen = Screens.open("xgame://migo.com/invite#friends", InviteActivity.class);
        assertEquals("My ID: 7", ((TextView) screen.findViewById(R.id.tv_tips)).getText().toString());
        RecyclerView grid = (RecyclerView) screen.findViewById(R.id.rv_friends);
        // Rows are bound asynchronously, so wait until both names are present before comparing
        // their order.
        TestApp.waitFor(() -> FriendsTestSupport.texts(grid, R.id.tv_name).size() == 2);
        assertEquals(Arrays.asList("bob", "Amy"), FriendsTestSupport.texts(grid, R.id.tv_name));
        // The online state can land after the names, so poll for account 34's dot. Account 12 then
        // keeps the offline drawable.
        TestApp.waitFor(() -> dot(grid, "Amy") == R.drawable.online_state);
        assertEquals(R.drawable.unonline_state, dot(grid, "bob"));

        // play opens the chat with the friend
        FriendsTestSupport.row(grid, R.id.tv_name, "bob").findViewById(R.id.tv_play).performClick();
        // Play on account 12's row starts a chat with that accountId passed as the otherId extra.
        assertEquals("12", Screens.nextStarted().getStringExtra("otherId"));

        // SMS: the invite text and link in the message body
        backend.reply("/share", INVITE);
        screen.findViewById(R.id.invite_sms).performClick();
        // take returns the recorded /share request; its shareChannel query shows which button was
        // pressed.
        assertEquals("sms", backend.take("/share").getRequestUrl().queryParameter("shareChannel"));
        Intent sms = next(screen);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The SMS body is shareText, a space, then shareUrl.
        assertEquals("Play with me http://migo.example/i/AB12", sms.getStringExtra("sms_body"));

        // others: the system chooser over a plain text send
        backend.reply("/share", INVITE);
        screen.findViewById(R.id.invite_others).performClick();
        assertEquals("others", backend.take("/share").getRequestUrl().queryParameter("shareChannel"));
        Intent chooser = next(screen);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the plain text send as its EXTRA_INTENT, and that send carries the
        // same joined text as the SMS.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Play with me http://migo.example/i/AB12", send.getStringExtra(Intent.EXTRA_TEXT));

        // Facebook: the SDK's share dialog with the link
        backend.reply("/share", INVITE);
        screen.findViewById(R.id.invite_facebook).performClick();
        assertEquals("facebook", backend.take("/share").getRequestUrl().queryParameter("shareChannel"));
        Intent facebook = next(screen);
        // The SDK's share dialog starts its FacebookActivity. The link and quote travel as
        // separate fields in the params bundle of the protocol method args.
        assertEquals("com.facebook.FacebookActivity", facebook.getComponent().getClassName());
        Bundle args = facebook.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS").getBundle("params");
        assertEquals("http://migo.example/i/AB12", args.getString("link"));
        assertEquals("Play with me", args.getString("quote"));

        // WhatsApp, when it is installed
        ComponentName whatsApp = new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker");
        ShadowPackageManager packages = shadowOf(screen.getPackageManager());
        // Registers an activity in the com.whatsapp package that accepts text/plain ACTION_SEND,
        // so the screen finds the app installed. The case without it is in InviteRulesTest.
        packages.addActivityIfNotPresent(whatsApp);
        IntentFilter sendText = new IntentFilter(Intent.ACTION_SEND);
        sendText.addCategory(Intent.CATEGORY_DEFAULT);
        sendText.addDataType("text/plain");
        packages.addIntentFilterForActivity(whatsApp, sendText);
        backend.reply("/share", INVITE);
        screen.findViewById(R.id.invite_whatsapp).performClick();
        assertEquals("whatsapp", backend.take("/share").getRequestUrl().queryParameter("shareChannel"));
        Intent whatsAppSend = next(screen);
        // The send is aimed at that package alone and carries the same joined text.
        assertEquals("com.whatsapp", whatsAppSend.getPackage());
        assertEquals("Play with me http://migo.example/i/AB12", whatsAppSend.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Share intents start only after the /share reply arrives, so this polls the shadow's
     * started-activity queue. Each call consumes one intent; the one-element array lets the lambda
     * hand it back.
     */
    private static Intent next(Activity screen) throws Exception {
        final Intent[] next = new Intent[1];
        TestApp.waitFor(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Returns the resource ID that the row's state icon drawable was created from, or 0 when no
     * drawable is set. This lets both states be compared against R.drawable IDs.
     */
    private static int dot(RecyclerView grid, String name) {
        ImageView dot = (ImageView) FriendsTestSupport.row(grid, R.id.tv_name, name).findViewById(R.id.iv_unOnline_state);
        return dot.getDrawable() == null ? 0 : shadowOf(dot.getDrawable()).getCreatedFromResId();
    }
}
