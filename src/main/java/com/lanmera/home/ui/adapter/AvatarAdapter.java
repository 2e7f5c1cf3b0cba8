/*
 * Supplies circular avatar images to a paged `RecyclerView` adapter base. Each item is drawn from
 * a URL list loaded through Glide with a default placeholder, or, when no URL list is set, from an
 * array of drawable resource ids. Setting URLs calls `reset`, and the count reported to the base
 * comes from whichever source is active. On each page change a counter is set to the item count,
 * and that many following `animateItem` calls scale their items up from zero, one after another.
 */
package com.lanmera.home.ui.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import com.lanmera.app.GlideHelper;
import com.lanmera.migo.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class AvatarAdapter extends PagedAdapter {
    private static final String TAG = AvatarAdapter.class.getSimpleName();

    protected Context context;
    /**
     * When this is null, the adapter is in resource-id mode; when it is non-null, it wins over
     * `drawableIds`.
     */
    protected List<String> avatarUrls;
    protected int[] drawableIds;

    /**
     * Read only in `createHolder`, so `setItemSize` must be called before holders are created;
     * otherwise the new views are 0 by 0.
     */
    protected int itemWidth;
    protected int itemHeight;

    /**
     * Counts how many `animateItem` calls may still animate in the current page; further calls
     * leave the item as it is.
     */
    private int pendingAnimations;
    private Interpolator interpolator = new AccelerateDecelerateInterpolator();
    /**
     * Delayed starts are posted to the main thread, where view animations must run.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public AvatarAdapter(Context context, int pageSize) {
        super(pageSize);
        this.context = context;
    }

    public AvatarAdapter(Context context, int[] resIds, int pageSize) {
        super(pageSize);
        this.context = context;
        drawableIds = resIds;
    }

    @Override
    protected void animateItem(RecyclerView.ViewHolder holder, int position) {
        animateItemIn((AvatarViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int position) {
        bindAvatar((AvatarViewHolder) holder, position);
    }

    public void bindAvatar(AvatarViewHolder holder, int n) {
        // In resource mode, `n` indexes `drawableIds` directly. An empty or null array leaves the
        // image as it was.
        if (avatarUrls == null) {
            if (drawableIds != null && drawableIds.length != 0)
                holder.image.setImageResource(drawableIds[n]);
        } else {
            // Glide shows `default_avatar` until the URL loads.
            GlideHelper.getXgameManager(context).load(avatarUrls.get(n))
                    .placeholder(R.drawable.default_avatar).into(holder.image);
        }
    }

    public AvatarViewHolder createHolder(ViewGroup parent, int n) {
        // Each holder's view is the `CircleImageView` itself, which the `AvatarViewHolder` cast
        // depends on.
        CircleImageView image = new CircleImageView(context);
        image.setLayoutParams(new ViewGroup.LayoutParams(itemWidth, itemHeight));
        return new AvatarViewHolder(image);
    }

    public void setAvatarUrls(List<String> list) {
        avatarUrls = list;
        reset();
    }

    public void setItemSize(int w, int h) {
        itemWidth = w;
        itemHeight = h;
    }

    @Override
    public int getSourceCount() {
        // URL count first, then resource count, else 0. For example, with no URLs and 6 ids the
        // result is 6.
        return avatarUrls == null ? (drawableIds == null ? 0 : drawableIds.length) :
                avatarUrls.size();
    }

    @Override
    protected void onPageChanged() {
        // Re-arms the staggered animation for as many items as the adapter reports right now.
        pendingAnimations = getItemCount();
    }

    // Scales the visible items in one after another with a staggered delay.
    protected void animateItemIn(final AvatarViewHolder holder, int position) {
        if (pendingAnimations > 0) {
            pendingAnimations--;
            // The image is hidden at once so that it stays invisible until its delayed animation
            // starts.
            holder.image.setScaleX(0);
            holder.image.setScaleY(0);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    holder.image.animate()
                            .setDuration(400)
                            .scaleX(1)
                            .scaleY(1)
                            .setInterpolator(interpolator)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationCancel(Animator animation) {
                                    super.onAnimationCancel(animation);
                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    // Forces full size at the end so the item ends at exactly
                                    // scale 1.
                                    holder.image.setScaleY(1.0f);
                                    holder.image.setScaleX(1.0f);
                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {
                                    super.onAnimationRepeat(animation);
                                }

                                @Override
                                public void onAnimationStart(Animator animation) {
                                    super.onAnimationStart(animation);
                                }

                                @Override
                                public void onAnimationPause(Animator animation) {
                                    super.onAnimationPause(animation);
                                }

                                @Override
                                public void onAnimationResume(Animator animation) {
                                    super.onAnimationResume(animation);
                                }
                            })
                            .start();
                }
            }, 200 + position * 150);
        }
    }

    public static class AvatarViewHolder extends RecyclerView.ViewHolder {

        CircleImageView image;

        public AvatarViewHolder(View itemView) {
            super(itemView);
            // The item view must be a `CircleImageView`, which `createHolder` guarantees.
            image = (CircleImageView) itemView;
        }
    }
}
