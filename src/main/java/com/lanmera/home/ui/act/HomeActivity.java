/*
 * Hosts the home screen: a drawer-wrapped layout whose side menu is driven by a MenuPresenter with
 * a DrawerView and MenuLoader, and whose main content is driven by a HomePresenter with a HomeView
 * and HomeDataLoader. onCreate builds both presenter groups, asks for permissions and may show an
 * update dialog, and incoming intents can open the menu or forward a fragment route to the Router.
 * Each onResume reloads data at most once per five seconds, fetches location at most once a day,
 * and starts a single-thread scheduler that onPause shuts down. The drawerOpen flag, set by the
 * drawer listener, gates back-press handling, analytics tracking and sidebar notifications.
 */
package com.lanmera.home.ui.act;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.lanmera.account.AccountManager;
import com.lanmera.account.model.User;
import com.lanmera.base.AppConfig;
import com.lanmera.base.ServiceLocator;
import com.lanmera.base.model.ClientSettings;
import com.lanmera.championship.util.PrizeDialogManager;
import com.lanmera.common.location.LocationHelper;
import com.lanmera.common.location.callback.CityCallback;
import com.lanmera.common.util.NamedThreadFactory;
import com.lanmera.common.util.SharedPrefs;
import com.lanmera.common.util.StatusBarUtil;
import com.lanmera.friends.manager.FriendManager;
import com.lanmera.home.presenter.DrawerView;
import com.lanmera.home.presenter.HomeDataLoader;
import com.lanmera.home.presenter.HomePresenter;
import com.lanmera.home.presenter.HomeView;
import com.lanmera.home.presenter.MenuLoader;
import com.lanmera.home.presenter.MenuPresenter;
import com.lanmera.home.ui.dialog.QuitDialog;
import com.lanmera.home.ui.view.MigoDrawLayout;
import com.lanmera.migo.R;
import com.lanmera.router.core.Router;
import com.lanmera.router.core.route.RouteBuilder;
import com.lanmera.statistic.StatisticReporter;
import com.lanmera.statistic.event.ReachReport;
import com.lanmera.ui.activity.BaseActivity;
import com.lanmera.update.AppUpdateHelper;
import com.lanmera.update.AppUpdateModel;
import com.lanmera.update.dialog.UpdateDialog;
import com.lanmera.util.BirthdayUtils;
import com.lanmera.util.PermissionUtils;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Description
 * 主页Activity
 */
public class HomeActivity extends BaseActivity
{
    private static final String TAG = HomeActivity.class.getSimpleName();

    /**
     * Created anew in each onResume and shut down and nulled in each onPause, so at most one
     * scheduler exists while the screen is in the foreground.
     */
    private ScheduledExecutorService scheduler;

    private Future refreshTask;
    /**
     * Wall-clock time of the last data load; it starts at 0, so the first isRefreshDue check
     * always passes.
     */
    private long lastRefreshTime;
    private MigoDrawLayout drawerLayout;
    private View statusView;//status bar

