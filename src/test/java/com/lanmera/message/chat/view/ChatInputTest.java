/*
 * Sends three messages from the chat input to peer 8, one after another: an emoji picked from the
 * emoji panel, the first quick-reply phrase, and a picture chosen through the system picker. Each
 * is checked by what the peer client receives and in what order. The picker is answered with a
 * Robolectric activity result that carries the picture's file URI.
 */
package com.lanmera.message.chat.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lanmera.app.Screens;
import com.lanmera.app.TestApp;
import com.lanmera.message.MessageTestSupport;
import com.lanmera.message.MessageTestSupport.Peer;
import com.lanmera.migo.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatInputTest {

    private TestApp.Backend backend;

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    @Test
    public void sendsAnEmojiAQuickReplyAndAPictureFromTheGallery() throws Exception {
        backend = TestApp.startBackend();
        MessageTestSupport.signIn(backend, MessageTestSupport.user("8", "Bo", 3));
        Peer bo = new Peer("8");
        ChatActivity chat = Screens.open("xgame://migo.com/chat?otherId=8", ChatActivity.class);
        EditText input = (EditText) chat.findViewById(R.id.chat_edit_text);
        // A code point beyond the 16-bit range, so the string holds a surrogate pair of two chars.
        String grin = new String(Character.toChars(0x1F600));

        chat.findViewById(R.id.show_emotion_view).performClick();
        ViewGroup emotions = (ViewGroup) chat.findViewById(R.id.emotion_layout);
        assertEquals(View.VISIBLE, emotions.getVisibility());
        ((ViewGroup) emotions.getChildAt(0)).getChildAt(0).performClick();
        TestApp.waitFor(() -> input.getText().toString().equals(grin));
        chat.findViewById(R.id.send_content_view).performClick();

        chat.findViewById(R.id.show_quick_response_view).performClick();
        RecyclerView phrases = (RecyclerView) chat.findViewById(R.id.quick_response_view);
        assertEquals(View.VISIBLE, phrases.getVisibility());
        // The phrase list loads its rows asynchronously, so the wait is needed before the first
        // row can be clicked.
        TestApp.waitFor(() -> phrases.getLayoutManager().findViewByPosition(0) != null);
        phrases.getLayoutManager().findViewByPosition(0).performClick();

        File picture = new File(chat.getCacheDir(), "pic.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // Only the first bytes of a PNG header; the sent message carries the file's path, not
            // its decoded content.
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        }
        chat.findViewById(R.id.select_image_view).performClick();
        // Choosing a picture starts the picker for a result, which the next line answers with the
        // file.
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        TestApp.waitFor(() -> bo.received().size() == 3);
        assertEquals(Arrays.asList(grin, chat.getString(R.string.chat_response_phrase_1)), bo.received().subList(0, 2));
        // The picture reaches the peer as a url that ends with the file's name.
        assertTrue(bo.received().get(2), bo.received().get(2).endsWith("/pic.png"));
    }
}
