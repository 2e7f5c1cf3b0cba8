package com.lanmera.uri;

import android.net.Uri;
import android.text.TextUtils;

import com.lanmera.router.core.Router;
import com.lanmera.app.XgameApplication;
import com.lanmera.common.util.AppVersionUtil;
import com.lanmera.common.util.Logger;
import com.lanmera.router.core.route.RouteBuilder;

import java.util.HashMap;
import java.util.Map;

/**
 * URL工具
 */
public class UrlUtils {

	/**
	 * 通过小写key，实现key大小写不敏感
	 * @param key
	 * @return
	 */
	public static String normalizeKey(String key) {
		// Null and empty keys come back unchanged.
		return !TextUtils.isEmpty(key) ? key.toLowerCase() : key;
	}

	public static String emptyIfNull(String key) {
		return key == null ? "" : key;
	}

	/**
	 * 将scheme和host组装为 scheme://host
	 * @param scheme
	 * @param host
	 * @return
	 */
	public static String joinSchemeHost(String scheme, String host) {
		final StringBuilder sb = new StringBuilder();
		// A null scheme or host becomes empty, e.g. (null, "Host") gives "://host".
		sb.append(emptyIfNull(normalizeKey(scheme)))
				.append("://")
				.append(emptyIfNull(normalizeKey(host)));
		return sb.toString();
	}

	/**
	 * 获取路由的origin，orgin的格式为：scheme://host
	 * @param route
	 * @return
	 */
	public static String getOrigin(String route) {
		if(TextUtils.isEmpty(route)) {
			return "";
		}
		// The "://" must follow at least one character; "://x" or a bare path falls back to the
		// default origin. Parts are not lower-cased here, unlike originOf.
		if(route.indexOf("://") > 0) {
			final Uri uri = Uri.parse(route);
			return uri.getScheme() + "://" + uri.getHost();
		}
		return Router.defaultOrigin();
	}

	/**
	 * 获取路由的path, path的格式为：/path/to/some/place
	 * @param route
	 * @return
	 */
	public static String normalizePath(String route) {
		if(TextUtils.isEmpty(route)) {
			return "";
		}
		// A route with no leading slash and no scheme, e.g. "a/b", yields "". A URI without a path
		// yields null.
		if(!route.startsWith("/")){
			if(route.indexOf("://") > 0) {
				final Uri uri = Uri.parse(route);
				final String path = uri.getPath();
				return ensureLeadingSlash(path);
			}
			return "";
		}
		return route;
	}

	/**
	 * 将URI转换为origin，origin的格式为：scheme://host
	 * @param route
	 * @return
	 */
	public static String originOf(Uri route) {
		if(route == null) {
			return null;
		}
		return joinSchemeHost(route.getScheme(), route.getHost());
	}


	/**
	 * 追加url参数
	 * @param uri
	 * @param data
	 * @return
	 */
	public static Uri addQueryParams(Uri uri, Map<String, String> data) {
		if(uri == null || data == null || data.isEmpty()) {
			return uri;
		}
		final Uri.Builder builder = uri.buildUpon();
		try {
			for(String key : data.keySet()) {
				// Parameters already on the URI keep their value, and empty keys are skipped.
				if(!TextUtils.isEmpty(key) && uri.getQueryParameter(key) == null) {
					builder.appendQueryParameter(key, data.get(key));
				}
			}
			uri = builder.build();
		} catch(Exception e) {
			// On failure the original URI is returned.
			Logger.error(e);
		}
		return uri;
	}

	/**
	 * 路由补齐斜杠
	 * @param path
	 * @return
	 */
	public static String ensureLeadingSlash(String path) {
		return (path != null && !path.startsWith("/")) ? "/" + path : path;
	}

	/**
	 * 是否路由是否包含斜杠
	 * @param path
	 * @return
	 */
	public static boolean hasLeadingSlash(String path) {
		return !TextUtils.isEmpty(path) && path.startsWith("/");
	}

	/**
	 * scheme默认的路由
	 * @param scheme
	 * @return
	 */
	public static String fallbackOf(String scheme) {
		return Router.fallbackRoute(scheme);
	}

