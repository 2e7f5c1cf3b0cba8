package com.lanmera.router.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanmera.app.XgameApplication;
import com.lanmera.common.util.Logger;
import com.lanmera.router.core.route.RouteBuilder;
import com.lanmera.uri.LowerCaseCache;
import com.lanmera.uri.UrlUtils;

import java.util.Map;

/**
 * Opens screens by URL from the routes RouteTable registers.
 * A URL resolves by its exact key first. Otherwise http(s) goes to the web route, and any other
 * URL goes by its path and fragment, then its path alone, among the app's own routes (those under
 * scheme://host), whatever its scheme and host. Query parameters become intent extras, typed by
 * UrlUtils.parseQuery, and the fragment the extra "uri_param_fragment"; the RouteBuilder's extras
 * follow, and its request code and flags apply.
 */
public class Router {

    public static final String EXTRA_REQUEST_CODE = "com.lanmera.xrouter.activity.request_code";
    public static final String EXTRA_FLAGS = "com.lanmera.xrouter.activity.flags";
    public static final String EXTRA_FRAGMENT = "uri_param_fragment";

    private static final String TAG = "Router";
    private static final String WEB_ROUTE = "http://*/*";

    private static Context appContext;
    private static String defaultScheme;
    private static String defaultHost;
    private static Map<String, String> routes;
    private static LowerCaseCache<String> pathRoutes;

    public static void init(Context context, String scheme, String host, Map<String, String> routeMap) {
        appContext = context.getApplicationContext();
        defaultScheme = scheme;
        defaultHost = host;
        routes = routeMap;
        pathRoutes = new LowerCaseCache<>();
        String origin = defaultOrigin();
        for (Map.Entry<String, String> route : routeMap.entrySet()) {
            if (UrlUtils.getOrigin(route.getKey()).equalsIgnoreCase(origin)) {
                Uri uri = Uri.parse(route.getKey());
                String path = UrlUtils.normalizePath(route.getKey());
                if (!TextUtils.isEmpty(uri.getFragment())) {
                    pathRoutes.put(path + "#" + uri.getFragment(), route.getValue());
                }
                if (pathRoutes.get(path) == null) {
                    pathRoutes.put(path, route.getValue());
                }
            }
        }
    }

    /**
     * scheme://host of the app's own routes.
     */
    public static String defaultOrigin() {
        return UrlUtils.joinSchemeHost(defaultScheme, defaultHost);
    }

    /**
     * The screen for a scheme that no route names: the web screen for http(s), else null.
     */
    public static String fallbackRoute(String scheme) {
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            return routes == null ? null : routes.get(WEB_ROUTE);
        }
        return null;
    }

    /**
     * The activity class name for the URL, or null.
     */
    public static String resolve(String url) {
        if (routes == null || TextUtils.isEmpty(url)) {
            return null;
        }
        String target = routes.get(url);
        if (target != null) {
            return target;
        }
        Uri uri = Uri.parse(url);
        target = fallbackRoute(uri.getScheme());
        if (target != null) {
            return target;
        }
        String path = UrlUtils.normalizePath(url);
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        if (!TextUtils.isEmpty(uri.getFragment())) {
            target = pathRoutes.get(path + "#" + uri.getFragment());
        }
        return target != null ? target : pathRoutes.get(path);
    }

    public static void open(String url) {
        open(null, new RouteBuilder(url));
    }

    public static void openUri(String url) {
        open(url);
    }

    public static void openUrl(String url) {
        open(url);
    }

    public static void navigate(String url) {
        open(url);
    }

    public static void navigate(RouteBuilder builder) {
        open(null, builder);
    }

    public static void open(RouteBuilder builder) {
        open(null, builder);
    }

    /**
     * Starts the screen from the given activity, else from the current one, else from the
     * application as a new task. A request code starts it for a result when an activity is there.
     */
    public static void open(Activity activity, RouteBuilder builder) {
        if (!UrlUtils.isOk(builder)) {
            return;
        }
        String url = builder.getUrl();
        String target = resolve(url);
        if (target == null) {
            Logger.warn(TAG, "no route for " + url);
            return;
        }
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setClassName(appContext.getPackageName(), target);
        Map<String, Object> params = UrlUtils.parseQuery(uri.getQuery());
        if (params != null) {
            RouteBuilder query = new RouteBuilder(url);
            for (Map.Entry<String, Object> param : params.entrySet()) {
                query.withParam(param.getKey(), param.getValue());
            }
            intent.putExtras(query.getExtras());
        }
        if (uri.getFragment() != null) {
            intent.putExtra(EXTRA_FRAGMENT, uri.getFragment());
        }
        Bundle extras = builder.getExtras();
        int requestCode = extras.getInt(EXTRA_REQUEST_CODE, -1);
        intent.addFlags(extras.getInt(EXTRA_FLAGS, 0));
        extras.remove(EXTRA_REQUEST_CODE);
        extras.remove(EXTRA_FLAGS);
        intent.putExtras(extras);

        Activity from = activity != null ? activity : XgameApplication.getCurrentActivity();
        if (from != null && !from.isFinishing()) {
            if (requestCode >= 0) {
                from.startActivityForResult(intent, requestCode);
            } else {
                from.startActivity(intent);
            }
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(intent);
        }
    }
}
