/*
 * Shows a game item's player count and up to five avatars in the first child view, then slides
 * that child into place. setGameData stores the item, and its first call fills the display
 * straight away. Each toggleMode call refills child 0, either with randomly picked robot avatars
 * and a slightly inflated online count, or with the friends who played. Friends mode is chosen
 * once animateSwap has run cycleLimit times since the last reset. animateSwap moves child 0 up
 * into place and then makes it the top child, so the child that was showing becomes index 0 and
 * receives the next fill.
 */
package com.lanmera.home.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lanmera.app.GlideHelper;
import com.lanmera.app.RobotAvatarManager;
import com.lanmera.app.XgameApplication;
import com.lanmera.common.util.DensityUtils;
import com.lanmera.common.util.ThreadUtils;
import com.lanmera.home.model.MainDataModel;
import com.lanmera.migo.R;
import com.lanmera.util.image.GlideOptions;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class HomeStateLinearLayout extends FrameLayout {
    /**
     * Mode values that toggleMode switches between; MODE_GAME is the starting mode.
     */
    private static final int MODE_GAME = 1;
    private static final int MODE_FRIENDS = 2;

    private int displayMode = MODE_GAME;
    /**
     * Number of swaps since the last reset: animateSwap adds one, and toggleMode resets it
     * whenever the mode changes.
     */
    private int cycleCount;
    private int cycleLimit = 3;
    /**
     * Distance, in pixels, that each swap moves both children; 20 dp converted with the
     * application's display density.
     */
    private int slideOffset = DensityUtils.dp2px(XgameApplication.getInstance(), 20.0F);
    private Random random = new Random();

    private MainDataModel.GameItem mGameItem;
    /**
     * Set after the first fill so that later setGameData calls only replace the item; the display
     * then changes on the next toggleMode.
     */
    private boolean mInitialized;

    public HomeStateLinearLayout(Context context) {
        this(context, null);
    }

    public HomeStateLinearLayout(Context context,
                                 AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeStateLinearLayout(Context context,
                                 AttributeSet attrs,
                                 int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Decides the mode from the current mode and cycleCount, then refills child 0. With cycleLimit
     * 3: after three swaps in game mode, cycleCount is 3, so the next call switches to friends and
     * resets the count. The call after that always returns to game mode.
     */
    public void toggleMode() {
        if (displayMode == MODE_FRIENDS) {
            displayMode = MODE_GAME;
            cycleCount = 0;

        } else if (cycleCount < cycleLimit) {
            displayMode = MODE_GAME;

        } else {
            displayMode = MODE_FRIENDS;
            cycleCount = 0;
        }

        if (displayMode == MODE_FRIENDS) {
            showFriendsPlayed();

        } else if (displayMode == MODE_GAME) {
            showRandomAvatars();
        }
    }

    public void setGameData(MainDataModel.GameItem gameItem) {
        mGameItem = gameItem;
        if (!mInitialized) {
            initialize();
        }
    }

    private void initialize() {
        showRandomAvatars();
        mInitialized = true;
    }

    /**
     * Does nothing until an item is set or if no avatar URLs come back. The text and the views are
     * prepared on the calling thread, and only the view updates are posted to the UI thread.
     */
    private void showRandomAvatars() {
        if (mGameItem == null) {
            return;
        }

        String[] urls = RobotAvatarManager.getInstance().getAvatarUrls(5);
        if (urls != null && urls.length != 0) {
            final List<String> list = Arrays.asList(urls);
            // Child 0 must exist and contain the description and avatar ids, or the lookups here
            // fail.
            final View itemView = getChildAt(0);
            final String desc = randomizeCount(mGameItem.onlineCount)
                    + " "
                    + getContext().getString(R.string.play);
            final TextView descView = (TextView) itemView.findViewById(R.id.txt_home_item_game_desc);
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    descView.setText(desc);
                    loadAvatars(list, itemView);
                }
            });
        }
    }

    /**
     * Loads the URLs into avatar slots 1, 2, 3… in list order and stops at the first slot that
     * can't be found, then clears the remaining slots up to 5. For example, two friend avatars
     * fill slots 1–2 and blank slots 3–5, so images from an earlier fill don't remain.
     */
    private void loadAvatars(List<String> list, View itemView) {
        int index = 1;

        for (String url : list) {
            ImageView avatarView = findAvatarView(itemView, index);
            if (avatarView != null) {
                GlideHelper.getXgameManager(getContext())
                        .load(url)
                        .placeholder(R.drawable.default_avatar)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .apply(GlideOptions.defaultRequestOptions())
                        .into(avatarView);
                ++index;

            } else {
                break;
            }
        }

        // Starts from the first slot left unfilled by the loop above.
        for (; index <= 5; index++) {
            ImageView avatarView = findAvatarView(itemView, index);
            if (avatarView != null) {
                avatarView.setImageBitmap(null);
            } else {
                break;
            }
        }
    }

    /**
     * Maps slot numbers 1–5 to their image views; any other number gives null, which ends both
     * loops in loadAvatars.
     */
    private ImageView findAvatarView(View view, int number) {
        if (number == 1) {
            return view.findViewById(R.id.img_home_item_game_avatar_1);

        } else if (number == 2) {
            return view.findViewById(R.id.img_home_item_game_avatar_2);

        } else if (number == 3) {
            return view.findViewById(R.id.img_home_item_game_avatar_3);

        } else if (number == 4) {
            return view.findViewById(R.id.img_home_item_game_avatar_4);

        } else if (number == 5) {
            return view.findViewById(R.id.img_home_item_game_avatar_5);
        }

        return null;
    }

    private void showFriendsPlayed() {
        if (mGameItem == null) {
            return;
        }

        // With no friends to show, falls back to the random-avatar display, so friends mode never
        // leaves child 0 stale.
        if (mGameItem.playedFriendsNO == 0) {
            showRandomAvatars();

        } else {
            final View itemView = getChildAt(0);
            final String desc = mGameItem.playedFriendsNO
                    + " "
                    + getContext().getString(R.string.friend_play);
            final TextView descView = (TextView) itemView.findViewById(R.id.txt_home_item_game_desc);

            List<String> list = Arrays.asList(mGameItem.playedFriendsAvatars);
            final List<String> list2;
            // Shows at most three friend avatars, so slots 4 and 5 are always cleared in this
            // mode.
            if (list.size() > 3) {
                list2 = list.subList(0, 3);

            } else {
                list2 = list;
            }

            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    descView.setText(desc);
                    loadAvatars(list2, itemView);
                }
            });
        }
    }

    /**
     * Swaps the two top-level children with a one-second upward slide; at least two children are
     * required.
     */
    public void animateSwap() {
        ++cycleCount;

        final View a = getChildAt(1);
        final View b = getChildAt(0);
        // Starts the incoming child one offset below its rest position so that it ends at 0 after
        // moving up by slideOffset.
        b.setTranslationY(slideOffset);

        ObjectAnimator animA = ObjectAnimator.ofFloat(a,
                "TranslationY",
                a.getTranslationY() - slideOffset);

        ObjectAnimator animB = ObjectAnimator.ofFloat(b,
                "TranslationY",
                b.getTranslationY() - slideOffset);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(animA, animB);
        set.setDuration(1000L);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // Puts both children back at their rest positions before reordering, so the next
                // swap starts from known offsets.
                a.setTranslationY(0f);
                b.setTranslationY(0f);
                // Moving b to the last index draws it on top and makes a index 0, the child that
                // the next fill writes into.
                b.bringToFront();
                // Parks the hidden child one offset down, ready to slide in on the next swap.
                a.setTranslationY(slideOffset);
            }
        });
        set.start();
    }

    // adds a random amount of up to 5% to the count
    private int randomizeCount(int number) {
        // The bound is 5% of the count, truncated. A count of 1000 gives a bound of 50 and a
        // result from 1000 to 1049, because nextInt excludes the bound. Counts below 20 give a
        // bound of 0 and come back unchanged.
        int randomValue = Float.valueOf(number * 0.05f).intValue();
        if (randomValue <= 0) {
            return number;
        }
        return number + random.nextInt(randomValue);
    }
}
