/*
 * Shows a user profile, either the signed-in user's own or another user's, depending on the userId
 * intent extra. onCreate reads the extras, binds the views and reports a page view. Each onResume
 * asks the presenter for the profile and the played games, and the presenter answers through
 * showUser, showFriend and showPlayedGames. The loaded Friend is kept in a field; it drives the
 * chat button, the relation button and the add-friend analytics, and it is updated in place when a
 * friend request is accepted or sent. Click handlers open other routes, the report dialog or
 * friend requests, and record reach events.
 */
package com.lanmera.personal.profile.view;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.common.collect.Maps;
import com.lanmera.account.AccountManager;
import com.lanmera.account.model.User;
import com.lanmera.app.GlideHelper;
import com.lanmera.base.mvp.base.BaseActivity;
import com.lanmera.common.location.LocationHelper;
import com.lanmera.common.util.Logger;
import com.lanmera.common.util.StatusBarUtil;
import com.lanmera.friends.model.Friend;
import com.lanmera.router.core.Router;
import com.lanmera.message.chat.view.ChatActivity;
import com.lanmera.migo.R;
import com.lanmera.personal.profile.ProfileContract;
import com.lanmera.personal.profile.adapter.GameAdapter;
import com.lanmera.personal.profile.model.PlayedGame;
import com.lanmera.personal.profile.presenter.ProfilePresenterImpl;
import com.lanmera.statistic.StatisticReporter;
import com.lanmera.statistic.event.PageViewReport;
import com.lanmera.statistic.event.ReachReport;
import com.lanmera.util.dialog.RemoveOrReportDialog;
import com.lanmera.util.image.GlideOptions;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ProfileActivity extends BaseActivity implements View.OnClickListener,
        ProfileContract.ProfileView {
    /**
     * The presenter is created with the activity; registerPresenters binds it to this view through
     * the base activity's binder.
     */
    ProfileContract.ProfilePresenter presenter = new ProfilePresenterImpl();
    private View backImageView;
    private View editImageView;
    private View relationLayout;
    private View chatLayout;
    private View sexLayout;
    private ImageView avatarImageView;
    private ImageView sexImageView;
    private TextView nickNameTextView;
    private TextView ageTextView;
    private TextView starTextView;
    private TextView locationTextView;
    private TextView userIdTextView;
    private TextView relationStatusTextView;
    private TextView chatTextView;
    private RecyclerView gamesRecyclerView;
    private String userId;
    /**
     * Read once from the isFriend extra and used only for the starting visibility of the relation
     * button.
     */
    private boolean isFriend;
    /**
     * True when no userId was passed or when it matches the signed-in account id. It selects
     * own-profile or other-profile behaviour throughout the activity.
     */
    private boolean isSelf;
    private GameAdapter gameAdapter;
    /**
     * Null until showFriend runs; while it is null, chat and relation clicks do nothing.
     */
    private Friend friend;
    private ImageView moreImageView;

    @Override
    protected void registerPresenters(PresenterBinder binder) {
        binder.bind(presenter, this);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        userId = getIntent().getStringExtra("userId");
        // The route's query values arrive as strings; only "1" counts as a friend.
        isFriend = "1".equals(getIntent().getStringExtra("isFriend"));
        // Example: with no extra, userId is null and isSelf is true. A userId equal to the account
        // id as a decimal string also gives true.
        isSelf = TextUtils.isEmpty(userId) || userId.equals(String.valueOf(AccountManager.getInstance().getUserId()));
        // The adapter must exist before setupNavigation, which attaches it to the RecyclerView; it
        // starts with no data.
        gameAdapter = new GameAdapter(null);
        setupNavigation();
        initStatusBar();
        if (isSelf) {
            //个人页面曝光
            PageViewReport report = new PageViewReport();
            report.setUrl("个人页");
            report.setState("READY");
            StatisticReporter.reportPageView(report);
        } else {
            //对方资料页曝光
            PageViewReport report = new PageViewReport();
            report.setUrl("对方资料页");
            report.setState("READY");
            // The other-profile page view carries the viewed user's id under the other_id key.
            Map<String, String> params = new ArrayMap<String, String>(8);
            params.put("other_id", userId);
            report.setExtras(params);
            StatisticReporter.reportPageView(report);
        }

    }

    {
        // This instance initializer sets the inherited tintStatusBar flag to false during
        // construction, before onCreate runs.
        tintStatusBar = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate refreshes the data each time the activity comes
        // back to the foreground.
        if (isSelf) {
            presenter.loadSelfProfile();
        } else {
            presenter.loadFriendProfile(userId);
        }
        // For the own profile userId may be empty, so the games are requested with the signed-in
        // account id instead.
        String targetId = isSelf ? String.valueOf(AccountManager.getInstance().getUserId()) : userId;
        presenter.loadPlayedGames(targetId);
    }

    /**
     * Looks up every view, wires the grid and the click listeners, and sets own-versus-other
     * visibility. onCreate calls it after the adapter exists.
     */
    @Override
    public void setupNavigation() {
        userIdTextView = (TextView) findViewById(R.id.tv_userId);
        backImageView = findViewById(R.id.back_image_view);
        editImageView = findViewById(R.id.edit_image_view);
        relationLayout = findViewById(R.id.relation_layout);
        avatarImageView = (ImageView) findViewById(R.id.avatar_image_view);
        sexImageView = (ImageView) findViewById(R.id.sex_image_view);
        nickNameTextView = (TextView) findViewById(R.id.nick_name_text_view);
        ageTextView = (TextView) findViewById(R.id.age_text_view);
        starTextView = (TextView) findViewById(R.id.star_text_view);
        locationTextView = (TextView) findViewById(R.id.location_text_view);
        relationStatusTextView = (TextView) findViewById(R.id.relation_status_text_view);
        chatTextView = (TextView) findViewById(R.id.chat_text_view);
        chatLayout = findViewById(R.id.chat_layout);
        gamesRecyclerView = (RecyclerView) findViewById(R.id.games_recycler_view);
        sexLayout = findViewById(R.id.sex_layout);
        moreImageView = (ImageView) findViewById(R.id.img_menu_more);
        // Four columns, so the eight games shown at most fill two rows.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        gamesRecyclerView.setLayoutManager(layoutManager);
        gamesRecyclerView.setAdapter(gameAdapter);
        backImageView.setOnClickListener(this);
        editImageView.setOnClickListener(this);
        chatLayout.setOnClickListener(this);
        moreImageView.setOnClickListener(this);
        // setOnClickListener makes a view clickable, so this call must come after it. Chat stays
        // disabled until showFriend loads a friend.
        chatLayout.setClickable(false);
        relationStatusTextView.setOnClickListener(this);
        editImageView.setVisibility(isSelf ? View.VISIBLE : View.GONE);
        moreImageView.setVisibility(isSelf ? View.GONE : View.VISIBLE);
        relationLayout.setVisibility(isSelf ? View.GONE : View.VISIBLE);
        // Starting visibility comes from the isFriend extra; updateRelationButton may change it
        // once the friend loads.
        relationStatusTextView.setVisibility(isFriend ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image_view:
                goBack();
                break;
            case R.id.img_menu_more:
                // The more button first records a reach event, then opens the remove-or-report
                // dialog.
                showLoadError();
                showReportDialog();
                break;
            case R.id.edit_image_view:
                openEditProfile();
                break;
            case R.id.relation_status_text_view:
                onRelationClick();
                break;
            case R.id.chat_layout:
                openChat();
                break;
            default:
                break;
        }
    }


    /**
     * Builds and sends a reach report for the more button, tagged with the viewed user's id.
     * Nothing is shown on screen.
     */
    private void showLoadError() {

        Map<String, String> params = Maps.newHashMap();
        params.put("other_id", userId);
        ReachReport report = new ReachReport.Builder().withPageName("更多")
                .withExtra1("对方资料页").withElementType("btn")
                .withTitle("跳转链接").withExtra2("对方资料页")
                .withExtras(params)
                .build();
        StatisticReporter.reportReach(report);
    }

    /**
     * Builds the remove-or-report dialog for the viewed user and wires its removal and report
     * listeners before showing it.
     */
    private void showReportDialog() {
        RemoveOrReportDialog dialog = new RemoveOrReportDialog(userId, this, "对方资料页");
        dialog.setListener(new RemoveOrReportDialog.RemoveListener() {
            @Override
            public void onRemoved() {
                // After a removal the profile is requested again, so the displayed details are
                // fetched fresh.
                if (isSelf) {
                    presenter.loadSelfProfile();
                } else {
                    presenter.loadFriendProfile(userId);
                }
            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onRemoveFailed() {

            }
        });
        // A report click is only logged here.
        dialog.setReportListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.debug("ProfileActivity", "on click report friend");
            }
        });
        dialog.show();
    }

    private void openChat() {
        if (friend != null) {
            // The account id string is parsed with Long.valueOf, which throws
            // NumberFormatException for a non-numeric id.
            Router.open(ChatActivity.buildChatUrl(Long.valueOf(friend.getAccountId())));
            trackChatClick();
        }
    }

    private void onRelationClick() {
        if (friend != null) {
            // Relation 2 sends an accept request and a stranger gets an add request. Any other
            // relation sends nothing, but the click is still tracked.
            if (friend.getRelative() == 2) {
                presenter.acceptFriend(friend.getAccountId());
            } else if (friend.isStranger()) {
                presenter.addFriend(friend.getAccountId());
            }
            trackAddFriendClick();
        }
    }

    private void initStatusBar() {
        Window win = getWindow();
        // The status bar is made translucent from API 19. From API 21 a manufacturer check also
        // switches it to dark mode.
        if (Build.VERSION.SDK_INT >= 19) {// 4.4 及以上
            setTransparentStatusBar(true);
            if (Build.VERSION.SDK_INT >= 21) {
                if (Build.MANUFACTURER.equals("Xiaomi")) {
                    setXiaomiStatusBar(true);
                }
            }
        }
    }


    private void setXiaomiStatusBar(boolean darkMode) {
        // Repeats the manufacturer check, so on other devices this call does nothing.
        if (Build.MANUFACTURER.equals("Xiaomi")) {
            StatusBarUtil.setStatusBarDarkMode(this, darkMode);
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTransparentStatusBar(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            // Sets or clears only the translucent-status bit and leaves the other window flags as
            // they were; setAttributes then applies the params back to the window.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);

    }

    private void goBack() {
        finish();
    }

    private void openEditProfile() {
        // Own-profile edits open through the router; when the user returns, onResume reloads the
        // profile.
        Router.open("xgame://migo.com/personal/detail");
        trackEditClick();
    }

    private void trackEditClick() {
        ReachReport report = new ReachReport.Builder().withPageName("个人页修改信息按钮")
                .withExtra1("个人页").withElementType("btn")
                .withTitle("跳转链接").withExtra2("右上角")
                .build();
        StatisticReporter.reportReach(report);
    }

    @Override
    public void showUser(User user) {
        if (user != null) {
            // The signed-in user's id is formatted directly, while showFriend parses the friend's
            // id string first.
            userIdTextView.setText(getString(R.string.profile_user_id, user.getUserId()));
            nickNameTextView.setText(TextUtils.isEmpty(user.getNickname()) ? getString(R.string.unkown) : user.getNickname());
            String profileAvatar = user.getHeadimgurl();
            // With no avatar URL, the image view keeps whatever it showed before.
            if (!TextUtils.isEmpty(profileAvatar)) {
                GlideHelper.with(this).load(profileAvatar)
                        .placeholder(R.drawable.default_avatar)
                        .error(R.drawable.default_avatar)
                        .into(avatarImageView);
            }

            int sexIcon = R.drawable.icon_sex_unknow;
            int sexBackground = R.drawable.bg_profile_sex_unknow;
            // Gender 1 and 2 pick the male and female icon and background; any other value keeps
            // the unknown ones.
            if (user.getGender() == 1) {
                sexIcon = R.drawable.icon_sex_male;
                sexBackground = R.drawable.bg_profile_sex_male;
            } else if (user.getGender() == 2) {
                sexIcon = R.drawable.icon_sex_female;
                sexBackground = R.drawable.bg_profile_sex_female;
            }
            GlideHelper.with(this).load(sexIcon).into(sexImageView);
            sexLayout.setBackgroundResource(sexBackground);
            int age = user.getAge();
            // Negative ages display as 0: for example, -1 shows 0 and 25 stays 25.
            age = age <= 0 ? 0 : age;
            ageTextView.setText(String.valueOf(age));
            // The city is shown only with location permission. Without permission, or when the
            // city is empty, the fallback string is used.
            if (LocationHelper.hasLocationPermission(this)) {
                locationTextView.setText(TextUtils.isEmpty(user.getCity()) ? getResources().getString(R.string.mars) : user.getCity());
            } else {
                locationTextView.setText(getResources().getString(R.string.mars));
            }
            starTextView.setText(TextUtils.isEmpty(user.getConstellation()) ? getString(R.string.unkown) : user.getConstellation());
        }
    }

    @Override
    public void showPlayedGames(List<PlayedGame> gameList) {

        if (gameList != null) {
            // Sorts the received list in place with PlayedGame.compareTo, highest wins first, then
            // keeps at most eight entries.
            Collections.sort(gameList);
            if (gameList.size() > 8) {
                // Example: twelve games sorted by wins show the top eight. subList is a view
                // backed by the sorted list.
                gameAdapter.setNewData(gameList.subList(0, 8));
            } else {
                gameAdapter.setNewData(gameList);
            }
        }
    }

    @Override
    public void showFriend(Friend friend) {
        if (friend != null) {
            // Stored before updateRelationButton runs, so its exposure report reads this friend's
            // relation.
            this.friend = friend;
            chatLayout.setClickable(true);
            // The account id string is parsed as a long for the id label.
            userIdTextView.setText(getString(R.string.profile_user_id, Long.valueOf(friend.getAccountId())));
            nickNameTextView.setText(TextUtils.isEmpty(friend.getNickname()) ? getString(R.string.unkown) : friend.getNickname());
            String friendAvatar = friend.getAvatar();
            if (!TextUtils.isEmpty(friendAvatar)) {
                GlideHelper.with(this).load(friendAvatar)
                        .apply(GlideOptions.defaultRequestOptions())
                        .placeholder(R.drawable.default_avatar)
                        .error(R.drawable.default_avatar)
                        .into(avatarImageView);
            }
            int sexIcon = R.drawable.icon_sex_unknow;
            if (friend.getGender() == 1) {
                sexIcon = R.drawable.icon_sex_male;
            } else if (friend.getGender() == 2) {
                sexIcon = R.drawable.icon_sex_female;
            }
            // Unlike showUser, only the icon changes here; the sex layout background is left as it
            // was.
            GlideHelper.with(this).load(sexIcon)
                    .into(sexImageView);
            int age = friend.getAge();
            age = age <= 0 ? 0 : age;
            ageTextView.setText(String.valueOf(age));
            // There is no location-permission check here: the friend's city is shown whenever it
            // is non-empty.
            locationTextView.setText(TextUtils.isEmpty(friend.getCity()) ? getResources().getString(R.string.mars) : friend.getCity());
            starTextView.setText(TextUtils.isEmpty(friend.getConstellation()) ? getString(R.string.unkown) :
                    friend.getConstellation());
            updateRelationButton(friend);
        }
    }

    private void updateRelationButton(Friend friend) {
        // Relation 3 hides the button, relation 1 shows it on a gray background, and a stranger
        // sees it on orange; both visible cases report an exposure. Other values leave the
        // visibility and background unchanged, but the text is always refreshed.
        if (friend.getRelative() == 3) {
            relationStatusTextView.setVisibility(View.GONE);
            //已经是好友,不显示
        } else if (friend.getRelative() == 1) {
            relationStatusTextView.setVisibility(View.VISIBLE);
            relationStatusTextView.setBackgroundResource(R.drawable.bg_gray_corner_25);
            trackAddFriendExpose();
        } else if (friend.isStranger()) {
            relationStatusTextView.setVisibility(View.VISIBLE);
            relationStatusTextView.setBackgroundResource(R.drawable.bg_orange_corner);
            trackAddFriendExpose();
        }
        relationStatusTextView.setText(friend.getRelationString(getApplicationContext()));

    }

    @Override
    public void onFriendAccepted() {
        if (this.friend != null) {
            // Caching relation 3 keeps the stored friend in line with the now hidden button.
            this.friend.setRelative(3);
        }
        // The button is hidden even when no friend is cached.
        relationStatusTextView.setVisibility(View.GONE);
    }

    @Override
    public void onFriendRequested() {
        relationStatusTextView.setVisibility(View.VISIBLE);
        if (this.friend != null) {
            // Relation 1 makes updateRelationButton show the gray button, set its text and report
            // an exposure with the remark adding.
            this.friend.setRelative(1);
            updateRelationButton(this.friend);
        }
    }


    private void trackChatClick() {
        // Reporting errors are caught and printed, so a failed report cannot undo or interrupt the
        // chat route already opened.
        try {
            Map<String, String> params = Maps.newHashMap();
            params.put("other_id", userId);
            ReachReport report = new ReachReport.Builder().withPageName("对方资料页聊天按钮")
                    .withExtra1("对方资料页").withElementType("btn")
                    .withTitle("跳转链接").withExtra2("对方资料页")
                    .withExtras(params)
                    .build();
            StatisticReporter.reportReach(report);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void trackAddFriendClick() {
        try {
            // The remark comes from the cached relation: 1 gives adding, 2 gives accept, and
            // anything else, or no friend, gives add.
            String remark = "add";
            if (friend != null) {
                if (friend.getRelative() == 1) {
                    //正在加好友
                    remark = "adding";
                } else if (friend.getRelative() == 2) {
                    remark = "accept";
                }
            }
            Map<String, String> params = Maps.newHashMap();
            params.put("other_id", userId);
            params.put("remark", remark);
            ReachReport report = new ReachReport.Builder().withPageName("对方资料页天加好友状态按钮")
                    .withExtra1("对方资料页").withElementType("btn")
                    .withTitle("跳转链接").withExtra2("对方资料页")
                    .withExtras(params)
                    .build();
            StatisticReporter.reportReach(report);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void trackAddFriendExpose() {
        try {
            // Uses the same remark rule as the click report, but sends it as an EXPOSE event
            // through reportExpose.
            String remark = "add";
            if (friend != null) {
                if (friend.getRelative() == 1) {
                    //正在加好友
                    remark = "adding";
                } else if (friend.getRelative() == 2) {
                    remark = "accept";
                }
            }
            Map<String, String> params = Maps.newHashMap();
            params.put("other_id", userId);
            params.put("remark", remark);
            ReachReport report = new ReachReport.Builder().withEventType("EXPOSE")
                    .withPageName("对方资料页天加好友状态按钮")
                    .withExtra1("对方资料页").withElementType("btn")
                    .withTitle("跳转链接").withExtra2("对方资料页")
                    .withExtras(params)
                    .build();
            StatisticReporter.reportExpose(report);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


}
