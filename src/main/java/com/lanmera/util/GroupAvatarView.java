/*
 * Composes several member images into one circular group avatar. loadGroupAvatars chooses the URLs
 * and the layout on a background thread, and an AvatarCollector then starts one background load
 * per URL. The load that finishes last draws every bitmap around a circle and hands the result to
 * the listener on its own thread. The layout fields are instance state that loadGroupAvatars may
 * overwrite and that the loads and composeBitmap read later.
 */
package com.lanmera.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.bumptech.glide.request.FutureTarget;
import com.lanmera.app.GlideHelper;
import com.lanmera.common.util.BitmapUtils;
import com.lanmera.common.util.Logger;
import com.lanmera.common.util.ThreadUtils;
import com.lanmera.migo.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 圆形Bitmap合成类
 */
public class GroupAvatarView {

    private Context context;
    /**
     * 总半径:圆的总半径;
     * Bitmap的宽高为其两倍
     */
    private float radius;
    /**
     * 图片数量：决定偏移角度
     */
    private int maxCount;
    /**
     * 偏移角度：决定设置与起始位置
     */
    private float angleStep;
    /**
     * 成员头像半径
     */
    private float avatarRadius;

    private class AvatarCollector {
        List<String> urls;
        private List<Bitmap> bitmaps = new ArrayList<>();
        private Context context;
        private int placeholderRes;
        /**
         * Counts the loads still outstanding; it starts at the URL count and only changes under
         * the lock on bitmaps.
         */
        volatile int pendingCount;

        public AvatarCollector(Context context, List<String> urls, int placeholderRes) {
            this.urls = urls;
            this.context = context;
            this.pendingCount = urls.size();
            this.placeholderRes = placeholderRes;
        }

