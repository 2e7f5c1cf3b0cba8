/*
 * Shows another user's profile card: avatar, nickname, age, sex badge, star and city.
 * loadFriendInfo fetches the user through FriendManager, and a weakly held callback fills every
 * field through the public setters. It skips the fill once the hosting Activity is finishing or
 * destroyed. The second avatar opens the profile route for opponentId when tapped and sends a
 * click report. Callers must call setOpponentId before the user can tap, because the id is read
 * only at click time.
 */
package com.lanmera.message.chat.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.common.collect.Maps;
import com.lanmera.app.GlideHelper;
import com.lanmera.friends.callback.FriendCallback;
import com.lanmera.friends.manager.FriendManager;
import com.lanmera.friends.model.Friend;
import com.lanmera.migo.R;
import com.lanmera.router.core.Router;
import com.lanmera.statistic.StatisticReporter;
import com.lanmera.statistic.event.ReachReport;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.Map;

public class PersonalInfoCardView extends FrameLayout {

    private Context context;
    private ImageView avatarImageView;
    private ImageView avatar1ImageView;
    private ImageView sexImageView;
    private TextView nickNameTextView;
    private TextView ageTextView;
    private TextView starTextView;
    private TextView locationTextView;
    private View sexLayout;

    /**
     * Read inside the avatar click listener, not when the listener is attached, so a later
     * setOpponentId changes where the next tap goes. Until it is set, it stays 0.
     */
    private long opponentId;

    public void setOpponentId(long opponentId) {
        this.opponentId = opponentId;
    }

    public PersonalInfoCardView(Context context) {
        this(context, null);
    }

    public PersonalInfoCardView(Context context,
            AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_personal_info_card, this);

        avatarImageView = findViewById(R.id.avatar_image_view);
        avatar1ImageView = findViewById(R.id.avatar_1_image_view);
        sexImageView = findViewById(R.id.sex_image_view);
        nickNameTextView = findViewById(R.id.nick_name_text_view);
        ageTextView = findViewById(R.id.age_text_view);
        starTextView = findViewById(R.id.star_text_view);
        locationTextView = findViewById(R.id.location_text_view);
        sexLayout = findViewById(R.id.sex_layout);
    }

    /**
     * Loads the same URL into both avatar views, with default_avatar shown while loading and on
     * error. An empty or null URL leaves both images untouched and attaches no click listener.
     */
    public void setAvatar(String url, final boolean isFriend) {
        if (!TextUtils.isEmpty(url)) {

            GlideHelper.with(this)
                    .load(url)
                    .placeholder(R.drawable.default_avatar)
                    .error(R.drawable.default_avatar)
                    .into(avatarImageView);

            GlideHelper.with(this)
                    .load(url)
                    .placeholder(R.drawable.default_avatar)
                    .error(R.drawable.default_avatar)
                    .into(avatar1ImageView);

            // The listener captures isFriend from this call, so each new setAvatar call with a
            // non-empty URL replaces it with the latest flag.
            avatar1ImageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String template = "xgame://migo.com/profile?userId=%s&isFriend=%d";

                    // Locale.US keeps the %d digits ASCII whatever the device locale is. For
                    // example, opponentId 42 with isFriend true yields the query
                    // userId=42&isFriend=1.
                    String url = String.format(Locale.US, template,
                            String.valueOf(opponentId), isFriend ? 1 : 0);
                    Router.open(url);
                    // Runs after Router.open, so the report goes out once navigation has been
                    // started.
                    trackProfileClick();
                }
            });
        }
    }

    /**
     * The result comes back asynchronously through FriendInfoCallback. Nothing is changed here
     * when the friend is not found.
     */
    public void loadFriendInfo(String userId) {
        FriendManager.getInstance()
                .loadFriend(String.valueOf(userId), new FriendInfoCallback(this));
    }

    /**
     * Holds the view weakly so a pending load does not keep a detached card alive. A collected
     * view simply drops the result.
     */
    static class FriendInfoCallback implements FriendCallback {

        WeakReference<PersonalInfoCardView> viewRef;

        FriendInfoCallback(PersonalInfoCardView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void onFriendLoaded(Friend friend) {

            PersonalInfoCardView view = viewRef.get();

            if (friend == null || view == null) {
                return;
            }

            Activity activity = view.getActivity();

            // Without this guard, the setters and the Glide loads would run against an Activity
            // that is closing.
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return;
            }

            view.setSex(friend.getGender());
            view.setAge(friend.getAge());
            // Also installs the avatar click listener with this friend's isFriend flag.
            view.setAvatar(friend.getAvatar(), friend.isFriend());
            view.setStar(friend.getConstellation());
            view.setNickName(friend.getNickname());
            // Falls back to the mars string resource when the city is empty or null.
            view.locationTextView
                    .setText(TextUtils.isEmpty(friend.getCity()) ? view.getResources()
                            .getString(R.string.mars)
                            : friend.getCity());
        }

        @Override
        public void onFriendNotFound() {
        }
    }

    public void setAge(int age) {
        // Clamps zero and negative ages to 0, so -5 displays as "0".
        age = age <= 0 ? 0 : age;

        String ageStr = String.valueOf(age);
        ageTextView.setText(ageStr);
    }

    /**
     * Gender 1 selects the male icon and background, and 2 selects the female ones. Any other
     * value keeps the unknown pair.
     */
    public void setSex(int sex) {
        int drawableId = R.drawable.icon_sex_unknow;
        int backgroundId = R.drawable.bg_profile_sex_unknow;

        if (sex == 1) {
            drawableId = R.drawable.icon_sex_male;
            backgroundId = R.drawable.bg_profile_sex_male;
        } else if (sex == 2) {
            drawableId = R.drawable.icon_sex_female;
            backgroundId = R.drawable.bg_profile_sex_female;
        }

        sexLayout.setBackgroundResource(backgroundId);
        // The drawable resource id is boxed as an Integer so Glide loads it as a resource rather
        // than as a URL.
        GlideHelper.with(this).load(Integer.valueOf(drawableId)).into(sexImageView);
    }

    public void setNickName(String nickName) {
        nickNameTextView
                .setText(TextUtils.isEmpty(nickName) ? getContext().getString(R.string.unkown)
                        : nickName);
    }

    public void setStar(String star) {
        starTextView.setText(TextUtils.isEmpty(star) ? getContext().getString(R.string.unkown)
                : star);
    }

    /**
     * Walks down the ContextWrapper chain through getBaseContext until it reaches an Activity. It
     * returns null as soon as it meets a context that is not a wrapper.
     */
    private Activity getActivity() {
        Context ctx = getContext();
        while (true) {
            if (ctx instanceof ContextWrapper) {
                if (ctx instanceof Activity) {
                    return (Activity) ctx;
                }
                ctx = ((ContextWrapper) ctx).getBaseContext();
            } else {
                return null;
            }
        }
    }

    /**
     * Any exception from building or sending the report is caught and printed, so a reporting
     * failure never propagates out of the click handler.
     */
    private void trackProfileClick() {
        try {

            Map<String, String> params = Maps.newHashMap();
            params.put("other_id", Long.toString(opponentId));

            String category = "好友信息页面对方个人信息卡片";
            String page = "好友信息页面";
            String action = "btn";
            String label = "跳转链接";
            String referBlock = "对话框";

            ReachReport.Builder builder = new ReachReport.Builder();
            builder.withPageName(category).withExtra1(page).withElementType(action).withTitle(label).withExtra2(referBlock).withExtras(params);
            ReachReport report = builder.build();
            StatisticReporter.report(report);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
