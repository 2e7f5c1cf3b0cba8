/*
 * Loads the picture named by the "uri" extra through the content resolver, previews its centred
 * square and, on the OK button, saves that square through BitmapUtils and reports the saved path.
 * onCreate decodes the full bitmap into picture once; onClick crops it again from there.
 */
package com.lanmera.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.lanmera.common.util.BitmapUtils;
import com.lanmera.common.util.Logger;
import com.lanmera.migo.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * Crops a picked picture to the square in its middle (type 0, for avatars). "Use" writes the
 * crop to a file and returns its path in the "imagePath" extra; back cancels.
 */
public class CropperActivity extends BaseActivity {

    /**
     * The full decoded picture; onClick crops from it rather than from the preview, so it has to
     * stay set after onCreate.
     */
    private Bitmap picture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cropper);
        String uri = getIntent().getStringExtra("uri");
        // A missing extra, an unreadable stream or undecodable data all leave picture null, which
        // ends the screen below.
        picture = uri == null ? null : load(Uri.parse(uri));
        if (picture == null) {
            Toast.makeText(this, R.string.cropper_error_toast, Toast.LENGTH_SHORT).show();
            setResult(Activity.RESULT_CANCELED);
            finish();
            // Returning here keeps onCreate from wiring the views after finish().
            return;
        }
        ((ImageView) findViewById(R.id.cropper_image)).setImageBitmap(cropSquare(picture));
        findViewById(R.id.cropper_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cropper_ok) {
            // A null path from the save counts as failure and comes back as a cancel, the same as
            // a failed load.
            String path = BitmapUtils.saveBitmap(null, cropSquare(picture), null, 90);
            if (path == null) {
                setResult(Activity.RESULT_CANCELED);
            } else {
                setResult(Activity.RESULT_OK, new Intent().putExtra("imagePath", path));
            }
            finish();
        }
    }

    private Bitmap load(Uri uri) {
        InputStream in = null;
        try {
            in = getContentResolver().openInputStream(uri);
            return BitmapFactory.decodeStream(in);
        } catch (IOException | SecurityException e) {
            Logger.error(e);
            return null;
        } finally {
            // Errors on close are ignored because by then the bitmap is decoded or the load has
            // already failed.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private static Bitmap cropSquare(Bitmap source) {
        // For a 1200x800 picture side is 800, so the crop starts at x = (1200-800)/2 = 200, y = 0
        // and spans 800x800; a square picture comes back whole from 0,0.
        int side = Math.min(source.getWidth(), source.getHeight());
        return Bitmap.createBitmap(source, (source.getWidth() - side) / 2, (source.getHeight() - side) / 2, side, side);
    }
}
