/*
 * Shows the signed-in user's profile on a toolbar screen, refilled from AccountManager each time
 * it resumes, and sends row taps to Router routes. onCreate binds the views and makes the activity
 * the click listener of the avatar and the three rows. onResume loads the avatar with Glide and
 * fills each row through an ItemViewHolder; onDestroy releases the binding made in onCreate.
 */
package com.lanmera.ui.activity.personal;

import android.os.Bundle;
import android.view.View;

import com.lanmera.account.AccountManager;
import com.lanmera.account.model.User;
import com.lanmera.app.GlideHelper;
import com.lanmera.migo.R;
import com.lanmera.router.core.Router;
import com.lanmera.ui.activity.ToolbarActivity;
import com.lanmera.ui.activity.personal.view.ItemViewHolder;

import butterknife.ButterKnife;
import butterknife.Unbinder;
import de.hdodenhof.circleimageview.CircleImageView;

/**
 * The signed-in user's profile: avatar, nickname, age and gender. The avatar row opens the avatar
 * editor, the other rows the profile form; the rows show the stored user again on every return.
 */
public class PersonalDetailActivity extends ToolbarActivity {

    /**
     * These views serve as click targets and as the roots ItemViewHolder fills in onResume.
     */
    View mItemNickName;
    View mItemAge;
    View mItemGender;
    CircleImageView mAvatarImageView;
    View mAvatarLayout;

    private Unbinder unbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_detail);
        // The Unbinder is kept so onDestroy can release this binding.
        unbinder = ButterKnife.bind(this);
        setTitleRes(R.string.personal_detail_title);
        mAvatarLayout.setOnClickListener(this);
        mItemNickName.setOnClickListener(this);
        mItemAge.setOnClickListener(this);
        // All four views share this activity as listener; onClick tells them apart by identity.
        mItemGender.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        // Filling in onResume rather than onCreate shows edits made in the screens onClick opens
        // once the user comes back.
        super.onResume();
        User user = AccountManager.getInstance().getUser();
        if (user == null) {
            // With no signed-in user the rows stay as the layout left them.
            return;
        }
        // The default avatar shows while the image loads.
        GlideHelper.getXgameManager(this).load(user.getHeadimgurl())
                .placeholder(R.drawable.default_avatar).into(mAvatarImageView);
        // Each resume wraps the rows in new ItemViewHolder instances to set their name and info
        // texts.
        new ItemViewHolder(mItemNickName).setName(R.string.personal_item_nickname).setInfo(user.getNickname());
        // The age shows as its number, so an age of 0 appears as "0".
        new ItemViewHolder(mItemAge).setName(R.string.personal_item_age).setInfo(String.valueOf(user.getAge()));
        // Gender 1 maps to male, 2 to female, and any other value, 0 included, to the unknown
        // text.
        int gender = user.getGender() == 1 ? R.string.male : user.getGender() == 2 ? R.string.female : R.string.unkown;
        new ItemViewHolder(mItemGender).setName(R.string.personal_item_gender).setInfo(getString(gender));
    }

    @Override
    public void onClick(View v) {
        // Only the avatar view is checked; the nickname, age and gender rows all open the same
        // profile route.
        if (v == mAvatarLayout) {
            Router.open("xgame://migo.com/personal/detail/editavatar");
        } else {
            Router.open("xgame://migo.com/editprofile");
        }
    }

    @Override
    protected void onDestroy() {
        // Unbinding here pairs with the bind in onCreate.
        unbinder.unbind();
        super.onDestroy();
    }
}
