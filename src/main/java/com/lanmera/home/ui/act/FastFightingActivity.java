/*
 * Shows eight user profile slots for quick matching and lets the user filter them by gender,
 * refresh them, or jump into a random quick-play game. Users come from the fast-match service,
 * which is queried with the gender filter, the last known location and the request id returned by
 * the previous response. Robot profiles fill all or part of the slots when the reply is empty,
 * fails or is short. The `loading` flag lets only one request run at a time, and `matchRequest`
 * holds it so `onPause` can cancel it. Between `onResume` and `onPause`, a single-thread scheduler
 * plays entry animations on random slots.
 */
package com.lanmera.home.ui.act;

import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.lanmera.app.RobotAvatarManager;
import com.lanmera.base.GameItemCache;
import com.lanmera.base.ServiceLocator;
import com.lanmera.common.api.ApiCall;
import com.lanmera.common.api.ApiCallback2;
import com.lanmera.common.location.LocationHelper;
import com.lanmera.common.resource.ResourceCompat;
import com.lanmera.common.util.DensityUtils;
import com.lanmera.common.util.Logger;
import com.lanmera.common.util.NamedThreadFactory;
import com.lanmera.home.api.FastMatchApi;
import com.lanmera.home.model.FastMatchUserModel;
import com.lanmera.home.model.UserSimpleProfile;
import com.lanmera.home.ui.view.UserProfileView;
import com.lanmera.router.core.Router;
import com.lanmera.migo.R;
import com.lanmera.statistic.StatisticReporter;
import com.lanmera.statistic.event.ReachReport;
import com.lanmera.ui.activity.BaseActivity;

