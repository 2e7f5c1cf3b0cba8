/*
 * Checks that a send that cannot go out is reported to the listener and stored with failure
 * status. A text sent with no active network fails with code 0. An image whose file does not exist
 * fails with code -1. A text sent afterwards must still reach friend 52. The stored conversation,
 * newest first, must hold all three, with the two failed ones at indexes 1 and 2.
 */
package com.lanmera.im;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lanmera.app.TestApp;
import com.lanmera.im.protocol.message.type.BaseImMessage;
import com.lanmera.im.protocol.message.type.ImageMessage;
import com.lanmera.im.protocol.message.type.TextMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowConnectivityManager;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = SignedInApp.class)
public class ImSendFailureTest {

    @After
    public void tearDown() throws Exception {
        SignedInApp.backend.close();
    }

    @Test
    public void aMessageSentOfflineOrAPictureThatCannotBeUploadedIsStoredAsFailed() throws Exception {
        TestApp.waitFor(() -> ImManager.getInstance().isLoggedIn());
        ImTestSupport.Peer friend = new ImTestSupport.Peer("52", "k52");
        ImTestSupport.SendResults results = new ImTestSupport.SendResults();

        ConnectivityManager connectivity = (ConnectivityManager)
                TestApp.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager network = shadowOf(connectivity);
        // The current network is kept so that it can be restored after the offline send.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network makes the device look offline to the app.
        network.setActiveNetworkInfo(null);
        TextMessage offline = new TextMessage();
        offline.setText("are you there");
        String offlineId = send(offline, results);
        // An offline send must be reported as a failure with code 0.
        assertEquals("failed 0", results.next());
        network.setActiveNetworkInfo(online);

        ImageMessage image = new ImageMessage();
        image.setUrl("/no/such/picture.jpg");
        String imageId = send(image, results);
        // The upload failure comes later, so the test waits until a result is queued and then
        // expects code -1.
        TestApp.waitFor(() -> results.hasNext());
        assertEquals("failed -1", results.next());

        TextMessage text = new TextMessage();
        text.setText("hello");
        send(text, results);
        // only the last one reached the friend
        assertEquals("hello", ((TextMessage) friend.next()).getText().toString());
        List<BaseImMessage> stored = ImTestSupport.conversation("31", "52");
        // Newest first: index 0 is the last text, index 1 the image, index 2 the offline text.
        assertEquals(3, stored.size());
        assertEquals(imageId, stored.get(1).getId());
        assertEquals(BaseImMessage.MESSAGE_STATUS_FAILURE, stored.get(1).getStatus());
        assertEquals(offlineId, stored.get(2).getId());
        assertEquals(BaseImMessage.MESSAGE_STATUS_FAILURE, stored.get(2).getStatus());
    }

    /**
     * Sets sender 31 and receiver 52, and returns the id summarize gives back, which is later
     * matched against the stored rows.
     */
    private static String send(BaseImMessage message, ImTestSupport.SendResults results) {
        message.setSenderId("31");
        message.setReceiverId("52");
        return ImManager.getInstance().summarize(message, results);
    }
}
