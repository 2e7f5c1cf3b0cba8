/*
 * Keeps the signed-in user's blacklist state in memory and in SharedPrefs, and syncs it with the
 * setting service. A lazily created singleton registers itself on the default EventBus. A checked
 * login then loads list type 3 and triggers the reply red-point check, and a logout event clears
 * the stored ids. Ids the user has blocked live in blackIdSet, mirrored as a ';'-separated string
 * under sp_key_blackrelationship. Entries of lists the user appears on (type 4) live in
 * blackInfoMap. Each network call enqueues a PackHandler whose success path updates local state
 * first and then forwards to the optional SettingObserver.
 */
package com.lanmera.setting.listener;

import android.text.TextUtils;
import android.util.ArrayMap;

import com.google.gson.JsonObject;
import com.lanmera.app.XgameApplication;
import com.lanmera.base.ServiceLocator;
import com.lanmera.base.mvp.result.PackHandler;
import com.lanmera.common.util.Logger;
import com.lanmera.common.util.SharedPrefs;
import com.lanmera.setting.api.SettingObserver;
import com.lanmera.setting.bean.BlackInfo;
import com.lanmera.usercenter.login.event.LoginFlag;
import com.lanmera.usercenter.login.event.LoginModel;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 黑名单管理器
 *
 */
public class BlacklistManager {

    private final String TAG = getClass().getSimpleName();
    
    /**
     * A set, so registering the same listener twice keeps a single entry. It holds strong
     * references until unregisterListener is called.
     */
    private android.support.v4.util.ArraySet<BlacklistListener> listeners = new android.support.v4.util.ArraySet<BlacklistListener>();
    
    /**
     * Holder idiom: INSTANCE is built the first time getInstance runs, and that construction is
     * what subscribes the manager to EventBus.
     */
    private static class InstanceHolder{
        public static BlacklistManager INSTANCE = new BlacklistManager();
    }
    /**
     * Keyed by accountId. It is filled by type-4 loads and by markBlackInfo placeholders, and
     * emptied by each new type-4 load.
     */
    private ArrayMap<String, BlackInfo> blackInfoMap = new ArrayMap<String, BlackInfo>();
    /**
     * Used as a set of ids the user has blocked, so values are always empty strings. Key order is
     * hash order, so the order of the persisted string is not stable.
     */
    private HashMap<String, String> blackIdSet = new HashMap<>();

    private BlacklistManager() {
        EventBus.getDefault().register(this);
    }
    
    public static BlacklistManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 清空黑名单
     */
    public void clearBlackList() {
        if (blackIdSet != null) {
            blackIdSet.clear();
        }
        // Stores an empty string rather than deleting the key; blackInfoMap is left as it is.
        String result = "";
        SharedPrefs.putString(XgameApplication.getContext(),
                "sp_key_blackrelationship", result);
    }

