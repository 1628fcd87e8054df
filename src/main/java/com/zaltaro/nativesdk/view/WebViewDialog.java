/*
 * Shows a web page at 80% of the screen height. showWithUrl loads the address and then shows the
 * dialog, and the back arrow dismisses it. JavaScript and DOM storage are enabled for the pages it
 * loads.
 */
package com.zaltaro.nativesdk.view;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

/**
 * 显示网页的弹窗
 */
public class WebViewDialog extends BaseDialog {

    private WebView webView;
    private ImageView ivBack;

    public WebViewDialog(Context context) {
        super(context);
    }

    @Override
    public void initChildView() {
        webView = (WebView) findViewByName("wv_content");
        ivBack = (ImageView) findViewByName("iv_back");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // 页面内的跳转留在弹窗里
        webView.setWebViewClient(new WebViewClient());
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    public void showWithUrl(String url) {
        // The WebView already exists from construction, so loading can start before the dialog is
        // shown.
        webView.loadUrl(url);
        show();
    }

    @Override
    protected int getRootViewHeight() {
        // Example: a 2340 px tall screen gives 1872 px. The width keeps the base class's 85% of
        // the shorter side.
        return (int) (getScreenHeight() * 0.8);
    }

    @Override
    public String getLayoutName() {
        return "dialog_web_view";
    }
}
