/*
 * Shows a titled agreement page in a WebView, with a confirm button that closes the dialog.
 * Callers pass the title and page URL through setData after the views are bound.
 */
package com.zaltaro.nativesdk.view;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.zaltaro.nativesdk.utils.LogDogUtil;

public class SdkAgreementContentDialog extends BaseDialog {

    private TextView mTitleTv;
    private WebView mContentWebView;
    private Button mConfirmBt;

    public SdkAgreementContentDialog(Context context) {
        super(context);
    }

    public void setData(String title, String url) {
        mTitleTv.setText(title);
        LogDogUtil.logDog("url:" + url);
        // An empty or null URL still sets the title but leaves the page as it was.
        if (!TextUtils.isEmpty(url)) {
            mContentWebView.loadUrl(url);
        }
    }

    @Override
    public void initChildView() {
        mContentWebView = (WebView) findViewByName("sdk_agreement_content_wv");
        WebSettings webSettings = mContentWebView.getSettings();
        // JavaScript, DOM storage and script-opened windows are enabled for the page's scripts.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // LOAD_NO_CACHE loads the page from the network instead of the cache, so an updated
        // agreement shows at once.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        mTitleTv = (TextView) findViewByName("sdk_agreement_content_title_tv");
        mConfirmBt = (Button) findViewByName("sdk_confirm_bt");
        mConfirmBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SdkAgreementContentDialog.this.dismiss();
            }
        });
    }

    @Override
    protected int getRootViewHeight() {
        // Landscape uses the width, which gives a square view. Portrait uses 70% of the screen
        // height, so 2000 px gives 1400.
        int height = 0;
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            height = getRootViewWidth();
        } else {
            height = (int) (getScreenHeight() * 0.7);
        }
        return height;
    }

    @Override
    public String getLayoutName() {
        return "dialog_agreement_content";
    }
}
