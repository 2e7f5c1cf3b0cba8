/*
 * Installs an emoji-load callback that counts its calls, then binds a received text message before
 * the looper has run and expects an empty text view. Once the main looper idles, it expects the
 * full text and exactly one callback. A sent message bound afterwards shows its text after another
 * idle, and the callback count stays at one.
 */
package com.lanmera.app;

import android.os.Looper;
import android.support.text.emoji.EmojiCompat;
import android.widget.TextView;

import com.lanmera.im.protocol.message.type.TextMessage;
import com.lanmera.message.chat.view.message.TextMessageView;
import com.lanmera.migo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EmojiInitializerTest {

    private static TextView bind(String text, boolean self) {
        TextMessage message = new TextMessage();
        message.setText(text);
        message.setSelf(self);
        TextMessageView view = new TextMessageView(TestApp.app());
        view.bindMessage(message);
        // Received and sent messages show their text in different views of the same layout, chosen
        // by the self flag.
        return (TextView) view.findViewById(self ? R.id.send_content_text_view : R.id.receive_content_text_view);
    }

    @Test
    public void chatTextIsShownOnceEmojiAreLoadedAndEachCallbackIsToldOnce() throws Exception {
        // An array, so the anonymous callback can increment a count the test reads.
        final int[] told = new int[1];
        EmojiInitializer.EmojiLoadCallback counter = new EmojiInitializer.EmojiLoadCallback() {
            @Override
            public void onEmojiReady(EmojiCompat emojiCompat) {
                told[0]++;
            }
        };
        EmojiInitializer.install(counter);
        TextView received = bind("hi \uD83D\uDE00", false);
        assertEquals("", received.getText().toString());

        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("hi \uD83D\uDE00", received.getText().toString());
        assertEquals(1, told[0]);

        TextView sent = bind("ok", true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ok", sent.getText().toString());
        assertEquals(1, told[0]);
    }
}
