package com.lanmera.ui.activity;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lanmera.migo.R;
import com.lanmera.support.Lifecycled;
import com.lanmera.ui.view.CommonWebView;
import com.lanmera.util.WebViewUtils;
import com.lanmera.util.jsinterface.XgameJsInterf;

/**
 * A web page of the app (its intent data, opened by the Router's http route) with the app's
 * JavaScript interface "NativeInterface". The title is the "title" extra until the page sets one;
 * a refresh the page asked for runs when the screen comes back to the front.
 */
public class CommonWebViewActivity extends ToolbarActivity implements Lifecycled, XgameJsInterf.OnTitleChangeListener {

    private CommonWebView webView;
    private XgameJsInterf jsInterface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_web);
        webView = (CommonWebView) findViewById(R.id.common_web_view);
        webView.setWebViewClient(new WebViewClient());
        jsInterface = new XgameJsInterf(webView);
        jsInterface.setDialog(this);
        webView.addJavascriptInterface(jsInterface, "NativeInterface");
        String title = getIntent().getStringExtra("title");
        if (title != null) {
            onTitleChange(title);
        }
        Uri page = getIntent().getData();
        if (page != null) {
            webView.loadUrl(page.toString());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        jsInterface.flushNativeRefresh();
    }

    @Override
    public void onTitleChange(String title) {
        ((TextView) findViewById(R.id.txt_toolbar_title)).setText(title);
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean isAvailable() {
        return !isFinishing() && !isDestroyed();
    }

    @Override
    public void release() {
        WebViewUtils.destroy(webView);
        webView = null;
    }

    @Override
    protected void onDestroy() {
        release();
        super.onDestroy();
    }
}