    private View rootView;
    /**
     * Reset in onStop, so page-ready is reported on the first resume and again after each return
     * from the background.
     */
    private boolean firstResume = true; //用于页面打点，选择首次进入和切换到前台的读取数据差异

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // After finish() inside onCreate the framework skips straight to onDestroy, which is why
        // onDestroy checks contentManager for null.
        if(isExitIntent(getIntent()))
        {
            finish();
        }
        else
        {
            setContentView(R.layout.activity_home);

            PermissionUtils.requestPermission(this, 2, false, new PermissionUtils.PermissionCallback()
            {
                @Override
                public void onGranted(List<String> permissions)
                {
                    // The request is made before initViews creates contentManager, so a callback
                    // delivered at once would otherwise reach a null field.
                    if(contentManager != null)
                    {
                        contentManager.preloadGames();
                    }
                }

                @Override
                public void onDenied(List<String> permissions)
                {
                    // Finishes only when a denied permission belongs to the type-3 list; other
                    // denials leave the screen open.
                    finishOnPermissionDenied(permissions);
                }
            });

            initViews();
            setupWindow();
            User user = AccountManager.getInstance().getCurrentUser();
            // Only returning users get the update dialog; the new-user flag is read here, before
            // trackPageReady clears it on the first resume.
            if(user != null && !user.isNew())
            {
                onUploadFailed();
            }

            // Handled after initViews because handleIntent may open the drawer, which needs
            // drawerLayout and rootView.
            handleIntent(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * Two independent checks: a "menu" fragment extra opens the drawer, and a data URI whose
     * fragment starts with a slash becomes a route. For example, a fragment "/abc" is appended to
     * the fixed route base and navigated to, with any "key_message" serializable passed along; a
     * fragment without a leading slash, or none at all, is ignored.
     */
    private void handleIntent(Intent intent)
    {
        if("menu".equals(intent.getStringExtra("uri_param_fragment")))
        {
            drawerLayout.openMenu(rootView);
        }

        Serializable extra = intent.getSerializableExtra("key_message");
        Uri uri = intent.getData();
        if(uri != null)
        {
            String fragment = uri.getFragment();
            if(!BirthdayUtils.isEmpty(fragment) && fragment.startsWith("/"))
            {
                RouteBuilder builder = new RouteBuilder("xgame://migo.com" + fragment);
                if(extra != null)
                {
                    builder.withParam("key_message", extra);
                }
                Router.navigate(builder);
            }
        }
    }

    /**
     * onCreate finishes at once on this value; onNewIntent calls only handleIntent and does not
     * test it.
     */
    private boolean isExitIntent(Intent intent)
    {
        return "exit".equals(intent.getStringExtra("uri_param_fragment"));
    }

    private void finishOnPermissionDenied(List<String> deniedPermissions)
    {
        // A null or empty denied list leaves this false, so the activity stays open.
        boolean finishActivity = false;
        List<String> requiredPermissions = Arrays.asList(PermissionUtils.getPermissionsByType(3));
        if(deniedPermissions != null && deniedPermissions.size() > 0)
        {
            for(String permission : deniedPermissions)
            {
                if(requiredPermissions.contains(permission))
                {
                    finishActivity = true;
                    break;
                }
            }
        }
        if(finishActivity)
        {
            finish();
        }
    }

    /**
     * Runs only when both the client settings and their update section exist. Quitting the
     * forced update dialog finishes the home screen.
     */
    private void onUploadFailed()
    {
        ClientSettings settings = AppConfig.getClientSettings();
        if (settings != null && settings.updateSettings != null)
        {
            AppUpdateHelper.showUpdateDialog(this, settings.updateSettings, new UpdateDialog.UpdateListener()
            {
                @Override
                public void onUpgradeClick(boolean isForceUpdate)
                {
                    // 忽略
                }

                @Override
                public void onCloseDialog(Dialog dialog, AppUpdateModel appUpdateModel)
                {
                    dialog.dismiss();
                    AppUpdateHelper.saveDismissRecord(HomeActivity.this, appUpdateModel);
                }

                @Override
                public void onForceQuit()
                {
                    finish();
                }

                @Override
                public void onShow()
                {
                    // no-op
                }

                @Override
                public void onDismiss()
                {
                    // no-op
                }
            });
        }
    }

    private void setupWindow()
    {
        // Resize mode shrinks the content area when the soft keyboard appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            // With a translucent status bar the layout draws beneath it, so statusView is sized to
            // the status bar height to reserve that strip.
            setTranslucentStatusBar(true);
            statusView.getLayoutParams().height = StatusBarUtil.getStatusBarHeight(this);
            // Devices reporting one particular manufacturer string keep the strip uncoloured; all
            // others get a fixed semi-transparent black tint.
            if(!"Xiaomi".equals(Build.MANUFACTURER))
            {
                statusView.setBackgroundColor(Color.parseColor("#40000000"));
            }
        }
    }

    //小米手机需要动态修改
    private void setLightStatusBar(boolean dart)
    {
        // Acts only above KitKat and only for the same manufacturer string that setupWindow leaves
        // untinted; the avatar click passes false before opening the menu, and closing the drawer
        // passes true.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT && "Xiaomi".equals(Build.MANUFACTURER))
        {
            StatusBarUtil.setStatusBarDarkMode(this, dart);
        }
    }

    private void initViews()
    {
        //Root presenter
        initRootPresenters();

        //Content presenter
        initContentPresenters();

        drawerLayout = findViewById(R.id.wrapper_layout);
        drawerLayout.setDrawerLockMode(3);
        statusView = findViewById(R.id.status_view);

        drawerLayout.addDrawerStateListener(new MigoDrawLayout.DrawerListener()
        {
            @Override
            public void onDrawerOpened(View drawerView)
            {
                drawerOpen = true;
                presenterDispatcher.setSidebarShown(true);
            }

            @Override
            public void onDrawerClosed(View drawerView)
            {
                setLightStatusBar(true);
                drawerOpen = false;
                presenterDispatcher.setSidebarShown(false);
            }
        });

        findViewById(R.id.iv_avatar).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setLightStatusBar(false);
                drawerLayout.openMenu(rootView);
                trackAvatarClick();
            }
        });
    }

    /**
     * At most one location fetch per day: the gap must reach 24 * 3600 * 1000 = 86,400,000 ms
     * since the stored time. That time is written only after a successful server update in
     * LocationUpdateHandler, so a failed fetch or upload is retried on the next resume.
     */
    private void updateLocationIfNeeded()
    {
        //尝试1天更新一次
        long lastRefreshTime = SharedPrefs.getLong(getApplicationContext(), "key_last_update_time", 0L);
        long now = System.currentTimeMillis();
        if(now - lastRefreshTime >= 24 * 3600 * 1000L)
        {
            LocationHelper.fetchLocation(getApplicationContext(), new LocationUpdateHandler(this));
        }
    }

    /**
     * Menu-side presenter; the drawer listener sends it sidebar visibility, and it is started
     * again on each data refresh.
     */
    private MenuPresenter presenterDispatcher;

    private DrawerView rootPresenter;
    private MenuLoader sidePresenter;

    private void initRootPresenters()
    {
        rootView = findViewById(R.id.root_view);

        rootPresenter = new DrawerView(this, rootView);
        sidePresenter = new MenuLoader();

        presenterDispatcher = new MenuPresenter();
        presenterDispatcher.setView(rootPresenter);
        presenterDispatcher.setLoader(sidePresenter);
    }

    //Content presenters
    private HomePresenter contentManager;
    private HomeView contentPresenter;
    private HomeDataLoader statePresenter;

    /**
     * True while the drawer is open; set only by the drawer listener callbacks and read by
     * isTrackingEnabled, onResume and onBackPressed.
     */
    private boolean drawerOpen;

    private void initContentPresenters()
    {
        contentPresenter = new HomeView(this, findViewById(R.id.content_layout));
        statePresenter = new HomeDataLoader();
        // Wired to its view and loader here, yet refreshDataIfStale attaches the view again before
        // every load.
        contentManager = new HomePresenter();
        contentManager.attachView(contentPresenter);
        contentManager.setDataLoader(statePresenter);
    }

    @Override
    public boolean isTrackingEnabled()
    {
        // Tracking is suspended while the side menu covers the content.
        return !drawerOpen;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatusBar(boolean on)
    {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if(on)
        {
            // Sets or clears only the translucent-status bit and leaves other window flags as they
            // were; setAttributes then applies the changed params.
            winParams.flags |= bits;
        }
        else
        {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Data refresh and location come first, then the scheduler, which starts on every resume
        // and is paired with the shutdown in onPause.
        refreshDataIfStale();
        LocationHelper.saveLastKnownLocation(getApplicationContext());
        updateLocationIfNeeded();

        startPeriodicRefresh();
        // If the drawer was left open, the menu presenter is told again that the sidebar is shown.
        if(drawerOpen)
        {
            presenterDispatcher.setSidebarShown(true);
        }

        if(firstResume)
        {
            firstResume = false;
            //主页打点
            trackPageReady("主页");
        }

        FriendManager.getInstance().loadFriends();
    }

    @Override
    protected void onStop()
    {
        firstResume = true;
        super.onStop();

        LocationHelper.stopLocationUpdates(this);
    }

    private void trackPageReady(String pageTitle)
    {
        Map<String, String> props = com.google.common.collect.Maps.newHashMap();
        User user = AccountManager.getInstance().getCurrentUser();
        if(user != null)
        {
            // "is_new" is reported as 1 or 0, then the flag is cleared and the user saved, so only
            // the first page-ready for a new user carries 1.
            props.put("is_new", user.isNew() ? "1" : "0");
            user.setNew(false);
            AccountManager.getInstance().saveUser(user, true);
        }
        StatisticReporter.reportPage(pageTitle, "READY", props);
    }

    private void trackAvatarClick()
    {
        StatisticReporter.report(new ReachReport.Builder().withPageName("首页头像按钮").withExtra1("主页").withExtra2("左上角").build());
    }

    private void refreshDataIfStale()
    {
        if(isRefreshDue())
        {
            lastRefreshTime = System.currentTimeMillis();
            // Re-attaches the content view, starts the menu presenter, then loads content, all in
            // that order on each due refresh.
            contentManager.attachView(contentPresenter);
            presenterDispatcher.start();
            contentManager.loadData();
        }
    }

    private boolean isRefreshDue()
    {
        // Example: after a refresh at t=0, a resume at 3000 ms skips (3000 < 5000) and a resume at
        // 6000 ms reloads (6000 >= 5000).
        return System.currentTimeMillis() - lastRefreshTime >= 5000L;
    }

    private void startPeriodicRefresh()
    {
        //Configure the scheduler, which will execute a refresh on the specified interval
        scheduler = new ScheduledThreadPoolExecutor(1, new NamedThreadFactory());
        // First run after 5 s, then every 5 s, on the scheduler's thread rather than the main
        // thread, calling contentManager.onViewHidden each time.
        refreshTask = scheduler.scheduleAtFixedRate(new Runnable()
        {
            @Override
            public void run()
            {
                contentManager.onViewHidden();
            }
        }, 5000, 5000, TimeUnit.MILLISECONDS);
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        if(refreshTask != null)
        {
            // cancel(true) may interrupt a run in progress, and shutdown stops further runs before
            // the next onResume makes a new scheduler.
            refreshTask.cancel(true);
            refreshTask = null;
        }
        if(scheduler != null)
        {
            scheduler.shutdown();
            scheduler = null;
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // presenters are not created when the activity finishes right in onCreate
        if(contentManager != null)
        {
            contentManager.onDetach();
        }
        // Runs even when presenters were never created.
        PrizeDialogManager.dismiss();
    }

    @Override
    public void onBackPressed()
    {
        // Back closes an open drawer first; only with the drawer closed does it show the quit
        // dialog instead of leaving directly.
        if(drawerOpen)
        {
            drawerLayout.closeMenu(rootView);
        }
        else
        {
            new QuitDialog(this).show();
        }
    }

    /**
     * 获取当前城市回调
     */
    private static class LocationUpdateHandler implements CityCallback
    {

        private Context appContext;

        public LocationUpdateHandler(Context base)
        {
            appContext = base.getApplicationContext();
        }

        @Override
        public void onCity(String city)
        {
            // A null or empty city sends nothing and leaves the daily time unset, so the next
            // resume tries again.
            if(!TextUtils.isEmpty(city))
            {
                ServiceLocator.getUserCenterService().updateLocation(city).enqueue(new Callback<Void>()
                {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response)
                    {
                        // The timestamp is written only when response.isSuccessful() holds; every
                        // other outcome leaves it unchanged.
                        if(response.isSuccessful())
                        {
                            SharedPrefs.putLong(appContext, "key_last_update_time", System.currentTimeMillis());
                        }
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t)
                    {
                        // no-op
                    }
                });
            }
        }

        @Override
        public void onFailure()
        {
            // no-op
        }
    }
}
