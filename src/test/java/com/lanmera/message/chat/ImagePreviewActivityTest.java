/*
 * Checks that a picture received in a chat opens full screen and that a tap closes it. The picture
 * is a 2×2 red PNG in the cache directory. A peer client sends its file URI as the image url, and
 * the chat row's click starts the preview with that url. Waiting for a red pixel in the preview
 * shows the picture was loaded, not the placeholder.
 */
package com.lanmera.message.chat;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.lanmera.app.Screens;
import com.lanmera.app.TestApp;
import com.lanmera.message.MessageTestSupport;
import com.lanmera.message.MessageTestSupport.Peer;
import com.lanmera.message.chat.view.ChatActivity;
import com.lanmera.migo.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ImagePreviewActivityTest {

    private TestApp.Backend backend;

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    @Test
    public void aReceivedPictureOpensFullScreenAndATapClosesIt() throws Exception {
        backend = TestApp.startBackend();
        MessageTestSupport.signIn(backend, MessageTestSupport.user("8", "Bo", 3));
        ChatActivity chat = Screens.open("xgame://migo.com/chat?otherId=8", ChatActivity.class);
        File picture = new File(chat.getCacheDir(), "sent.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(new int[]{Color.RED, Color.RED, Color.RED, Color.RED}, 2, 2, Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String url = Uri.fromFile(picture).toString();
        new Peer("8").sendImage(url);

        RecyclerView list = (RecyclerView) chat.findViewById(R.id.message_list);
        // The received picture is the row at position 1 once the list holds two items; the wait
        // also covers the row being laid out.
        TestApp.waitFor(() -> list.getAdapter().getItemCount() == 2 && list.getLayoutManager().findViewByPosition(1) != null);
        list.getLayoutManager().findViewByPosition(1).findViewById(R.id.receive_image_view).performClick();
        Intent intent = Screens.nextStarted();
        // The chat passes only the url, under key_image_url, to the preview screen.
        assertEquals(url, intent.getStringExtra("key_image_url"));

        ImagePreviewActivity preview = Screens.start(intent, ImagePreviewActivity.class);
        ImageView image = (ImageView) preview.findViewById(R.id.preview_image_view);
        // the picture itself (red), not the placeholder
        TestApp.waitFor(() -> image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0) == Color.RED);
        image.performClick();
        // A tap anywhere on the picture finishes the preview.
        assertTrue(preview.isFinishing());
    }
}
