/*
 * Tracks whether friends are online. init picks a query backend, either ImManager's protocol or
 * else ContactServiceImpl, and starts loading the friend id set. Once the ids arrive, a batch
 * query fills the onlineStates cache, and the result goes to the OnlineStatesListener subscribers.
 * addListener starts repeating that batch query every intervalMinutes once init has run, and
 * removing the last subscriber stops it. A single-user query answers from a fresh cache entry.
 * Otherwise it reports the stale or offline value at once, then fetches a new value and passes it
 * to per-Activity listeners whose Activity is still alive.
 */
package com.lanmera.im.listener2;

import android.app.Activity;
import android.util.Log;

import com.lanmera.common.api.ApiCallback2;
import com.lanmera.base.api.Pack;
import com.lanmera.common.util.Logger;
import com.lanmera.common.util.ThreadUtils;
import com.lanmera.im.ImManager;
import com.lanmera.friends.model.FriendList;
import com.lanmera.friends.model.Friend;
import com.lanmera.im.presence.OnlineStateChangeListener;
import com.lanmera.im.presence.OnlineStatesListener;
import com.lanmera.im.protocol.session.OnlineStateQuery;
import com.lanmera.im.service.ApiServices;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class ContactService {

    /**
     * Cached online flag plus the time it was last set. updatedAt stays 0 until the first
     * setOnline, so an entry that was never set counts as expired.
     */
    public static class OnlineStateEntry {
        boolean online = false;
        long updatedAt = 0;

        public boolean isOnline() {
            return online;
        }

        /**
         * Every write stamps the current time, and isExpired measures from that stamp.
         */
        public void setOnline(boolean val) {
            this.online = val;
            updatedAt = System.currentTimeMillis();
        }

        /**
         * True once more than durationInMinute minutes have passed since the last setOnline. With
         * 2, an entry set 121000 ms ago gives 121000 > 120000 and is expired, while one set
         * exactly 120000 ms ago is not.
         */
        public boolean isExpired(int durationInMinute) {
            long duration = System.currentTimeMillis() - updatedAt;
            if (duration > durationInMinute * 60 * 1000) {
                return true;
            }
            return false;
        }

    }

    /**
     * Serves both as the poll period and as the freshness limit for cached single-user states.
     */
    private int intervalMinutes = 2;
    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile ContactService instance = null;
    /**
     * Keyed by user id, and written by both the batch poll and single-user queries.
     */
    public ConcurrentHashMap<String, OnlineStateEntry> onlineStates = new ConcurrentHashMap();
    private HashSet<OnlineStatesListener> listeners = new HashSet();
    /**
     * Set only by init. addListener starts polling only once this is true.
     */
    private boolean started = false;
    private ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    /**
     * Null whenever no poll is scheduled, and addListener relies on that to decide whether to
     * start one.
     */
    private ScheduledFuture pollTask = null;
    /**
     * Guarded by its own monitor. It is filled from the friend list and copied before each batch
     * query.
     */
    private HashSet<String> friendIds = new HashSet<>();
    private OnlineStateQuery onlineService = null;
    /**
     * Listeners waiting for single-user results, grouped by Activity so removeActivityListeners
     * can drop a whole group at once.
     */
    private HashMap<Activity, List<ActivityStateListener>> activityListeners = new HashMap<>();

    private ContactService() {

    }

    /**
     * onlineService stays null until this runs, so earlier queries log an error and return.
     * Calling init again also clears and reloads the friend ids.
     */
    public void init() {
        started = true;
        onlineService = ImManager.getInstance().getProtocol();
        if (onlineService == null) {
            onlineService = new ContactServiceImpl();
        }

        loadFriendIds();
    }

    /**
     * Lazy singleton that takes the lock only while instance is still null.
     */
    public static ContactService getInstance() {
        if (instance == null) {
            synchronized (ContactService.class) {
                if (instance == null) {
                    instance = new ContactService();
                }
            }
        }
        return instance;
    }


    void log(String fmt, Object... args) {
        Logger.debug("ContactSerevice", String.format(fmt, args));
    }


    /**
     * Clears the ids at once, then refetches them in a task given to ThreadUtils.executeAsync.
     * Until that request succeeds, batch queries see an empty set and return early.
     */
    public void loadFriendIds() {

        synchronized (friendIds) {
            if (!friendIds.isEmpty()) {
                friendIds.clear();
            }
        }

        ThreadUtils.executeAsync(new Runnable() {
            @Override
            public void run() {
                requestFriendIds();
            }
        });

    }

    /**
     * Returns silently when no ids are known. Otherwise it copies the ids under the lock, so the
     * request works on a set the friend-list callback cannot change. Results reach the cache
     * before subscribers are told.
     */
    private void queryOnlineStates() {
        if (friendIds == null || friendIds.size() <= 0) {
            return;
        }
        if (onlineService == null) {
            Log.e("ContactSerevice", "should init contact service");
            return;
        }
        final HashSet<String> ids;
        synchronized (friendIds) {
            ids = new HashSet<>(friendIds);
        }
        onlineService.queryBatchOnlineState(ids, new OnlineStatesListener() {
            @Override
            public void onStatesLoaded(Map<String, Boolean> states) {
                updateCache(states);
                notifyListeners(states);
            }
        });
    }

    /**
     * Adds each friend's account id and, when the list is non-empty, runs a batch query right away
     * rather than waiting for the next poll tick. An empty list or a failed response only logs and
     * leaves the set as it was.
     */
    private void requestFriendIds() {

        ApiServices.getFriendService().getFriendList().enqueue(new ApiCallback2<Pack<FriendList>>() {
            @Override
            public void onSuccess(Pack<FriendList> pack) {
                log("requestAllFriendIds onResponse ");
                if (pack != null && pack.isSuccess() && pack.data != null) {
                    List<Friend> friends = pack.data.friends;
                    if (friends != null && friends.size() > 0) {
                        synchronized (friendIds) {
                            for (Friend fri : friends) {
                                friendIds.add(fri.getAccountId());
                            }
                        }
                        queryOnlineStates();
                    } else {
                        log("requestAllFriendIds onResponse ,but friend list is empty!");
                    }

                }
            }

            @Override
            public void onFailure(Pack<FriendList> pack) {
                if (pack != null) {
                    log("requestAllFriendIds onFail! code =%d,msg=%s", pack.code, pack.msg);
                } else {
                    log("requestAllFriendIds onFail!");
                }
            }
        });
    }


    /**
     * Passes the same batch map to every subscriber inside one task given to ThreadUtils.execute.
     */
    private void notifyListeners(final Map<String, Boolean> states) {

        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                if (!ContactService.this.listeners.isEmpty()) {
                    Iterator it = ContactService.this.listeners.iterator();

                    while (it.hasNext()) {
                        OnlineStatesListener listener = (OnlineStatesListener) it.next();
                        listener.onStatesLoaded(states);
                    }
                }
            }
        });
    }

    /**
     * Ids not yet cached get a new entry and the rest are updated in place, and either way the
     * timestamp resets to now. Ids missing from the result keep their old entry and age.
     */
    private void updateCache(Map<String, Boolean> states) {
        Iterator it = states.entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry<String, Boolean> entry = (Map.Entry) it.next();
            OnlineStateEntry e = ContactService.this.onlineStates.get(entry.getKey());
            if (e == null) {
                e = new OnlineStateEntry();
                e.setOnline(entry.getValue());
                ContactService.this.onlineStates.put(entry.getKey(), e);
            } else {
                e.setOnline(entry.getValue().booleanValue());
            }
        }

    }

    /**
     * listener must not be null. With the default 2 minutes, a state cached 3 minutes ago is
     * reported at once, then refreshed. The backend reply replaces the cache entry and goes to
     * every registered listener whose userId matches, not only this one.
     */
    public void queryOnlineState(final String userId, final ActivityStateListener listener) {
        OnlineStateEntry e = this.onlineStates.get(userId);

        // Assigned before any callback so dispatchStateChange can match this listener by user id.
        listener.userId = userId;
        if (e == null || e.isExpired(this.intervalMinutes)) {
            if (e != null) {
                listener.onStateChanged(userId, e.online);
            } else {
                listener.onStateChanged(userId, false);
            }

            if (onlineService == null) {
                Log.e("ContactSerevice", "should init contact service");
                return;
            }
            registerActivityListener(listener);
            this.onlineService.queryOnlineState(userId, new OnlineStateChangeListener() {
                @Override
                public void onStateChanged(final String queriedId, final boolean online) {
                    // Stores a new entry stamped now under the requested userId. The dispatch
                    // below uses the id the backend returned.
                    ContactService.this.onlineStates.remove(userId);
                    final OnlineStateEntry e = new OnlineStateEntry();
                    e.setOnline(online);
                    ContactService.this.onlineStates.put(userId, e);
                    ThreadUtils.execute(new Runnable() {
                        @Override
                        public void run() {
                            ContactService.this.dispatchStateChange(queriedId, online);
                        }
                    });
                }
            });
        } else {
            listener.onStateChanged(userId, e.online);
        }
    }


    /**
     * Skips a listener already in its Activity's list, so repeated queries for one screen do not
     * produce duplicate callbacks.
     */
    private void registerActivityListener(ActivityStateListener listener) {
        if (listener != null) {
            Activity act = listener.activity;
            List<ActivityStateListener> alsts = activityListeners.get(act);
            if (alsts == null) {
                alsts = new ArrayList();
                activityListeners.put(act, alsts);
            }
            if (!alsts.contains(listener)) {
                alsts.add(listener);
            }
        }
    }

    /**
     * Calls onStateChanged, which applies the liveness check before handleStateChange. Listeners
     * match on the userId set by queryOnlineState.
     */
    private void dispatchStateChange(String userId, boolean online) {
        Iterator<Map.Entry<Activity,List<ActivityStateListener>>> it = activityListeners.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Activity,List<ActivityStateListener>> entry = it.next();
            List<ActivityStateListener> alsts = entry.getValue();
            if (alsts != null && !alsts.isEmpty()) {

                // Listeners stay registered after they fire, so a later refresh for the same user
                // reaches them again until removeActivityListeners drops them.
                for (ActivityStateListener l : alsts) {

                    if (l.userId.equals(userId)) {
                        l.onStateChanged(userId, online);
                    }
                }
            }
        }
    }

    /**
     * Emptying the removed list means none of this Activity's listeners receive later refreshes.
     */
    public void removeActivityListeners(Activity act) {
        List<ActivityStateListener> alsts = activityListeners.remove(act);
        if (alsts != null) {
            alsts.clear();
        }
    }


    public boolean isReady() {
        return this.onlineService != null && this.started;
    }

    /**
     * A changed value reschedules at once, so a batch query runs immediately with the new period,
     * even if polling was not running before. The new value also changes how long single-user
     * cache entries stay fresh. An unchanged value does nothing.
     */
    public void setIntervalMinutes(int minutes) {
        if (this.intervalMinutes != minutes) {

            this.intervalMinutes = minutes;
            stopPolling();
            startPolling();
        }
    }

    /**
     * Runs the first batch query immediately (delay 0), then every intervalMinutes minutes on the
     * single scheduler thread. pollTask keeps only the newest task, so stopPolling must come first
     * when rescheduling.
     */
    void startPolling() {

        this.log("start timer task duration is %d", new Object[]{Integer.valueOf(this.intervalMinutes)});
        pollTask = this.scheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                ContactService.this.log("start timer task query batch online state");
                ContactService.this.queryOnlineStates();
            }
        }, 0L, (long) this.intervalMinutes, TimeUnit.MINUTES);
    }

    /**
     * cancel(true) may interrupt a batch query already running. Nulling pollTask lets addListener
     * start polling again.
     */
    void stopPolling() {
        if (pollTask != null) {
            pollTask.cancel(true);
            pollTask = null;
        }
    }

    /**
     * Polling begins with the first listener added after init. Listeners added before init do not
     * start it.
     */
    public void addListener(OnlineStatesListener listener) {
        this.listeners.add(listener);
        if (this.pollTask == null && this.started) {
            this.startPolling();
        }
    }

    public void removeListener(OnlineStatesListener listener) {
        this.listeners.remove(listener);
        if (ContactService.this.listeners.isEmpty()) {
            log("no rigister,and stop timer task");
            stopPolling();
        }
    }


    /**
     * Subclasses implement handleStateChange. The Activity is fixed at construction, and
     * queryOnlineState fills in userId.
     */
    public static abstract class ActivityStateListener implements OnlineStateChangeListener {
        /**
         * Null until queryOnlineState assigns it, and dispatchStateChange compares against it.
         */
        private String userId;
        private Activity activity;

        public ActivityStateListener(Activity act) {
            activity = act;
        }

        // Forwards the state only while the owning activity is still alive.
        @Override
        final public void onStateChanged(String userId, boolean online) {
            Activity act = this.activity;
            if (act != null && !act.isFinishing() && !act.isDestroyed()) {
                handleStateChange(userId, online);
            }
        }

        abstract public void handleStateChange(String userId, boolean online);
    }
}
