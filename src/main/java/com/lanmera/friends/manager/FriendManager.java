/*
 * Keeps two in-memory caches of user records keyed by account id, one for friends and one for
 * strangers, in a process-wide singleton. It fills them through a second class,
 * com.lanmera.friends.FriendManager. loadFriends publishes loading, success or error states to a
 * MediatorLiveData and, on success, replaces the whole friends map. loadFriend and getFriend
 * answer from the maps first, then fall back to an asynchronous or a direct lookup, and put each
 * fetched record in friends or strangers by its isFriend flag. markAsFriend and demoteFriend move
 * a record between the maps and rewrite its relative value.
 */
package com.lanmera.friends.manager;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;

import com.lanmera.base.api.Pack;
import com.lanmera.common.api.ApiCallback2;
import com.lanmera.friends.callback.FriendCallback;
import com.lanmera.friends.model.Friend;
import com.lanmera.friends.model.FriendListResponse;
import com.lanmera.friends.viewmodel.Resource;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Tracks friends and strangers, and queries them from local state.
 */
public class FriendManager {

    /**
     * volatile, so a thread passing the unlocked null check in getInstance sees a fully built
     * instance.
     */
    private static volatile FriendManager instance;

    private ConcurrentHashMap<String, Friend> friends = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, Friend> strangers = new ConcurrentHashMap<>();

    private MediatorLiveData<Resource<FriendListResponse>> friendsLiveData = new MediatorLiveData<>();

    private FriendManager() {
    }

    public static FriendManager getInstance() {
        if (instance == null) {
            synchronized (FriendManager.class) {
                if (instance == null) {
                    instance = new FriendManager();
                }
            }
        }
        return instance;
    }

    /**
     * Check if an user is friend.
     */
    public boolean isFriend(String accountId) {
        return friends.containsKey(accountId);
    }

    /**
     * Get the ids of the friends tracked.
     */
    public Set<String> getFriendIds() {
        // ConcurrentHashMap's key set is a live view: later changes show through, and removing an
        // id from it removes that friend.
        return friends.keySet();
    }

    /**
     * Looks in strangers first, then in getFriend, which may run a direct lookup and cache the
     * record. The record found gets relative 3 and is put in friends, and any strangers entry
     * stays where it is. An id that neither step resolves changes nothing.
     */
    public void markAsFriend(String accountId) {
        Friend stranger = strangers.get(accountId);
        if (stranger == null) {
            stranger = getFriend(accountId);
        }
        if (stranger != null) {
            stranger.setRelative(3);
            friends.put(accountId, stranger);
        }
    }

    public LiveData<Resource<FriendListResponse>> getFriendsLiveData() {
        return friendsLiveData;
    }

    /**
     * Load friends and publish the result to the live data.
     */
    public boolean loadFriends() {
        // Posted first, so observers see loading before any result. postValue may be called from
        // any thread and hands the value to the main thread.
        friendsLiveData.postValue(Resource.loading(FriendListResponse.EMPTY));

        com.lanmera.friends.FriendManager.getInstance().loadFriendList(new ApiCallback2() {

            @Override
            public void onSuccess(Object responsePack) {
                handleResponse((Pack) responsePack);
            }

            @Override
            public void onFailure(Object responsePack) {
                handleFailure((Pack) responsePack);
            }

            public void handleResponse(Pack<FriendListResponse> responsePack) {
                // A null pack, data or list is treated as failure, so any SUCCESS posted here
                // always carries a non-null friends list.
                if (responsePack == null || responsePack.data == null || responsePack.data.friends == null) {
                    handleFailure(responsePack);
                } else {
                    friendsLiveData.postValue(Resource.success(responsePack.data));

                    // The friends map is rebuilt only on this path; on an error the previous map
                    // is kept.
                    replaceFriends(responsePack.data.friends);
                }
            }

            public void handleFailure(Pack<FriendListResponse> responsePack) {
                friendsLiveData.postValue(Resource.error(FriendListResponse.EMPTY));
            }
        });

        // Always returns true; the outcome arrives only through the live data.
        return true;
    }

    /**
     * Clears the map, then refills it. If two entries share an account id, the later one in the
     * list wins.
     */
    private void replaceFriends(List<Friend> friendList) {
        friends.clear();
        for (Friend friend : friendList) {
            friends.put(friend.getAccountId(), friend);
        }
    }

    /**
     * Answers at once from the friends or strangers map when possible; otherwise fetchFriend
     * calls back later, or never if the callback is null.
     */
    public void loadFriend(final String accountId, final FriendCallback callback) {
        Friend f = friends.get(accountId);
        if (f == null) {
            f = strangers.get(accountId);
        }

        if (f != null) {
            if (callback != null) {
                callback.onFriendLoaded(f);
            }
        } else {
            fetchFriend(accountId, callback);
        }
    }

    /**
     * Retrieves details about an user and keeps them by account id.
     */
    public void fetchFriend(final String accountId, final FriendCallback callback) {
        com.lanmera.friends.FriendManager.getInstance().loadUserDetail(accountId, new ApiCallback2() {

            @Override
            public void onSuccess(Object friend) {
                handleFriend((Friend) friend);
            }

            @Override
            public void onFailure(Object friend) {
                // The failure payload is ignored, and every failure is reported as not found.
                handleFailure((Friend) friend);
            }

            // The record is cached under the requested accountId before the callback runs, so a
            // loadFriend call made inside the callback is answered from the map at once.
            public void handleFriend(Friend friend) {
                if (friend != null) {
                    if (friend.isFriend()) {
                        friends.put(accountId, friend);
                    } else {
                        strangers.put(accountId, friend);
                    }

                    if (callback != null) {
                        callback.onFriendLoaded(friend);
                    }
                } else {
                    if (callback != null) {
                        callback.onFriendNotFound();
                    }
                }
            }

            public void handleFailure(Friend friend) {
                if (callback != null) {
                    callback.onFriendNotFound();
                }
            }
        });
    }

    /**
     * Query detailed information of an user.
     */
    public Friend getFriend(String accountId) {
        // Unlike fetchFriend, this path caches the record under its own getAccountId. The caller
        // gets the value straight back from getUserDetailSync instead of through a callback. It
        // returns null when no source knows the id.
        Friend f = friends.get(accountId);
        if (f == null) {
            f = strangers.get(accountId);
            if (f == null) {
                f = com.lanmera.friends.FriendManager.getInstance().getUserDetailSync(accountId);
                if (f != null) {
                    if (f.isFriend()) {
                        friends.put(f.getAccountId(), f);
                    } else {
                        strangers.put(f.getAccountId(), f);
                    }
                }
            }
        }

        return f;
    }

    /**
     * Moves the record from friends to strangers and sets relative 0. An id that is not in friends
     * changes nothing.
     */
    public void demoteFriend(String accountId) {
        if (friends != null) {
            Friend friend = friends.remove(accountId);
            if (friend != null) {
                friend.setRelative(0);
                strangers.put(accountId, friend);
            }
        }
    }

}
