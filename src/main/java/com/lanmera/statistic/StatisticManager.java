/*
 * Static front end for event statistics. init calls g with fixed keys and the channel, installs a
 * MiStatUploader, and, when the saved user policy is 1, calls g.a(true) and sends the user id.
 * setUserPolicy saves and applies a new policy. The track methods copy a cached set of device and
 * app fields, add their own fields, and hand the map to trackEvent, which converts it with
 * toStatParams for g.a.
 */
package com.lanmera.statistic;

import android.content.Context;
import android.os.Build;
import android.util.ArrayMap;

import com.lanmera.account.AccountManager;
import com.lanmera.account.model.User;
import com.lanmera.app.ChannelUtil;
import com.lanmera.app.XgameApplication;
import com.lanmera.common.util.AppVersionUtil;
import com.lanmera.common.util.DeviceUtil;
import com.lanmera.common.util.NetworkUtils;
import com.lanmera.common.util.SharedPrefs;
import com.google.common.collect.Maps;
import com.xiaomi.stat.g;
import com.xiaomi.stat.h;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class StatisticManager {
    private static final String TAG = StatisticManager.class.getSimpleName();
    private static Map<String, String> commonParams;
    private static WeakReference<Context> contextRef;

    private StatisticManager() {
    }

    public static void init(Context context) {
        g.a(context, "YOUR_APP_ID", "YOUR_APP_KEY", true, ChannelUtil.getChannel());
        g.setUploader(new MiStatUploader());
        g.a(true, Locale.getDefault().getCountry());
        // The saved flag defaults to 0, so these calls are skipped at startup until setUserPolicy
        // has stored 1.
        if (SharedPrefs.getInt(context, "user_policy_state", 0) == 1) {
            g.a(true);
            setUserId();
        }
        g.b(false);
        contextRef = new WeakReference<Context>(context);
    }

    /**
     * Storing the value lets the next init reapply it. Any policy other than 1, such as 2, is
     * saved as 0 and passes false.
     */
    public static void setUserPolicy(Context context, int policy) {
        if (policy == 1) {
            SharedPrefs.putInt(context, "user_policy_state", 1);
            g.a(true);
            setUserId();
        } else {
            SharedPrefs.putInt(context, "user_policy_state", 0);
            g.a(false);
        }
    }

    public static void setUserId() {
        User user = AccountManager.getInstance().getUser();
        if (user != null) {
            // The numeric id is turned into a string, so 42 becomes "42". Nothing is sent when
            // getUser returns null.
            g.a("" + user.getId());
        }
    }

    public static void trackStockEvent(String event, String subtype, String stockId, String stockName,
                                       String stockType, String url, String page, String section,
                                       Map<String, String> maps) {
        // A null or empty event name is dropped without tracking anything.
        if (event == null || event.length() == 0) {
            return;
        }

        // buildCommonParams returns a fresh copy, so the puts below never touch the cached common
        // fields.
        Map<String, String> commonParams = buildCommonParams();
        commonParams.put("subtype", subtype);
        commonParams.put("stock_id", stockId);
        commonParams.put("stock_name", stockName);
        commonParams.put("stock_type", stockType);
        commonParams.put("url", url);
        commonParams.put("page", page);
        commonParams.put("section", section);

        // Extra entries go in last, so a key such as "page" in maps overrides the page argument.
        if (maps != null && maps.size() > 0) {
            commonParams.putAll(maps);
        }

        trackEvent(event, null, commonParams);
    }

    public static void trackActionEvent(String event, String actionPath, String actionType,
                                        String actionName, Map<String, String> defaultParams, Map<String, String> maps) {
        if (event == null || event.length() == 0) {
            return;
        }

        Map<String, String> commonParams = buildCommonParams();
        commonParams.put("action_path", actionPath);
        commonParams.put("action_type", actionType);
        commonParams.put("action_name", actionName);
        // defaultParams are used only when maps is null or empty. When maps has entries, the
        // defaults are ignored entirely.
        if (maps != null && maps.size() > 0) {
            commonParams.putAll(maps);
        } else if (defaultParams != null) {
            commonParams.putAll(defaultParams);
        }

        trackEvent(event, null, commonParams);
    }

    public static void trackEvent(String event, String label, Map<String, String> maps) {
        h params = toStatParams(maps);

        // toStatParams gives null for a null or empty map, which selects the two-argument g.a.
        if (params == null) {
            g.a(event, label);
        } else {
            g.a(event, label, params);
        }
    }

    /**
     * app_id	应用 ID
     * model	机型
     * device_id	唯一 ID
     * version	当前应用的版本信息
     * bag	包名
     * system_version	系统版本
     * telecoms	运营商
     * platform	平台信息  	Android
     * lang	语言
     * region	区域
     */

    private static Map<String, String> buildCommonParams() {
        // The fields are computed on the first call and reused for the rest of the process, so
        // language, region and operator keep the values seen then.
        if (commonParams == null) {
            commonParams = Maps.newHashMap();

            String deviceId = DeviceUtil.getDeviceId(XgameApplication.getInstance());
            Locale locale = Locale.getDefault();
            String abTestId = DeviceUtil.getAbTestId(XgameApplication.getInstance());

            commonParams.put("app_id", "YOUR_STAT_APP_ID");
            commonParams.put("d_channel", ChannelUtil.getChannel());
            commonParams.put("model", DeviceUtil.getModel());
            commonParams.put("device_id", deviceId);
            // The key passes through StatisticReporter.formatKey. The value is the real version
            // name only when useRealVersion is set, and otherwise the fixed "T1.00".
            commonParams.put(StatisticReporter.formatKey("version"), StatisticReporter.useRealVersion ? AppVersionUtil.getVersionName(XgameApplication.getInstance()) : "T1.00");
            commonParams.put("bag", XgameApplication.getInstance().getPackageName());
            commonParams.put("system_version", Build.VERSION.RELEASE);
            commonParams.put("telecoms", NetworkUtils.getOperator(XgameApplication.getInstance()));
            commonParams.put("platform", "Android");
            commonParams.put("lang", locale.getLanguage());
            commonParams.put("region", locale.getCountry());
            commonParams.put("abtestid", abTestId);
        }

        // The 12 cached fields are copied into a new map, so callers can add and override keys
        // freely.
        Map<String, String> result = new ArrayMap<>(16);
        result.putAll(commonParams);
        return result;
    }

    /**
     * Copies each entry into a new h through its a(key, value) method, and returns null for a null
     * or empty map.
     */
    public static h toStatParams(Map<String, String> params) {
        h statParams = null;

        if (params != null && params.size() != 0) {
            statParams = new h();
            Set<Map.Entry<String, String>> set = params.entrySet();
            for (Map.Entry<String, String> entry : set) {
                statParams.a(entry.getKey(), entry.getValue());
            }
        }

        return statParams;
    }
}
