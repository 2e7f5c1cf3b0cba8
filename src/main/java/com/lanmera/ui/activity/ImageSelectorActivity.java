package com.lanmera.ui.activity;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.lanmera.common.util.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick up to three pictures from the gallery and hands their file paths back to the
 * caller: result code RESULT_IMAGES_SELECTED (123) with the String[] extra "images". Backing out
 * of the gallery, or picking nothing readable, returns RESULT_CANCELED.
 */
public class ImageSelectorActivity extends BaseActivity {

    public static final int RESULT_IMAGES_SELECTED = 123;
    public static final String EXTRA_IMAGES = "images";
    public static final int MAX_IMAGES = 3;

    private static final int REQUEST_PICK_IMAGES = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated after a configuration change, the gallery is already open.
        if (savedInstanceState == null) {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            startActivityForResult(intent, REQUEST_PICK_IMAGES);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK_IMAGES) {
            return;
        }
        List<String> paths = new ArrayList<>();
        if (resultCode == RESULT_OK && data != null) {
            // Several pictures come as clip data, a single one as the data uri. Pictures past the
            // third are dropped.
            ClipData clipData = data.getClipData();
            if (clipData != null) {
                for (int i = 0; i < clipData.getItemCount() && paths.size() < MAX_IMAGES; i++) {
                    addPath(paths, clipData.getItemAt(i).getUri());
                }
            } else {
                addPath(paths, data.getData());
            }
        }
        if (paths.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            Intent result = new Intent();
            result.putExtra(EXTRA_IMAGES, paths.toArray(new String[paths.size()]));
            setResult(RESULT_IMAGES_SELECTED, result);
        }
        finish();
    }

    private void addPath(List<String> paths, Uri uri) {
        if (uri != null) {
            String path = BitmapUtils.getImagePath(this, uri);
            if (path != null) {
                paths.add(path);
            }
        }
    }
}
