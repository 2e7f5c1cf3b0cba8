/*
 * Shows one user's avatar, name, distance and online dot from a UserProfileModel inflated into
 * this layout. setup fills the views and keeps the model for clicks, and it ignores invalid data
 * or a finished Activity. A click opens the profile route with the user's id and friend flag, then
 * reports the click with the user's id, gender and distance. onMeasure places the online dot on
 * the avatar circle at the lower-right 45° point. playEntryAnimation grows the avatar from 30% to
 * full size after a delay.
 */
package com.lanmera.home.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.common.collect.Maps;
import com.lanmera.app.GlideHelper;
import com.lanmera.common.util.ActivityUtils;
import com.lanmera.common.util.DensityUtils;
import com.lanmera.home.model.UserProfileModel;
import com.lanmera.router.core.Router;
import com.lanmera.migo.R;
import com.lanmera.statistic.StatisticReporter;
import com.lanmera.statistic.event.ReachReport;
import com.lanmera.util.BirthdayUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Map;

public class UserProfileView extends RelativeLayout {

    /**
     * Used for image loading, for the Activity-alive check and for inflation.
     */
    private Context context;
    private CircleImageView avatarView;
    private TextView nameView;
    private TextView distanceView;
    private View onlineIndicator;

    private Interpolator interpolator = new DecelerateInterpolator();

    /**
     * Stays null until setup first accepts data; clicks are ignored until then.
     */
    private UserProfileModel profile;

    public UserProfileView(Context context) {
        this(context, null);
    }

    public UserProfileView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserProfileView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;
        initViews();
    }

    private void initViews() {
        // Inflating with this as the root attaches the layout here, so the lookups search this
        // view's children.
        View view = LayoutInflater.from(context).inflate(R.layout.view_user_profile, this);
        avatarView = (CircleImageView) view.findViewById(R.id.civ_avatar);
        nameView = (TextView) view.findViewById(R.id.tv_name);
        distanceView = (TextView) view.findViewById(R.id.tv_distance);
        onlineIndicator = view.findViewById(R.id.v_online_state);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onProfileClicked();
            }
        });
    }

    private void onProfileClicked() {
        if (profile != null) {
            String uri = "xgame://migo.com/profile" + "?"
                    + "userId" + "=" + profile.id + "&"
                    + "isFriend" + "=" + (profile.isFriend ? "1" : "0");

            Router.open(uri);

            Map<String, String> params = Maps.newHashMap();
            params.put("other_id", profile.id + "");
            params.put("gender", profile.gender + "");
            params.put("distance", profile.distance);

            // Reports under a fixed page label, with the user fields as extras and the opened
            // route as the title.
            trackClick("快速约战页好友按钮", params, uri);
        }
    }

    /**
     * Returns early, keeping any previous model and views, when the profile is null, has no avatar
     * URL, or belongs to an Activity that is no longer alive. Otherwise it stores the model, loads
     * the avatar and updates the text and the online dot.
     */
    public void setup(UserProfileModel profile) {
        boolean validData = profile != null && !BirthdayUtils.isNullString(profile.avatarUrl);
        if (validData) {
            if (context instanceof Activity) {
                if (!ActivityUtils.isActivityAlive((Activity) context)) {
                    validData = false;
                }
            }
        }

        if (!validData) {
            return;
        }

        this.profile = profile;
        GlideHelper.getXgameManager(context).load(profile.avatarUrl)
                .placeholder(R.drawable.default_avatar)
                .into(avatarView);

        nameView.setText(profile.name);

        // An empty distance hides its view instead of showing blank text.
        if (BirthdayUtils.isNullString(profile.distance)) {
            distanceView.setVisibility(GONE);

        } else {
            distanceView.setVisibility(VISIBLE);
            distanceView.setText(profile.distance);
        }

        // Only an online value of 1 shows the dot; any other value hides it.
        if (profile.online == 1) {
            onlineIndicator.setVisibility(VISIBLE);

        } else {
            onlineIndicator.setVisibility(GONE);
        }

        // A new layout pass reruns onMeasure, which repositions the online dot.
        requestLayout();
    }

    /**
     * Replaces only the avatar image. It does not check the Activity or change the stored model.
     */
    public void setAvatar(String url) {
        GlideHelper.getXgameManager(context).load(url)
                .placeholder(R.drawable.default_avatar)
                .into(avatarView);
    }

    public UserProfileModel getUserProfile() {
        return profile;
    }

    /**
     * The posted task runs after the delay and animates the avatar over 800 ms with a decelerating
     * curve. The end handler pins the scale at 1; the other listener overrides only call super.
     */
    public void playEntryAnimation(int delayInMills) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                avatarView.setScaleX(0.3f);
                avatarView.setScaleY(0.3f);
                avatarView.animate()
                        .setDuration(800)
                        .scaleX(1.0f)
                        .scaleY(1.0f)
                        .setInterpolator(interpolator)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationCancel(Animator animation) {
                                super.onAnimationCancel(animation);
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);

                                avatarView.setScaleY(1.0f);
                                avatarView.setScaleX(1.0f);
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
        }, delayInMills);
    }


    /**
     * Sends a reach report with a fixed label in both extra fields, the given page name and
     * params, and the route as the title.
     */
    private void trackClick(String name, Map<String, String> params, String refer) {
        StatisticReporter.report(
                new ReachReport.Builder()
                        .withPageName(name)
                        .withExtra1("快速约战页")
                        .withExtra2("快速约战页")
                        .withExtras(params)
                        .withTitle(refer)
                        .build()
        );
    }


    /**
     * Puts the dot on a circle as wide as this view, centered at (width/2, width/2), along the 45°
     * diagonal. For a width of 100 px: radius 50, 50·sin45° = 35, distance 85. With the 12 dp dot
     * at 36 px, the margin is 85 − 18 = 67 on both sides. The margins are set after the children
     * are measured, so they take effect in a later layout pass.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();
        int centralRadius = width / 2; // radius
        double value = Math.sin(Math.PI / 4); // 45 degree
        int distance = Double.valueOf(centralRadius * value).intValue() + centralRadius;


        int indicatorWidth = DensityUtils.dp2px(getContext(), 12f);
        int margin = distance - indicatorWidth / 2;

        // The cast assumes the dot's parent is a RelativeLayout.
        LayoutParams params = (LayoutParams) onlineIndicator.getLayoutParams();
        params.leftMargin = margin;
        params.topMargin = margin;

        onlineIndicator.setLayoutParams(params);
    }
}
