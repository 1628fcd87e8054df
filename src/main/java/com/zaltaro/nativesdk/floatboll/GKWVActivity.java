/*
 * Shows a full-screen WebView with JavaScript and DOM storage turned on and loads the URL that
 * Constant builds for this activity. The view is destroyed along with the activity.
 */
package com.zaltaro.nativesdk.floatboll;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 腾讯客服页面
 */
public class GKWVActivity extends Activity {

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebView = new WebView(this);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // 页面内跳转留在当前 WebView
        mWebView.setWebViewClient(new WebViewClient());
        setContentView(mWebView);
        mWebView.loadUrl(Constant.getTxCustomerServiceUri(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroying the WebView here releases its resources once the activity is gone.
        mWebView.destroy();
    }
}