	/**
	 * 解析query参数
	 * @param query
	 * @return
	 */
	public static Map<String, Object> parseQuery(String query) {
		if(!TextUtils.isEmpty(query)) {
			final Map<String, Object> params = new HashMap<>();
			// Pieces without '=' or with an empty name are skipped, and "a=" stores null. Values
			// are not URL-decoded, and a repeated name keeps the last value.
			String values[] = query.split("&");
			if(values != null && values.length > 0) {
				for(String param : values) {
					int equ = param.indexOf("=");
					if(equ > 0) {
						String name = param.substring(0, equ);
						String value = equ < param.length() - 1 ? param.substring(equ + 1) : null;
						params.put(name, parseTypedValue(value));
					}
				}
			}
			return params;
		}
		// An empty query gives null, not an empty map.
		return null;
	}

	/**
	 * 解析出真实的参数类型
	 * @param value
	 * @return
	 */
	public static Object parseTypedValue(String value) {
		Object object;
		// A two-character prefix selects the type, e.g. "$I42" gives Integer 42 and "$Bx" gives
		// false. A bad number such as "$Iabc" throws NumberFormatException.
		if(TextUtils.isEmpty(value)) {
			object = null;
		} else if(value.startsWith("$I")) {
			object = Integer.valueOf(value.substring(2));
		} else if(value.startsWith("$L")) {
			object = Long.valueOf(value.substring(2));
		} else if(value.startsWith("$F")) {
			object = Float.valueOf(value.substring(2));
		} else if(value.startsWith("$D")) {
			object = Double.valueOf(value.substring(2));
		} else if(value.startsWith("$B")) {
			object = Boolean.valueOf(value.substring(2));
		} else {
			object = value;
		}
		return object;
	}

	public static boolean isEmpty(String text) {
		return TextUtils.isEmpty(text);
	}

	/**
	 * True for an http(s) URL with a host.
	 */
	public static boolean isValidUrl(String url) {
		if (TextUtils.isEmpty(url)) {
			return false;
		}
		final Uri uri = Uri.parse(url);
		return ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme()))
				&& !TextUtils.isEmpty(uri.getHost());
	}

	/**
	 * The last path segment of the URL, without query or fragment; "" when there is none.
	 */
	public static String getFileName(String url) {
		if (TextUtils.isEmpty(url)) {
			return "";
		}
		final String segment = Uri.parse(url).getLastPathSegment();
		return segment == null ? "" : segment;
	}

	public static boolean isOk(RouteBuilder route) {
		return route == null ? false : route.isValid();
	}

	/**
	 * 获取路由的scheme
	 * @param route
	 * @return
	 */
	public static String getScheme(String route) {
		// An empty route gives "", but a route without a scheme gives null.
		if(TextUtils.isEmpty(route)) {
			return "";
		}
		int schemeIndex = route.indexOf("://");
		return schemeIndex > 0 ? route.substring(0, schemeIndex) : null;
	}

	/**
	 * 追加一个key-value的参数到路由
	 * @param route
	 * @param key
	 * @param value
	 */
	public static String appendParam(String route, String key, String value){
		final Map<String, String> data = new HashMap<>();
		// A key already present in the route is not replaced.
		data.put(key, value);
		return addQueryParamsToUrl(route, data);
	}

	/**
	 * Adds the app's language and version to a web page URL, so the page answers in the user's
	 * language for this version. Parameters the URL already has stay.
	 */
	public static String appendDefaultParams(String url) {
		final Map<String, String> data = new HashMap<>();
		data.put("lang", java.util.Locale.getDefault().getLanguage());
		data.put("version", AppVersionUtil.getVersionName(XgameApplication.getAppContext()));
		return addQueryParamsToUrl(url, data);
	}

	/**
	 * 将map参数追加到路由的query参数中
	 * @param route
	 * @param data
	 * @return
	 */
	public static String addQueryParamsToUrl(String route, Map<String, String> data) {
		return addQueryParams(Uri.parse(route), data).toString();
	}

}
