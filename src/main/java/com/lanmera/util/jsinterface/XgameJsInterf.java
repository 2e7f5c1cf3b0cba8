/*
 * Exposes methods to a WebView's JavaScript. Page scripts call the annotated methods to open
 * routes, reload the page, change the title, read app and account parameters, share, save images
 * and register a refresh callback. These calls arrive off the UI thread, so anything that touches
 * the WebView, the title listener or the share UI is posted to mainHandler. Results go back to the
 * page by loading a javascript: URL that names a callback function. requestNativeRefresh() only
 * records a callback, and native code later calls flushNativeRefresh() to fire it once.
 */
package com.lanmera.util.jsinterface;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.lanmera.account.AccountManager;
import com.lanmera.app.AppUtils;
import com.lanmera.app.ChannelUtil;
import com.lanmera.app.XgameApplication;
import com.lanmera.base.api.DataProtocol;
import com.lanmera.championship.share.ShareChannel;
import com.lanmera.championship.share.ShareContent;
import com.lanmera.championship.share.ShareManager;
import com.lanmera.common.util.AppVersionUtil;
import com.lanmera.common.util.DeviceUtil;
import com.lanmera.common.util.GsonHelper;
import com.lanmera.common.util.NetworkUtils;
import com.lanmera.common.util.ThreadUtils;
import com.lanmera.download.Downloader;
import com.lanmera.download.ServiceLocator;
import com.lanmera.migo.R;
import com.lanmera.router.core.Router;
import com.lanmera.statistic.StatisticReporter;
import com.lanmera.statistic.event.PageViewReport;
import com.lanmera.statistic.event.ReachReport;
import com.lanmera.utils.StorageUtils;
import com.lanmera.util.BirthdayUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class XgameJsInterf {

    /**
     * Held weakly so this object does not keep the WebView reachable; each use checks get() for
     * null and skips the work when the view is gone.
     */
    protected WeakReference<WebView> webViewRef;
    /**
     * Set by requestNativeRefresh() and cleared by flushNativeRefresh(); refreshCallbackName is
     * read only while this flag is true.
     */
    protected boolean refreshPending;
    protected String refreshCallbackName;
    protected OnTitleChangeListener dialog;
    /**
     * Bound to the main looper so that posted work runs on the UI thread, where WebView and view
     * calls must happen.
     */
    protected Handler mainHandler = new Handler(Looper.getMainLooper());

    public XgameJsInterf(WebView web) {
        this.webViewRef = new WeakReference<>(web);
    }

    @JavascriptInterface
    public void startPage(final String pageId) {
        Router.open(pageId);
    }

    @JavascriptInterface
    public void refreshPage(final String url) {
        final WebView web = webViewRef.get();
        if (web != null) {
            // loadUrl must run on the UI thread, so the reload is posted rather than run on the
            // JavaScript bridge thread.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    web.loadUrl(url);
                }
            });
        }
    }

    @JavascriptInterface
    public void setPageTitle(final String pageTitle) {
        if (dialog != null) {
            this.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    dialog.onTitleChange(pageTitle);
                }
            });
        }
    }

    /**
     * 获取app参数
     */
    @JavascriptInterface
    public String getAppParameter() {
        // Returns a JSON string because bridge methods can hand only primitives and Strings back
        // to JavaScript. Every value is read fresh on each call, so a new token or user id shows
        // up the next time the page asks.
        JsonObject params = new JsonObject();
        params.addProperty("appId", "YOUR_APP_ID");
        params.addProperty("token", AccountManager.getInstance().getToken());
        params.addProperty("adToken",AccountManager.getInstance().getAdToken());
        params.addProperty("bailuToken",AccountManager.getInstance().getBailuToken());
        params.addProperty("appChannel", ChannelUtil.getChannel());
        params.addProperty("userId", AccountManager.getInstance().getUserId());
        params.addProperty("deviceId", DeviceUtil.getDeviceId(XgameApplication.getAppContext()));
        params.addProperty("model", DeviceUtil.getModel());
        params.addProperty("version", AppVersionUtil.getVersionName(XgameApplication.getAppContext()));
        params.addProperty("platform", "android");
        params.addProperty("ip", NetworkUtils.getIpAddress());
        params.addProperty("host", AppUtils.getHost());
        params.addProperty("language", Locale.getDefault().getLanguage());
        params.addProperty("region", Locale.getDefault().getCountry());
        return params.toString();
    }

    @JavascriptInterface
    public void track(String pageId, String pageName) {
    }

    /**
     * Gson target for the page's share JSON; only url, title and content are read.
     */
    private class WebShareInfo implements DataProtocol {
        String url;
        String title;
        String content;
    }

    @JavascriptInterface
    public void share(final String shareInfo, final String extra) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                showShare(shareInfo);
            }
        });
    }

    private void showShare(String shareInfo) {
        // Defaults to the application's current Activity; the WebView's own context replaces it
        // only when it is both Lifecycled and an Activity.
        Activity activity = XgameApplication.getCurrentActivity();
        WebView web = webViewRef.get();
        if (web != null) {
            Context c = web.getContext();
            if (c != null && c instanceof com.lanmera.support.Lifecycled) {
                if (c instanceof Activity) {
                    activity = (Activity) c;
                }
            }
        }

        WebShareInfo info = GsonHelper.getInstance().fromJson(shareInfo, WebShareInfo.class);
        // If parsing yields null, or there is no Activity to host the dialog, nothing is shown or
        // reported. Otherwise the READY page view is reported right after show(), and the start
        // and success reports come later from the listener, per channel.
        if (activity != null && info != null) {
            ShareManager.getInstance().setContent(new ShareContent(info.url, info.title, info.content)).setListener(new ShareManager.ShareListener() {
                @Override
                public void onShareStart(ShareChannel channel) {
                    trackInviteClick(channel, info);
                }

                @Override
                public void onShareSuccess(ShareChannel channel) {
                    trackShareSuccess(channel, info);
                }

                @Override
                public void onShareFailure(ShareChannel channel) {

                }

                @Override
                public void onClose() {

                }
            }).show(activity, activity.getWindow().getDecorView());
            trackShareDialogReady();
        }

    }

    @JavascriptInterface
    public void preGenerateShareImage() {
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread: when the WebView's context is Lifecycled and reports
                // itself unavailable, it is released; in every other case nothing happens.
                WebView web = webViewRef.get();
                if (web != null) {
                    Context c = web.getContext();
                    if (c != null && c instanceof com.lanmera.support.Lifecycled) {
                        com.lanmera.support.Lifecycled lifecycled = (com.lanmera.support.Lifecycled) c;
                        if (!lifecycled.isAvailable()) {
                            lifecycled.release();
                        }
                    }
                }
            }
        });
    }

    @JavascriptInterface
    public void saveImg(String url, final String successCallback, final String errorCallback) {
        // The downloader is looked up by the "http_service" name on each call, and its callbacks
        // decide which page callback runs.
        Downloader downloader = ServiceLocator.getService("http_service");
        downloader.download(url, new Downloader.DownloadCallback() {
            @Override
            public void onSuccess(String url, String localPath) {
                // The downloaded file is saved to the gallery, and the page hears success only
                // when that save returns true; a failed download goes straight to the error
                // callback.
                boolean saved = StorageUtils.saveToGallery(XgameApplication.getAppContext(), localPath,"migo","");
                saveImageToAlbum(saved ? successCallback : errorCallback);

            }

            @Override
            public void onError(String url, String localPath) {
                saveImageToAlbum(errorCallback);
            }
        });
    }

    @JavascriptInterface
    public void requestNativeRefresh(final String callback) {
        // A null or empty name cancels a pending refresh but leaves the previous name stored; that
        // name goes unused because flushNativeRefresh() checks the flag first.
        boolean valid = !TextUtils.isEmpty(callback);
        if (valid) {
            this.refreshCallbackName = callback;
            this.refreshPending = true;
        } else {
            this.refreshPending = false;
        }
    }

    /**
     * Only reports the outcome to the page: it hops through ThreadUtils, then invokeJsCallback()
     * posts to the UI thread. The parameter carries either the success or the error callback name.
     */
    private void saveImageToAlbum(final String successCallback) {
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
               invokeJsCallback(successCallback, "");
            }
        });
    }

    /**
     * Builds a javascript: URL that calls the named function with args in single quotes; for
     * example, callback onSaved with empty args loads "javascript: onSaved('')". An empty callback
     * name sends nothing.
     */
    private void invokeJsCallback(final String callback, final String args) {
        if (!TextUtils.isEmpty(callback)) {
            this.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    WebView web = webViewRef.get();
                    if (web != null) {
                        web.loadUrl("javascript: " + callback + "('" + args + "')");
                    }
                }
            });
        }
    }

    /**
     * Fires the stored refresh callback only when a refresh is pending, the WebView still exists
     * and the name is non-empty.
     */
    public void flushNativeRefresh() {
        //1.如果需要刷新
        if (this.refreshPending) {
            WebView web = this.webViewRef.get();
            //2. web组件必须存活
            if (web != null) {
                //3. 回调是有效的
                if (!TextUtils.isEmpty(refreshCallbackName)) {
                    invokeJsCallback(refreshCallbackName, "");
                }
            }
        }
        // Cleared whether or not the callback fired, so each request fires at most once and a
        // second flush does nothing.
        this.refreshPending = false;
    }

    public void setDialog(OnTitleChangeListener t) {
        this.dialog = t;
    }

    /**
     * Reports a READY page view for the share dialog, tagged with a source value from
     * BirthdayUtils.
     */
    private void trackShareDialogReady() {
        PageViewReport report = new PageViewReport();
        report.setUrl("通用分享弹窗");
        report.setState("READY");
        Map<String, String> extra = new HashMap<>(1);
        extra.put("source", BirthdayUtils.getSource(6));
        report.setExtras(extra);
        StatisticReporter.reportPageView(report);
    }

    private void trackInviteClick(ShareChannel channel, WebShareInfo info) {
        String currentChannelName = getPlatformName(channel);
        String statisticName = null;
        // Channels other than Facebook, SMS and WhatsApp share one "other" label, in line with the
        // "others" name from getPlatformName().
        switch (channel) {
            case FACEBOOK:
                statisticName = "facebook邀请按钮";
                break;
            case SMS:
                statisticName = "msg邀请按钮";
                break;
            case WHATSAPP:
                statisticName = "whatsapp邀请按钮";
                break;
            default:
                statisticName = "其他邀请按钮";
                break;
        }
        Map<String, String> extra = new HashMap<>(1);
        extra.put("activity_name", info.title);
        ReachReport.Builder builder = new ReachReport.Builder();
        // The page id carries the platform name and the title field carries the shared URL, while
        // the share title goes in activity_name.
        builder.withEventType("CLICK")
                .withPageId(currentChannelName)
                .withPageName(statisticName)
                .withElementType("btn")
                .withTitle(info.url)
                .withExtra1("活动主页")
                .withExtra2("活动主页")
                .withExtras(extra);
        ReachReport report = new ReachReport(builder);
        StatisticReporter.reportReach(report);
    }

    private void trackShareSuccess(ShareChannel channel, WebShareInfo info) {
        String currentChannelName = getPlatformName(channel);

        Map<String, String> extras = new HashMap<>(2);
        extras.put("remark", currentChannelName);
        extras.put("type", "3");
        StatisticReporter.reportEvent("ShareOutside", info.title, "分享事件", "分享成功", extras, null);
    }

    /**
     * Maps a channel to the lowercase label used in reports; for example, WHATSAPP gives
     * "whatsapp" and any unlisted channel gives "others".
     */
    private String getPlatformName(ShareChannel channel) {
        String currentChannelName = null;
        switch (channel) {
            case FACEBOOK:
                currentChannelName = "facebook";
                break;
            case SMS:
                currentChannelName = "msg";
                break;
            case WHATSAPP:
                currentChannelName = "whatsapp";
                break;
            default:
                currentChannelName = "others";
                break;
        }
        return currentChannelName;
    }

    /**
     * Receives page titles set from JavaScript, always on the UI thread because setPageTitle()
     * posts the call.
     */
    public interface OnTitleChangeListener {
        void onTitleChange(String title);
    }
}
