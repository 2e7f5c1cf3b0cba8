package com.lanmera.message.chat;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.lanmera.app.GlideHelper;
import com.lanmera.migo.R;
import com.lanmera.ui.activity.BaseActivity;

/**
 * Full-screen view of a chat picture, opened by xgame://migo.com/image/preview with the picture's
 * url or path in the extra "key_image_url". A tap closes it.
 */
public class ImagePreviewActivity extends BaseActivity {

    public static final String KEY_IMAGE_URL = "key_image_url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview);

        ImageView imageView = (ImageView) findViewById(R.id.preview_image_view);
        imageView.setOnClickListener(this);
        String url = getIntent().getStringExtra(KEY_IMAGE_URL);
        if (!TextUtils.isEmpty(url)) {
            GlideHelper.getXgameManager(this).load(url)
                    .placeholder(R.drawable.default_avatar)
                    .error(R.drawable.default_avatar)
                    .into(imageView);
        }
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
