/*
 * Provides the shared base for chat message rows. It toggles the send and receive halves by
 * message.isSelf, loads the sender's avatar through FriendManager, and shows a failure marker for
 * failed messages. Tapping the marker hands the message to ImManager. The constructor calls
 * initViews, which subclasses override to inflate their own layout before calling super.initViews.
 * Every view lookup here may return null, so all uses are null-checked. Images load through
 * loadImage or loadImageSized, which add rounded corners.
 */
package com.lanmera.message.chat.view.message;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanmera.app.GlideHelper;
import com.lanmera.friends.callback.FriendCallback;
import com.lanmera.friends.manager.FriendManager;
import com.lanmera.friends.model.Friend;
import com.lanmera.im.ImManager;
import com.lanmera.im.protocol.message.MessageStatusListener;
import com.lanmera.im.protocol.message.type.BaseImMessage;
import com.lanmera.migo.R;
import com.lanmera.util.image.RoundedCornersTransform;

import java.lang.ref.WeakReference;

public abstract class BaseMessageView extends RelativeLayout {

    protected ImageView receiveAvatarView;
    protected ImageView sendAvatarView;
    protected View sendLayout;
    protected View receiveLayout;
    protected View sendFailureView;

    /**
     * Holds the message currently bound. Asynchronous callbacks compare against it to detect that
     * the view has been rebound to another message.
     */
    protected BaseImMessage message;
    protected boolean isSelf;

    protected Context context;

    public BaseMessageView(Context context) {
        this(context, null);
    }

    public BaseMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        // Runs after context is set, so overriding initViews methods can already inflate with it.
        // Subclass field initializers run only after this constructor, so subclass view fields
        // assigned in initViews must not have initializers of their own.
        initViews();
    }

    /**
     * Shows exactly one of the two layouts and loads the avatar into the matching side. It then
     * sets the failure marker from message.isFailure.
     */
    public void bindMessage(BaseImMessage message) {
        isSelf = message.isSelf();
        this.message = message;

        if (message.isSelf()) {
            if (sendLayout != null) {
                sendLayout.setVisibility(View.VISIBLE);
            }

            if (receiveLayout != null) {
                receiveLayout.setVisibility(View.GONE);
            }
            loadAvatar(message.getSenderId(), sendAvatarView);
        } else {
            if (sendLayout != null) {
                sendLayout.setVisibility(View.GONE);
            }

            if (receiveLayout != null) {
                receiveLayout.setVisibility(View.VISIBLE);
            }
            loadAvatar(message.getSenderId(), receiveAvatarView);
        }

        if (sendFailureView != null) {
            sendFailureView.setVisibility(message.isFailure() ? VISIBLE : GONE);
        }
    }

    /**
     * Skips the load when the sender id is empty or the layout has no avatar view for this side.
     */
    private void loadAvatar(String userId, ImageView avatarView) {
        if (!TextUtils.isEmpty(userId)
                && avatarView != null) {
            FriendManager.getInstance()
                    .loadFriend(userId, new AvatarLoadCallback(this, avatarView));
        }

    }

    /**
     * Both the owning view and the target ImageView are held weakly. If either has been collected
     * when the friend arrives, the result is ignored.
     */
    static class AvatarLoadCallback implements FriendCallback {

        WeakReference<BaseMessageView> activityRef;
        WeakReference<ImageView> viewRef;

        AvatarLoadCallback(
                BaseMessageView activity,
                ImageView view) {
            this.activityRef = new WeakReference<>(activity);
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public void onFriendLoaded(Friend friend) {
            if (friend  == null) {
                return;
            }

            BaseMessageView activity =  activityRef.get();
            ImageView imageView = viewRef.get();

            if (activity == null || imageView == null) {
                return;
            }

            String avatarUrl = friend.getAvatar();

            // An empty avatar URL leaves the ImageView showing whatever it held before.
            if (!TextUtils.isEmpty(avatarUrl)) {
                activity.loadImage(avatarUrl, imageView, R.drawable.default_avatar);
            }
        }

        @Override
        public void onFriendNotFound() {
        }
    }

    protected void initViews() {
        receiveAvatarView = findViewById(R.id.receive_avatar_image_view);
        sendAvatarView = findViewById(R.id.send_avatar_image_view);

        sendLayout = findViewById(R.id.send_layout);
        receiveLayout = findViewById(R.id.receive_layout);
        sendFailureView = findViewById(R.id.send_failure_view);
        if (sendFailureView != null) {
            sendFailureView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hands the message to ImManager only when the receiver is not blocked. A
                    // blocked receiver makes the tap do nothing.
                    if (!com.lanmera.friends.FriendManager.getInstance().isBlocked(message.getReceiverId())) {
                        ImManager.getInstance()
                                .summarize(message, new MessageStatusListener() {
                                    @Override
                                    public void onStatusChanged(BaseImMessage message) {
                                        // Only a status change hides the marker. onSendFailed
                                        // leaves the marker visible.
                                        sendFailureView.setVisibility(GONE);
                                    }

                                    @Override
                                    public void onSendFailed(BaseImMessage message,
                                            int stateCode,
                                            String reason) {
                                    }
                                });
                    }
                }
            });
        }
    }

    protected void loadImage(String url,
            ImageView view,
            int placeHolderId) {
        // Skips the load when the context is an Activity that is finishing or destroyed. Contexts
        // that are not an Activity always proceed.
        if (context != null && context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity != null
                    && (activity.isDestroyed() || activity.isFinishing())) {
                return;
            }
        }

        GlideHelper.getXgameManager(context)
                .load(url)
                .placeholder(placeHolderId)
                .error(placeHolderId)
                .transform(new RoundedCornersTransform(10)).into(view);
    }

    protected void loadImageSized(String url,
            ImageView view,
            int width, int height) {

        // Only the height is written into the layout params. The width comes from the Glide
        // override of width by height.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = height;
        view.setLayoutParams(params);

        GlideHelper.getXgameManager(context)
                .load(url)
                .transform(new RoundedCornersTransform(10))
                .override(width, height).into(view);
    }
}