    /**
     * 保存黑名单列表
     */
    private void saveBlackList(List<BlackInfo> list) {
        // A null list counts as empty, so the set and the stored string both become empty.
        int len = list == null ? 0 : list.size();
        // Replaces the set wholesale, so ids added locally but missing from the server list are
        // dropped.
        blackIdSet.clear();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) {
            BlackInfo cur = list.get(i);
            // Every id is followed by ';': ids 7 and 9 persist as "7;9;", while addBlackLocal
            // writes "7;9" for the same set. A null accountId becomes the text "null" here and the
            // key "null" below.
            sb.append(cur.accountId).append(";");
            blackIdSet.put(String.valueOf(cur.accountId), "");
        }
        String result = sb.toString();
        if (Logger.isEnabled()) {
            Logger.info(TAG, "黑名单列表："+result);
        }
        SharedPrefs.putString(XgameApplication.getContext(),
                "sp_key_blackrelationship", result);
    }

    /**
     * 注册黑名单监听
     */
    public void registerListener(BlacklistListener listener) {
        // getClass on a null listener throws before anything is added.
        Logger.debug(TAG,"register listener " + listener.getClass().getName());
        listeners.add(listener);
    }

    /**
     * This is called only after a successful addBlack, so removals never reach listeners.
     */
    private void notifyBlackAdded(String userId) {
        for (BlacklistListener listener : listeners) {
            listener.onBlackChanged(userId);
        }
    }

    public void unregisterListener(BlacklistListener listener) {
        // Matches by identity, not equals, and stops at the first hit; an unknown listener is
        // ignored.
        Iterator<BlacklistListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            if (listener == iterator.next()) {
                iterator.remove();
                Logger.debug(TAG, "unregister listener " + listener.getClass().getName() + " success");
                return;
            }
        }
    }

    /**
     * 移除黑名单
     */
    public void removeBlackLocal(String userId) {
        // Empty ids are ignored. An id not in the set still causes the stored string to be
        // rewritten from the remaining keys, in the trailing-';' format of saveBlackList.
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        blackIdSet.remove(userId);
        StringBuilder sb = new StringBuilder();
        Iterator<String> keys = blackIdSet.keySet().iterator();
        while (keys.hasNext()) {
            String key = keys.next();
            sb.append(key).append(";");
        }
        String result = sb.toString();
        if(Logger.isEnabled()) {
            Logger.info(TAG, "移除黑名单userId："+ userId);
            Logger.info(TAG, "当前黑名单列表："+result);
        }
        SharedPrefs.putString(XgameApplication.getContext(),
                "sp_key_blackrelationship", sb.toString());
    }

    /**
     * 添加到黑名单
     */
    private void addBlackLocal(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        // Adding an id already present leaves the set unchanged but still rewrites prefs.
        blackIdSet.put(userId, "");
        String result = TextUtils.join(";", blackIdSet.keySet());
        if(Logger.isEnabled()) {
            Logger.info(TAG, "添加到黑名单userId："+userId);
            Logger.info(TAG, "当前黑名单列表："+result);
        }
        SharedPrefs.putString(XgameApplication.getContext(),
                "sp_key_blackrelationship", result);
    }

    /**
     * 查询是否在黑名单中
     */
    public synchronized boolean isBlack(String userId) {
        // A null id yields false, since no code here puts a null key.
        return blackIdSet.containsKey(userId);
    }

    /**
     * 加载我的（3）或者我在别人的（4）黑名单列表
     */
    public synchronized void loadBlackList(final int type, final SettingObserver observer) {
        // The success path always ends by passing the list to the observer. This happens even when
        // the list is null or type is neither 3 nor 4, in which case nothing is cached.
        PackHandler handler = new PackHandler<List<BlackInfo>>() {
            @Override
            protected void onSuccess2(List<BlackInfo> list) {
                handleBlackList(list);
            }

            protected void handleBlackList(List<BlackInfo> list) {
                if(list != null) {
                    if(type == 3) {
                        //加载黑名单列表并缓存数据
                        saveBlackList(list);
                    } else if(type == 4) {
                        //保存我在别人的黑名单列表上的数据
                        cacheBlackInfo(list) ;
                    }
                }
                // The observer runs after caching, so it can query isBlack or getBlackInfo for the
                // new data.
                if(observer != null) {
                    observer.onSuccess2(list);
                }
            }

            @Override
            protected void onError(String errorMsg) {
                Logger.debug(TAG, "加载我的（3）或者我在别人的（4）黑名单列表失败 error="+errorMsg+",type="+type);
                if(observer != null) {
                    observer.onError(errorMsg);
                }
            }

            @Override
            protected void onFinish() {
                if(observer != null) {
                    observer.onFinish();
                }
            }
        };
        // enqueue is asynchronous, so synchronized only covers building and queuing the request;
        // the callbacks run later, after the lock is released.
        ServiceLocator.getSettingService().getBlackList(type).enqueue(handler);
    }

    /**
     * 我在别人的黑名单列表中的数据，格式化后保持到arrayMap中，方便查询。
     */
    private void cacheBlackInfo(List<BlackInfo> list) {
        //先清空
        blackInfoMap.clear();

        int size = list == null ? 0 : list.size();
        if(size > 0) {
            // Duplicate accountIds keep the last entry in list order.
            for (BlackInfo item : list) {
                //条目数据存在缓存map中
                 blackInfoMap.put(item.accountId, item);
            }
        }
    }

    /**
     * 查询我在别人黑名单条目数据
     */
    public BlackInfo getBlackInfo(String userId) {
        // Returns null when the id was not in the last type-4 load and was not marked.
        return blackInfoMap.get(userId);
    }

    /**
     * 将userId记录到本地缓存
     */
    public void markBlackInfo(String userId) {
        // Stores a placeholder with all fields null and time 0. getBlackInfo then returns non-null
        // for this id until the next type-4 load clears the map.
        BlackInfo info = new BlackInfo();
        blackInfoMap.put(userId, info);
    }

    /**
     * 移除本地缓存
     */
    public void removeBlackInfo(String userId) {
        blackInfoMap.remove(userId);
    }

    /**
     * 添加到黑名单
     */
    public synchronized void addBlack(final String userId, int source, final SettingObserver observer) {
        // An empty id returns at once, without any observer callback, onFinish included.
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        PackHandler handler = new PackHandler<JsonObject>() {
            @Override
            protected void onSuccess2(JsonObject json) {
                handleSuccess(json);
            }

            protected void handleSuccess(JsonObject json) {
                Logger.debug(TAG, "拉黑成功 json="+json.toString());
                // Local state is updated before listeners and the observer run, so isBlack already
                // reports true for them.
                BlacklistManager.getInstance().addBlackLocal(userId);
                //通知监听者
                notifyBlackAdded(userId);
                if(observer != null) {
                    observer.onSuccess2(json);
                }
            }

            @Override
            protected void onError(String errorMsg) {
                Logger.debug(TAG, "拉黑失败 json="+errorMsg);
                if(observer != null) {
                    observer.onError(errorMsg);
                }
            }

            @Override
            protected void onFinish() {
                if(observer != null) {
                    observer.onFinish();
                }
            }
        };
        // source is passed to the service unchanged.
        ServiceLocator.getSettingService().addBlack(userId, source)
                .enqueue(handler);
    }

    /**
     * 移除黑名单
     */
    public synchronized void removeBlack(final String userId, final SettingObserver observer) {
        if (TextUtils.isEmpty(userId)) {
            return;
        }

        PackHandler handler = new PackHandler<JsonObject>() {
            @Override
            protected void onSuccess2(JsonObject json) {
                handleSuccess(json);
            }

            protected void handleSuccess(JsonObject json) {
                Logger.debug(TAG, "移除黑名单成功 json="+json.toString());
                // Updates only blackIdSet and prefs; blackInfoMap and listeners are untouched.
                removeBlackLocal(userId);
                if(observer != null) {
                    observer.onSuccess2(json);
                }
            }

            @Override
            protected void onError(String errorMsg) {
                Logger.debug(TAG, "移除黑名单失败 json="+errorMsg);
                if(observer != null) {
                    observer.onError(errorMsg);
                }
            }

            @Override
            protected void onFinish() {
                if(observer != null) {
                    observer.onFinish();
                }
            }
        };
        ServiceLocator.getSettingService().removeBlack(userId).enqueue(handler);
    }

    /**
     * 登录成功后加载黑名单列表
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(LoginFlag flag) {
        // Only a checked login triggers the load. It passes no observer, so failures are only
        // logged.
        if (flag.checked) {
            getInstance().loadBlackList(3, null);
            //获取报告列表，检查回复
            ReplyRedPoint.checkReplyRedPoint();
        }
    }

    /**
     * 登出之后，清空数据
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogoutEvent(LoginModel flag) {
        // Every LoginModel event clears the ids, whatever its content.
        clearBlackList();
    }

    /**
     * 黑名单变化接口
     */
    public interface BlacklistListener {
        /**
         * Receives the id that was just added.
         */
        void onBlackChanged(String userId);
    }

}
