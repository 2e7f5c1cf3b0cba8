/*
 * Drives the home screen. Construction registers this object for IM messages and uploads the last
 * known location. attachView keeps the view softly and loads the avatar. loadData asks
 * HomeDataLoader for main data; its callback binds friends and grand prix, builds a sorted list of
 * games and online banners, refreshes the game cache, and queues preloads of the JS SDK and of
 * uncached games. Incoming IM messages that pass isDisplayable light a red dot on the main thread.
 * attachView and setDataLoader must run before loadData, because viewRef and dataLoader are
 * dereferenced without a null check.
 */
package com.lanmera.home.presenter;

import android.location.Location;
import android.text.TextUtils;

import com.google.common.collect.Lists;
import com.lanmera.account.AccountManager;
import com.lanmera.account.model.User;
import com.lanmera.app.XgameApplication;
import com.lanmera.base.GameItemCache;
import com.lanmera.base.ServiceLocator;
import com.lanmera.common.api.ApiCallback2;
import com.lanmera.common.location.LocationHelper;
import com.lanmera.common.util.Logger;
import com.lanmera.common.util.SharedPrefs;
import com.lanmera.common.util.ThreadUtils;
import com.lanmera.common.util.TimeUtils;
import com.lanmera.home.model.AbstractPriorityModel;
import com.lanmera.home.model.ListItem;
import com.lanmera.home.model.MainDataModel;
import com.lanmera.home.model.MenuItems;
import com.lanmera.im.ImManager;
import com.lanmera.im.listener.TypedMessageListener;
import com.lanmera.im.protocol.message.type.BaseImMessage;
import com.lanmera.im.protocol.message.type.PassThroughMessage;
import com.lanmera.message.dispatch.ImMessageDispatcher;
import com.lanmera.preloadcache.CacheFiles;
import com.lanmera.preloadcache.DownloadTask;
import com.lanmera.preloadcache.PreloadListener;
import com.lanmera.preloadcache.PreloadManager;
import com.lanmera.util.PermissionUtils;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class HomePresenter implements TypedMessageListener {
    private final static String TAG = HomePresenter.class.getSimpleName();

    /**
     * It is static, so every presenter instance shares it. It is read lazily from the
     * game_jssdk_pref/jssdk_url preference, set by JssdkUrlCallback on completion and reset in
     * onDetach.
     */
    private static String cachedJssdkUrl;

    /**
     * A soft reference does not hold the view strongly, so each use re-reads it and checks for
     * null.
     */
    private SoftReference<HomeView> viewRef;
    private HomeDataLoader dataLoader;
    /**
     * Stays true until a non-null model arrives. While it is true, loadData shows loading and
     * skips the request when no view is reachable.
     */
    private boolean firstLoad = true;
    /**
     * A reused list that prepareDownloads clears and refills. preloadGames clears it after handing
     * it off.
     */
    private ArrayList<DownloadTask> downloadTasks;

    private JssdkUrlCallback jssdkCallback = new JssdkUrlCallback();

    public HomePresenter() {
        // Both registrations are undone in onDetach, and the location upload starts as soon as the
        // presenter is constructed.
        ImManager.getInstance().addGroupListener(this);
        ImMessageDispatcher.getInstance().addListener(this);
        uploadLocation();
    }

    public void attachView(HomeView view) {
        // Most methods call viewRef.get() without checking viewRef itself, so attachView must run
        // first.
        viewRef = new SoftReference<>(view);
        view.setListener(this);
        loadUserAvatar();
    }

    private void loadUserAvatar() {
        User user = AccountManager.getInstance().getUser();
        HomeView view = viewRef.get();
        if (view != null && user != null) {
            view.loadAvatar(user.getHeadimgurl());
        }
    }

    public void setDataLoader(HomeDataLoader dataLoader) {
        this.dataLoader = dataLoader;
        // Links the two objects both ways, so the loader's callbacks reach onMainDataLoaded and
        // onRefreshDone.
        dataLoader.setListener(this);
    }

    public void notifyRefresh() {
        HomeView view = viewRef.get();
        if (view != null) {
            view.hideRedDot();
        }
    }

    public void loadData() {
        // After the first successful load, the request is sent even when the view is gone, and the
        // result is then dropped in onMainDataLoaded.
        if (firstLoad) {
            HomeView view = viewRef.get();
            if (view != null) {
                view.showLoading();
            } else {
                return;
            }
        }
        dataLoader.loadHomeData();
    }

    public void onMainDataLoaded(MainDataModel dataModel) {
        HomeView view = viewRef.get();
        if (view != null) {
            // A null model leaves firstLoad true, so the next loadData shows loading again.
            if (dataModel == null) {
                view.onResume();
                return;
            }

            bindFriendsAndGrandPrix(dataModel);

            loadPriorityModels(dataModel);

            firstLoad = false;

            if (dataModel.games != null && dataModel.games.length > 0) {
                GameItemCache.getInstance().refreshGames(Arrays.asList(dataModel.games));
            }

            // Downloads are queued before showContent, so preloading starts as the content
            // appears.
            prepareDownloads(dataModel);
            view.showContent();
        }
    }

    public void onRefreshDone() {
        HomeView view = viewRef.get();
        if (view != null) {
            view.showFailure();
        }
    }

    public void refreshHome() {
        HomeView view = viewRef.get();
        if (view != null) {
            // Shows loading itself because loadData does so only while firstLoad is true.
            view.showLoading();
            loadData();
        }
    }

    private void bindFriendsAndGrandPrix(MainDataModel data) {
        HomeView view = viewRef.get();
        if (view != null) {
            view.bindData(data.friendsAvatars, data.grandPrix);
        }
    }

    private void loadPriorityModels(MainDataModel dataModel) {
        if (dataModel != null) {
            List<AbstractPriorityModel> allModels = collectPriorityModels(dataModel);
            List<ListItem> homeItems = Lists.newArrayList();
            for (AbstractPriorityModel model : allModels) {
                // Every model must also be a ListItem, or this cast throws a ClassCastException.
                homeItems.add((ListItem) model);
            }

            HomeView view = viewRef.get();
            if (view != null) {
                view.setHomeItems(homeItems);
            }
        }
    }

    /**
     * Adds all games, adds only the banners that pass the time check, then sorts the combined list
     * by the natural ordering of AbstractPriorityModel, so games and banners can interleave.
     */
    private List<AbstractPriorityModel> collectPriorityModels(MainDataModel dataModel) {
        List<AbstractPriorityModel> allModels = Lists.newArrayList();
        if (dataModel.games != null && dataModel.games.length > 0) {
            List<AbstractPriorityModel> games = Arrays.asList(dataModel.games);
            for (AbstractPriorityModel game : games) {
                allModels.add(game);
            }
        }

        if (dataModel.banners != null && dataModel.banners.length > 0) {
            List<AbstractPriorityModel> banners = Arrays.asList(dataModel.banners);
            for (AbstractPriorityModel banner : banners) {
                MainDataModel.GameBanner gameBanner = (MainDataModel.GameBanner) banner;
                // A banner is kept only when TimeUtils.compare of its online and offline times
                // returns 0; any other result drops it.
                if (TimeUtils.compare(gameBanner.onlineTime, gameBanner.offlineTime) == 0) { //on line items
                    allModels.add(banner);
                }
            }
        }
        Collections.sort(allModels);

        return allModels;
    }

    private void prepareDownloads(MainDataModel data) {
        if (data != null) {
            preloadJsSdk(data.preloadJsSdk);
        }

        if (data != null && data.games != null) {
            if (downloadTasks == null) {
                downloadTasks = new ArrayList<>();
            }
            // Example: with three games and one gameUrl already cached, two tasks are queued, each
            // built from preloadResource, the flag true and gameUrl.
            downloadTasks.clear();
            for (int i = 0; i < data.games.length; i++) {
                if (!CacheFiles.isCached(data.games[i].gameUrl)) {
                    downloadTasks.add(new DownloadTask(data.games[i].preloadResource, true, data.games[i].gameUrl));
                }
            }

            // Without storage permission the tasks stay in the list, so a later call to the public
            // preloadGames can still start them.
            preloadGames();
        }
    }

    private void preloadJsSdk(String preloadJsSdkUrl) {
        if (!TextUtils.isEmpty(preloadJsSdkUrl)) {
            // The cache key is the URL cut before its query, so a/sdk.zip?v=2 and a/sdk.zip?v=3
            // share the key a/sdk.zip.
            String key = stripQuery(preloadJsSdkUrl);

            // The preference is read only while the static field is empty.
            if (TextUtils.isEmpty(cachedJssdkUrl)) {
                cachedJssdkUrl = SharedPrefs.getString(XgameApplication.getContext(),
                        "game_jssdk_pref", "jssdk_url", "");
            }

            // Preloads when no URL is recorded or nothing is cached under the key. When the
            // recorded URL matches and the key is cached, nothing happens.
            if (TextUtils.isEmpty(cachedJssdkUrl) || !CacheFiles.isCached(key)) {
                jssdkCallback.setUrl(preloadJsSdkUrl);
                PreloadManager.getInstance().preload(XgameApplication.getContext(), preloadJsSdkUrl, key, jssdkCallback);
            } else if (!cachedJssdkUrl.equals(preloadJsSdkUrl)) {
                // a different sdk version is cached: drop it before preloading the new one
                CacheFiles.deleteRecursive(new File(CacheFiles.getExtractDir(key)));

                // The whole preference file is cleared, so a fresh process reads an empty URL
                // until a new preload completes.
                SharedPrefs.clear(XgameApplication.getContext(), "game_jssdk_pref");

                jssdkCallback.setUrl(preloadJsSdkUrl);
                PreloadManager.getInstance().preload(XgameApplication.getContext(), preloadJsSdkUrl, key, jssdkCallback);
            }
        }
    }

    /**
     * Cuts at the first '?'. A null URL, or one with no '?', is returned unchanged.
     */
    private static String stripQuery(String url) {
        if (url != null && url.contains("?")) {
            return url.substring(0, url.indexOf("?"));
        }
        return url;
    }

    public void preloadGames() {
        if (downloadTasks != null
                && downloadTasks.size() > 0 && PermissionUtils.hasStoragePermissions()) {
            // The list is cleared only after it has been handed off, so a denied permission keeps
            // the tasks for a retry.
            PreloadManager.getInstance().preloadAll(downloadTasks, XgameApplication.getContext());
            downloadTasks.clear();
        }
    }

    public void onViewHidden() {
        HomeView view = viewRef.get();
        if (view != null) {
            view.reportExposure();
        }
    }

    /**
     * Both listeners are always removed. Cancelling pending work and resetting cachedJssdkUrl
     * happen only when the view is still reachable.
     */
    public void onDetach() {
        ImManager.getInstance().removeGroupListener(this);
        ImMessageDispatcher.getInstance().removeListener(this);
        HomeView view = viewRef.get();
        if (view != null) {
            if (view != null) {
                view.cancelPending();
            }
            cachedJssdkUrl = null;
        }
    }

    /**
     * The message type codes this listener subscribes to; code 5 is not among them.
     */
    @Override
    public List<Integer> getMessageTypes() {
        List<Integer> types = Lists.newArrayList();
        types.add(0);
        types.add(1);
        types.add(2);
        types.add(3);
        types.add(4);
        types.add(6);
        return types;
    }

    @Override
    public boolean accept(BaseImMessage message) {
        HomeView view = viewRef.get();
        if (view != null && isDisplayable(message)) {
            final HomeView finalView = view;
            ThreadUtils.runOnMainThread(new Runnable() {

                @Override
                public void run() {
                    finalView.showRedDot();
                }

            });
        }
        return false;
    }

    /**
     * Any message that is not a PassThroughMessage counts as displayable. A pass-through message
     * counts only when its payload type equals "official_message".
     */
    private boolean isDisplayable(BaseImMessage message) {
        boolean displayable = true;
        if (message instanceof PassThroughMessage) {
            PassThroughMessage pmsg = (PassThroughMessage) message;
            if (!pmsg.getPayloadType().equals("official_message")) {
                displayable = false;
            }
        }
        return displayable;
    }

    private void uploadLocation() {
        Location lastLocation = LocationHelper.getLastKnownLocation(XgameApplication.getContext());
        // -1 is sent for both coordinates when no last known location exists.
        double longitude = -1;
        double latitude = -1;
        if (lastLocation != null) {
            longitude = lastLocation.getLongitude();
            latitude = lastLocation.getLatitude();
        }

        // The response body is not used; success and failure are only logged.
        ServiceLocator.getFastMatchService().updateLocation(longitude, latitude).enqueue(new ApiCallback2<MenuItems>() {
            @Override
            public void onSuccess(MenuItems result) {
                logSuccess(result);
            }

            @Override
            public void onFailure(MenuItems result) {
                logFailure(result);
            }

            public void logSuccess(MenuItems result) {
                Logger.info(TAG, "upload location success!");
            }

            public void logFailure(MenuItems result) {
                Logger.info(TAG, "upload location fail!");
            }
        });
    }

    /**
     * Records the URL only on completion, so progress or an error leaves prefs and cachedJssdkUrl
     * unchanged. One instance is shared, and setUrl runs before each preload.
     */
    private static class JssdkUrlCallback implements PreloadListener {
        /**
         * The last URL passed to setUrl. onComplete stores this value, not its key argument, so
         * setUrl must run before each preload.
         */
        String url;

        public JssdkUrlCallback() {}

        public void setUrl(String url) {
            this.url = url;
        }

        @Override
        public void onComplete(String key, String path, String filePath) {
            SharedPrefs.putString(XgameApplication.getContext(), "game_jssdk_pref",
                    "jssdk_url", this.url);
            cachedJssdkUrl = this.url;
        }

        @Override
        public void onProgress(String key, String path, int progress) {
        }

        @Override
        public void onError(String key, String path, String error) {
        }
    }

}
