/*
 * Runs an app that starts signed in as user 31 through the push receiver and checks registration
 * and message handling. After the IM login, the push id is registered with the user's id. A
 * pass-through push pops up over the open screen, an arrived push reaches the official-message
 * listeners, and a tapped push opens its screen and stores the message. A permission request from
 * MiPush is handled by a screen that registers again once permission is granted, and logout sends
 * the push id with an empty user id.
 */
package com.lanmera.push;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.lanmera.app.Screens;
import com.lanmera.app.TestApp;
import com.lanmera.im.ImManager;
import com.lanmera.im.SignedInApp;
import com.lanmera.message.official.OfficialMessageDispatcher;
import com.lanmera.message.official.OfficialMessageManager;
import com.lanmera.message.official.view.OfficialMessageActivity;
import com.lanmera.message.official.model.OfficialMessage;
import com.lanmera.migo.R;
import com.lanmera.toppopup.PopMessageTestSupport;
import com.lanmera.ui.activity.AboutUsActivity;
import com.lanmera.usercenter.login.LoginHelper;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * This application starts already signed in and owns the fake backend as a static field, so the
 * test never starts a backend itself.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SignedInApp.class)
public class PushTest {

    @After
    public void tearDown() throws Exception {
        SignedInApp.backend.close();
    }

    @Test
    public void thePushIdIsRegisteredForTheUserPushesReachTheDispatcherAndPermissionsAreAsked() throws Exception {
        // Registration follows the IM login, so the test waits for the login before taking the
        // request.
        TestApp.waitFor(() -> ImManager.getInstance().isLoggedIn());
        String form = SignedInApp.backend.take("/register/push").getBody().readUtf8();
        assertTrue(form, form.contains("regid=regid-") && form.contains("userId=31"));

        // a pass-through push pops up on the open screen; an arrived one goes to its listeners
        final AboutUsActivity screen = Screens.open("xgame://migo.com/about_us", AboutUsActivity.class);
        XGameMessageReceiver receiver = new XGameMessageReceiver();
        receiver.onReceivePassThroughMessage(screen, new MiPushMessage("m1", "{\"type\":\"obtain_new_award\","
                + "\"nickName\":\"Migo\",\"subTitle\":\"A new award\"}"));
        TestApp.waitFor(() -> PopMessageTestSupport.popup(screen, R.id.txt_message_title) != null);
        final List<OfficialMessage> heard = new CopyOnWriteArrayList<>();
        OfficialMessageDispatcher.getInstance().addListener(heard::add);
        receiver.onNotificationMessageArrived(screen, new MiPushMessage("m2", "{\"type\":\"official_message\","
                + "\"title\":\"Welcome\"}"));
        // The dispatched message keeps the push's id, m2.
        assertEquals("m2", heard.get(0).id);
        // a tapped push opens its screen with the message, which is stored under the push's id
        Screens.start(new Intent(screen, OfficialMessageActivity.class).putExtra("key_message",
                new MiPushMessage("m3", "{\"type\":\"official_message\",\"title\":\"Season two\"}")),
                OfficialMessageActivity.class);
        // The DAO is read on the manager's own executor with a 30-second limit. Two messages are
        // stored, and m3 is checked at either index because their order is not fixed.
        List<OfficialMessage> stored = OfficialMessageManager.getExecutor()
                .submit(() -> OfficialMessageManager.getMessageDao().getAllMessages()).get(30, TimeUnit.SECONDS);
        assertEquals(2, stored.size());
        assertTrue(stored.get(0).id.equals("m3") || stored.get(1).id.equals("m3"));

        // MiPush asks for permissions: the screen asks the user and registers again once granted
        String[] permissions = {Manifest.permission.READ_PHONE_STATE};
        receiver.onRequirePermissions(TestApp.app(), permissions);
        Intent ask = Screens.nextStarted();
        PermissionActivity asking = Screens.start(ask, PermissionActivity.class);
        assertArrayEquals(permissions, shadowOf(asking).getLastRequestedPermission().requestedPermissions);
        // Request code 1 with the permission granted must finish the screen and send a second
        // registration.
        asking.onRequestPermissionsResult(1, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(asking.isFinishing());
        TestApp.waitFor(() -> SignedInApp.backend.count("/register/push") == 2);

        // on logout the push id is unbound from the user
        LoginHelper.logout();
        // The queue still holds the registration made after the permission grant, so it is taken
        // and dropped first; the next request is the one sent at logout.
        SignedInApp.backend.take("/register/push");
        RecordedRequest unbind = SignedInApp.backend.take("/register/push");
        assertEquals("Bearer tk31", unbind.getHeader("Authorization"));
        form = unbind.getBody().readUtf8();
        // The unbind form still carries the push id but ends with an empty userId, and it is sent
        // with the signed-in user's token.
        assertTrue(form, form.contains("regid=regid-") && form.endsWith("userId="));
    }
}
