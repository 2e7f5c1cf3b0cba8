/*
 * start packs the photo list and the start index into the intent, and onCreate reads them back
 * into a ViewPager. Its adapter creates one ImageView per page on demand, loaded by Glide, and
 * removes the view when the pager drops the page. A click on any image goes to the activity's
 * onClick, which finishes the preview.
 */
package com.lanmera.widget.photoView;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanmera.app.GlideHelper;
import com.lanmera.migo.R;
import com.lanmera.ui.activity.BaseActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen photos to swipe through; a tap closes the preview.
 */
public class PhotoPreviewActivity extends BaseActivity {

    private static final String EXTRA_PHOTOS = "photos";
    private static final String EXTRA_POSITION = "position";

    /**
     * Opens the photos at the given one; from a non-activity context as a new task.
     */
    public static void start(Context context, List<PhotoItem> photos, int position) {
        Intent intent = new Intent(context, PhotoPreviewActivity.class)
                .putExtra(EXTRA_PHOTOS, (Serializable) new ArrayList<>(photos))
                .putExtra(EXTRA_POSITION, position);
        if (!(context instanceof android.app.Activity)) {
            // Starting an activity from a non-activity context requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_preview);
        final List<PhotoItem> photos = (List<PhotoItem>) getIntent().getSerializableExtra(EXTRA_PHOTOS);
        ViewPager pager = (ViewPager) findViewById(R.id.photo_pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // A missing extra gives an empty pager instead of a crash.
                return photos == null ? 0 : photos.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(container.getContext());
                image.setOnClickListener(PhotoPreviewActivity.this);
                // The placeholder shows while the image loads.
                GlideHelper.getXgameManager(PhotoPreviewActivity.this).load(photos.get(position).path)
                        .placeholder(R.drawable.default_avatar).into(image);
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Pages are built fresh in instantiateItem, so a removed view is simply dropped.
                container.removeView((View) object);
            }
        });
        // Set after the adapter, so the pager already knows the page count when it takes the start
        // position.
        pager.setCurrentItem(getIntent().getIntExtra(EXTRA_POSITION, 0));
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
