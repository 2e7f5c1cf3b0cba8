/*
 * Checks the three kinds of outgoing message: a text, a custom JSON message and an image from a
 * local file. Each must reach friend 52's phone, and each send must report "sent". The
 * conversation store must hold all three with success status, newest first. The image reaches the
 * friend with its url turned into the file's URI rather than the plain path.
 */
package com.lanmera.im;

import com.lanmera.app.TestApp;
import com.lanmera.im.protocol.message.type.BaseImMessage;
import com.lanmera.im.protocol.message.type.CustomMessage;
import com.lanmera.im.protocol.message.type.ImageMessage;
import com.lanmera.im.protocol.message.type.TextMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = SignedInApp.class)
public class ImSendTest {

    @After
    public void tearDown() throws Exception {
        SignedInApp.backend.close();
    }

    @Test
    public void textCustomAndImageReachTheFriendAndAreStoredAsSent() throws Exception {
        TestApp.waitFor(() -> ImManager.getInstance().isLoggedIn());
        ImTestSupport.Peer friend = new ImTestSupport.Peer("52", "k52");
        ImTestSupport.SendResults results = new ImTestSupport.SendResults();

        TextMessage text = new TextMessage();
        text.setText("hello");
        String textId = send(text, results);
        // friend.next waits up to thirty seconds for each message, so the three sends are checked
        // one after another in order.
        assertEquals("hello", ((TextMessage) friend.next()).getText().toString());

        CustomMessage custom = new CustomMessage().parseCustomMessageFromJson("{\"kind\":\"gift\"}");
        String customId = send(custom, results);
        assertEquals("{\"kind\":\"gift\"}", ((CustomMessage) friend.next()).toJson());

        // A real temporary file, so the image send has an existing file to work with.
        File picture = File.createTempFile("picture", ".jpg");
        ImageMessage image = new ImageMessage();
        image.setUrl(picture.getPath());
        String imageId = send(image, results);
        BaseImMessage received = friend.next();
        assertEquals("31", received.getSenderId());
        // The friend gets the file: URI of the temporary file, not the path that was set on the
        // message.
        assertEquals(picture.toURI().toString(), ((ImageMessage) received).getUrl());

        // The statuses are read only after all three sends; the queue keeps them in the order they
        // arrived.
        for (int i = 0; i < 3; i++) {
            assertEquals("sent", results.next());
        }
        List<BaseImMessage> stored = ImTestSupport.conversation("31", "52");
        assertEquals(3, stored.size());
        // The ids are in reverse order of sending, because the store lists the newest message
        // first.
        String[] ids = {imageId, customId, textId};
        for (int i = 0; i < 3; i++) {
            assertEquals(ids[i], stored.get(i).getId());
            assertEquals(BaseImMessage.MESSAGE_STATUS_SUCCESS, stored.get(i).getStatus());
        }
        assertEquals("hello", ((TextMessage) stored.get(2)).getText());
    }

    /**
     * Sets sender 31 and receiver 52, and returns the id summarize gives back, which is matched
     * against the stored rows.
     */
    private static String send(BaseImMessage message, ImTestSupport.SendResults results) {
        message.setSenderId("31");
        message.setReceiverId("52");
        return ImManager.getInstance().summarize(message, results);
    }
}