        /**
         * A null listener loads nothing. Bitmaps are stored in completion order, so their
         * positions on the circle follow which load finished first, not the URL order.
         */
        public void loadAll(final OnBitmapReadyListener listener) {
            if (listener != null) {
                for (final String url : urls) {
                    ThreadUtils.runInBackground(new AvatarLoadTask(url, new OnBitmapLoadedListener() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap) {
                            // the loads finish on several threads: count and list change together
                            synchronized (bitmaps) {
                                Logger.debug("avatarlog2", "count="+pendingCount);
                                if(pendingCount>0){
                                    pendingCount--;
                                }
                                bitmaps.add(bitmap);
                                // Only the callback that brings the count to zero composes, so the
                                // listener fires once per request.
                                if (pendingCount == 0) {
                                    Bitmap finalBitmap = composeBitmap(bitmaps);
                                    listener.onBitmapReady(finalBitmap);
                                }
                            }
                        }
                    }));
                }
            }
        }

        class AvatarLoadTask implements Runnable {
            private String url;
            private OnBitmapLoadedListener listener;

            public AvatarLoadTask(String url, OnBitmapLoadedListener listener) {
                this.url = url;
                this.listener = listener;
            }

            @Override
            public void run() {
                Bitmap bitmap = loadAvatarBitmap(context, url, placeholderRes);
                listener.onBitmapLoaded(bitmap);
            }
        }
    }

    public GroupAvatarView(Context context, float radius, int maxCount) {
        this.context = context;
        this.radius = radius;
        this.maxCount = maxCount;
        // This is integer division: 3 members give 120, 7 give 51, and 0 throws
        // ArithmeticException.
        this.angleStep = 360 / maxCount;
        this.avatarRadius = computeAvatarRadius();
    }

    private float computeAvatarRadius() {
        // A single avatar fills the whole circle.
        if (angleStep == 360)
            return this.radius;
        // Each avatar circle of radius r has its centre at distance R − r from the middle and
        // touches its neighbours, so s = sin(step/2) = r / (R − r) and r = R·s / (1 + s); 4
        // avatars on R = 100 give s ≈ 0.707 and r ≈ 41.4, and 2 avatars give r = R / 2.
        double angle = Math.sin(Math.toRadians(angleStep / 2)); // 倍角的一半
        return (float) (angle * radius / (1 + angle));
    }

    /**
     * Overwrites the shared layout fields, so the new count also applies to later requests on this
     * instance.
     */
    private void setAvatarCount(int count) {
        this.maxCount = count;
        this.angleStep = 360 / count;
        this.avatarRadius = computeAvatarRadius();
    }

    public void loadGroupAvatars(final List<String> urls, final OnBitmapReadyListener listener) {
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                // The exception is thrown on the background thread, not to the caller of
                // loadGroupAvatars.
                if (urls == null || urls.size() == 0)
                    throw new IllegalArgumentException("Group Avatars icon urls cannot be empty!");
                List<String> iconUrls = null;
                // More than five URLs keep the first five and set the layout to five, even above
                // maxCount; otherwise URLs beyond maxCount are dropped, and fewer URLs shrink the
                // layout. With maxCount 4, six URLs give five avatars and three give three.
                if (urls.size() > 5) {
                    iconUrls = urls.subList(0, 5);
                    setAvatarCount(iconUrls.size());
                } else if (urls.size() > maxCount) {
                    iconUrls = urls.subList(0, maxCount);
                } else if (urls.size() == maxCount) {
                    iconUrls = urls;
                } else {
                    setAvatarCount(urls.size());
                    iconUrls = urls;
                }
                AvatarCollector collector = new AvatarCollector(context, iconUrls, R.drawable.default_avatar);
                collector.loadAll(listener);
            }
        });
    }

    private Bitmap composeBitmap(List<Bitmap> bitmaps) {
        int radiusInt = (int) (this.radius * 2);
        Bitmap bitmap = Bitmap.createBitmap(radiusInt, radiusInt, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        int index = 0;
        float offetAngle = (angleStep / 2);
        // Centres the first gap at the bottom: 3 avatars (step 120) start at −30°, landing lower
        // right, top and lower left; for 2 avatars step/2 is 90, so the start stays 0 and they sit
        // right and left.
        float startAngle = (offetAngle < 90) ? (90 - offetAngle) : 0;
        float distance = radius - avatarRadius;
        for (Bitmap avatar : bitmaps) {
            // Angles turn counter-clockwise from the right. The top coordinate subtracts the sine
            // because canvas y grows downward, and subtracting avatarRadius turns a centre into a
            // corner. One avatar has distance 0 and is drawn at 0,0.
            float left = (float) (radius + (distance * Math.cos(Math.toRadians(angleStep * index - startAngle))) - avatarRadius);
            float top = (float) (radius - (distance * Math.sin(Math.toRadians(angleStep * index - startAngle))) - avatarRadius);
            index++;
            canvas.drawBitmap(avatar, left, top, null);
            // Member bitmaps are recycled once drawn and the list is emptied.
            recycleBitmap(avatar);
        }
        bitmaps.clear();
        return bitmap;
    }

    public interface OnBitmapLoadedListener {
        void onBitmapLoaded(Bitmap bitmap);
    }

    public interface OnBitmapReadyListener {
        void onBitmapReady(Bitmap bitmap);
    }

    private Bitmap loadAvatarBitmap(Context context, String url, int placeholderRes) {
        Bitmap avatarClipBitmap = null;
        int size = (int) (this.avatarRadius * 2);

        boolean error = false;
        Bitmap orgBitmap;

        FutureTarget<Bitmap> target = GlideHelper.getXgameManager(context).asBitmap().load(url).submit(size, size);
        try {
            // Waits at most one second; a timeout or any load error falls back to the placeholder
            // resized to the same size.
            orgBitmap = target.get(1000L, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            e.printStackTrace();
            error = true;
            Bitmap srcBitmap = BitmapFactory.decodeResource(context.getResources(), placeholderRes);
            orgBitmap = BitmapUtils.resize(srcBitmap, size, size);
            recycleBitmap(srcBitmap);
        }
        // A corner radius of half the side makes the square a circle.
        avatarClipBitmap = TransformationUtils.roundedCorners(GlideHelper.with(context).getBitmapPool(), orgBitmap, size / 2);

        // Only the resized placeholder is recycled here; Glide's own result is left to the clear
        // call below.
        if (error) {
            recycleBitmap(orgBitmap);
        }
        GlideHelper.getXgameManager(context).clear(target);
        return avatarClipBitmap;
    }

    /**
     * Null and already recycled bitmaps are skipped, so repeat calls do nothing.
     */
    private static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