import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class FastFightingActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = FastFightingActivity.class.getSimpleName();

    private TextView allGenderText;
    private TextView femaleText;
    private TextView maleText;

    private SwipeRefreshLayout swipeRefresh;

    /**
     * Slots `uv_1` to `uv_8` in layout order; `showProfiles` fills index i from array element i,
     * and `highlightRandomProfiles` picks indices 0 to 7.
     */
    private List<UserProfileView> profileViews;
    private ImageView toolsIcon;
    private PopupWindow genderPopup;

    private Future refreshTask;
    private ScheduledExecutorService scheduler;

    private Random random;
    private List<GameItemCache.CachedGame> games;
    /**
     * Starts empty and is replaced by each successful response's `requestId`, which the next
     * request sends back.
     */
    private String requestId = "";
    private int gender = 0; // 0: All 1: Male 2: Female
    private FastMatchApi matchApi;
    /**
     * -1 means no location is known yet; `loadMatchUsers` looks it up again on every load until a
     * location is found, and sends -1 for both coordinates meanwhile.
     */
    private double longitude = -1;
    private double latitude = -1;
    private ApiCall matchRequest;
    /**
     * Set when a request starts and cleared by either callback or by `onPause`; while it is set,
     * pull-to-refresh and gender changes start no new request.
     */
    private boolean loading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fast_fighting);
        initViews();
        random = new Random();
        // The first load runs here; later loads come from pull-to-refresh and gender clicks.
        loadMatchUsers();
    }

    private void initViews() {
        profileViews = Lists.newArrayList();
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.fast_fighting);
        toolsIcon = (ImageView) findViewById(R.id.iv_tools);
        toolsIcon.setImageResource(R.drawable.icon_gender);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.rl_refresh);
        profileViews.add((UserProfileView) findViewById(R.id.uv_1));
        profileViews.add((UserProfileView) findViewById(R.id.uv_2));
        profileViews.add((UserProfileView) findViewById(R.id.uv_3));
        profileViews.add((UserProfileView) findViewById(R.id.uv_4));
        profileViews.add((UserProfileView) findViewById(R.id.uv_5));
        profileViews.add((UserProfileView) findViewById(R.id.uv_6));
        profileViews.add((UserProfileView) findViewById(R.id.uv_7));
        profileViews.add((UserProfileView) findViewById(R.id.uv_8));
        initGenderPopup();
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadMatchUsers();
            }
        });
        // Places the refresh spinner's start at 48dp and its resting position at 78dp from the
        // top.
        swipeRefresh.setProgressViewOffset(false, DensityUtils.dp2px(this, 48), DensityUtils.dp2px(this, 78));
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_pk).setOnClickListener(this);
        findViewById(R.id.iv_tools).setOnClickListener(this);
    }

    private void initGenderPopup() {
        View popupView = LayoutInflater.from(this).inflate(R.layout.view_gender_pop, null);
        // The popup is a fixed 100dp by 167dp.
        genderPopup = new PopupWindow(popupView, DensityUtils.dp2px(this, 100), DensityUtils.dp2px(this, 167));
        // A transparent background combined with focus and outside touch lets taps outside the
        // popup, or the back key, dismiss it.
        genderPopup.setBackgroundDrawable(new ColorDrawable(0));
        genderPopup.setFocusable(true);
        genderPopup.setOutsideTouchable(true);
        genderPopup.setTouchable(true);
        allGenderText = (TextView) popupView.findViewById(R.id.tv_gender_all);
        femaleText = (TextView) popupView.findViewById(R.id.tv_gender_female);
        maleText = (TextView) popupView.findViewById(R.id.tv_gender_male);
        allGenderText.setOnClickListener(this);
        femaleText.setOnClickListener(this);
        maleText.setOnClickListener(this);
    }

    @Override
    public boolean isTrackingEnabled() {
        return false;
    }

    @Override
    public void onClick(View v) {
        // Handles both the toolbar icons and the three popup texts, which `initGenderPopup` also
        // routes here. Each gender choice highlights its own text, grays the other two, closes the
        // popup and reloads. The codes are 0 for all, 1 for male and 2 for female.
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.iv_pk:
                openRandomGame();
                break;
            case R.id.iv_tools:
                toggleGenderPopup();
                break;
            case R.id.tv_gender_all:
                gender = 0;
                allGenderText.setTextColor(ResourceCompat.getColor(R.color.color_ff0066));
                femaleText.setTextColor(ResourceCompat.getColor(R.color.text_color_gray));
                maleText.setTextColor(ResourceCompat.getColor(R.color.text_color_gray));
                genderPopup.dismiss();
                loadMatchUsers();
                // The tracked value is the new gender code as a string.
                trackEvent("快速约战页筛选弹窗性别按钮", "快速约战页", "gender", "0", null);
                break;
            case R.id.tv_gender_female:
                gender = 2;
                allGenderText.setTextColor(ResourceCompat.getColor(R.color.text_color_gray));
                femaleText.setTextColor(ResourceCompat.getColor(R.color.color_ff0066));
                maleText.setTextColor(ResourceCompat.getColor(R.color.text_color_gray));
                genderPopup.dismiss();
                loadMatchUsers();
                trackEvent("快速约战页筛选弹窗性别按钮", "快速约战页", "gender", "2", null);
                break;
            case R.id.tv_gender_male:
                gender = 1;
                allGenderText.setTextColor(ResourceCompat.getColor(R.color.text_color_gray));
                femaleText.setTextColor(ResourceCompat.getColor(R.color.text_color_gray));
                maleText.setTextColor(ResourceCompat.getColor(R.color.color_ff0066));
                genderPopup.dismiss();
                loadMatchUsers();
                trackEvent("快速约战页筛选弹窗性别按钮", "快速约战页", "gender", "1", null);
                break;
            default:
                break;
        }
    }

    private void loadMatchUsers() {
        // A call made while a request is running is dropped. If the gender changed meanwhile, only
        // the popup colors change, and the running request keeps the old filter.
        if (!loading) {
            loading = true;
            // The service is fetched once, on the first load.
            if (matchApi == null) {
                matchApi = ServiceLocator.getFastMatchService();
            }
            if (longitude == -1) {
                Location location = LocationHelper.getLastKnownLocation(this);
                if (location != null) {
                    longitude = location.getLongitude();
                    latitude = location.getLatitude();
                }
            }
            // The returned call is kept so that `onPause` can cancel it; both callbacks set it
            // back to null.
            matchRequest = matchApi.requestFastMatchUser(gender, longitude, latitude, requestId)
                    .enqueue(new ApiCallback2<FastMatchUserModel>() {
                        @Override
                        public void onFailure(FastMatchUserModel data) {
                            handleMatchFailure(data);
                        }

                        @Override
                        public void onSuccess(FastMatchUserModel data) {
                            handleMatchSuccess(data);
                        }

                        public void handleMatchSuccess(FastMatchUserModel data) {
                            // Saving the id here means the next refresh sends it back with the
                            // request.
                            requestId = data.requestId;
                            showProfiles(data.userList);
                            swipeRefresh.setRefreshing(false);
                            loading = false;
                            // Once the handle is cleared, `onPause` no longer tries to cancel a
                            // request that has already finished.
                            matchRequest = null;
                        }

                        public void handleMatchFailure(FastMatchUserModel data) {
                            Logger.error(TAG, "Request fast match user failure!");
                            // A null array makes `showProfiles` fill all eight slots with robots.
                            showProfiles((UserSimpleProfile[]) null);
                            swipeRefresh.setRefreshing(false);
                            loading = false;
                            matchRequest = null;
                        }
                    });
        }
    }

    /**
     * The method does nothing if `initGenderPopup` has not run.
     */
    private void toggleGenderPopup() {
        if (genderPopup != null) {
            if (genderPopup.isShowing()) {
                genderPopup.dismiss();
            } else {
                // Only the current gender's text is highlighted; the gray on the others comes from
                // the last popup click.
                switch (gender) {
                    case 0:
                        allGenderText.setTextColor(ResourceCompat.getColor(R.color.color_ff0066));
                        break;
                    case 1:
                        maleText.setTextColor(ResourceCompat.getColor(R.color.color_ff0066));
                        break;
                    case 2:
                        femaleText.setTextColor(ResourceCompat.getColor(R.color.color_ff0066));
                        break;
                }
                // Drops the popup below the tools icon, shifted 70dp to the left and 16.7dp down.
                genderPopup.showAsDropDown(
                        toolsIcon,
                        -1 * DensityUtils.dp2px(this, 70),
                        DensityUtils.dp2px(this, (float) 16.7));
            }
            // The state is read after toggling, so remark "1" records an opening and "0" a
            // closing.
            boolean showing = genderPopup.isShowing();
            trackEvent("快速约战页筛选按钮", "右上角", "remark", (showing ? 1 : 0) + "", null);
        }
    }

    private void openRandomGame() {
        // The game list is fetched once and reused. If the cache returns null, it is asked again
        // on the next click.
        if (games == null) {
            games = GameItemCache.getInstance().getQuickPlayGames();
        }
        if (games != null && games.size() != 0) {
            int size = games.size();
            // `nextInt(size)` is uniform over 0 to size-1; with 5 games, for example, any index
            // from 0 to 4.
            int n1 = random.nextInt(size);
            GameItemCache.CachedGame game = games.get(n1);
            String schema = game.gameSchema;
            Uri uri = Uri.parse(schema);
            Uri.Builder builder = uri.buildUpon();
            // The query parameter is appended to the game's own schema before the router opens it.
            builder.appendQueryParameter("scene", "$I3");
            uri = builder.build();
            Router.open(uri.toString());
            trackEvent("快速约战页pk按钮", "快速约战页", "game_id", game.gameId, game.gameSchema);
        }
    }

    private void showProfiles(UserSimpleProfile[] profileArray) {
        // Callbacks can arrive after the activity is closing, so the views are touched only while
        // it is alive.
        if (!isFinishing() && !isDestroyed()) {
            // The default asks for a 0.625 female share from the robots, which is 5 of 8; a female
            // filter asks for all female and a male filter for none.
            float femaleRate = 0.625f;
            if (gender == 2) {
                femaleRate = 1.0f;
            } else if (gender == 1) {
                femaleRate = 0.0f;
            }
            if (profileArray == null || profileArray.length == 0) {
                profileArray = RobotAvatarManager.getInstance().pickProfilesByFemaleRate(8, femaleRate);
            } else if (profileArray.length < 8) {
                int length1 = profileArray.length;
                int length2 = 8 - length1;
                UserSimpleProfile[] robotProfiles = RobotAvatarManager.getInstance().pickProfilesByFemaleRate(length2, femaleRate);
                if (robotProfiles != null && robotProfiles.length > 0) {
                    // The robots can be fewer than asked for (too few of one gender); then only
                    // the slots they cover are filled.
                    int robots = Math.min(robotProfiles.length, length2);
                    // Example: a reply with 3 users asks for 5 robots. If 5 come back, the array
                    // holds 8; if only 4 come back, it holds 7, and slot 8 keeps its old profile.
                    UserSimpleProfile[] allProfiles = new UserSimpleProfile[length1 + robots];
                    System.arraycopy(profileArray, 0, allProfiles, 0, length1);
                    System.arraycopy(robotProfiles, 0, allProfiles, length1, robots);
                    profileArray = allProfiles;
                }
            }
            // If the robots also come back empty, no slot is rewritten, and the previous profiles
            // stay on screen.
            if (profileArray != null && profileArray.length != 0) {
                int length = profileArray.length;
                for (int i = 0; i < length; i++) {
                    profileViews.get(i).setup(profileArray[i].convertUserProfile());
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new timer starts on every resume, because `onPause` shuts the previous one down.
        startRefreshTimer();
        reportReady();
    }

    private void startRefreshTimer() {
        // A fresh executor is needed, because one that has been shut down cannot take new tasks.
        scheduler = new ScheduledThreadPoolExecutor(1, new NamedThreadFactory());
        // The first run comes after 1000 ms and then repeats every 2000 ms, on the scheduler's
        // thread.
        refreshTask = scheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                highlightRandomProfiles();
            }
        }, 1000, 2000, TimeUnit.MILLISECONDS);
    }

    private void highlightRandomProfiles() {
        // Picks between 1 and 3 distinct slots. The set skips repeated indices, and with 8 slots
        // the loop always finds enough.
        int count = random.nextInt(3) + 1;
        Set<Integer> selectionSet = Sets.newHashSet();
        while (selectionSet.size() < count) {
            int index = random.nextInt(8);
            if (index >= 0 && !selectionSet.contains(index)) {
                selectionSet.add(index);
                UserProfileView profileView = profileViews.get(index);
                // Each slot gets a random value from 500 to 2499 for its animation.
                profileView.playEntryAnimation(500 + random.nextInt(2000));
            }
        }
    }

    private void reportReady() {
        StatisticReporter.reportPage("快速约战页", "READY", null);
    }

    /**
     * `action` becomes the page name and `gid` the second extra; the first extra is fixed. `field`
     * and `value` form the only pair in the extras map, and `title` can be null.
     */
    private void trackEvent(String action, String gid, String field, String value, String title) {
        Map<String, String> extras = Maps.newHashMap();
        extras.put(field, value);
        ReachReport report = new ReachReport.Builder()
                .withPageName(action)
                .withExtra1("快速约战页")
                .withExtra2(gid)
                .withExtras(extras)
                .withTitle(title)
                .build();
        StatisticReporter.report(report);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // `cancel(true)` may interrupt a run in progress. Setting both fields to null lets
        // `startRefreshTimer` build a new pair on resume.
        if (refreshTask != null) {
            refreshTask.cancel(true);
            refreshTask = null;
        }
        if (scheduler != null) {
            scheduler.shutdown();
            scheduler = null;
        }
        if (matchRequest != null && !matchRequest.isCanceled()) {
            matchRequest.cancel();
            // A cancelled call reports nothing, so the flag and the spinner are reset here.
            loading = false;
            swipeRefresh.setRefreshing(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
