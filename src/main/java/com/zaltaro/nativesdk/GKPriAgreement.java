/*
 * Shows an agreement web page in a centred WebView laid over the activity's content, and lets the
 * page reply through a JavaScript bridge named "poolArgeement". The bridge's agree and refuse
 * calls update the shared state, and the callback given to showAgreementPage receives the result
 * on the UI thread. Agree and close remove the overlay; refuse leaves it in place.
 * showAgreementPage must run before any bridge call, because the bridge uses the activity and
 * callback it stores.
 */
package com.zaltaro.nativesdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

public class GKPriAgreement {
    private ViewGroup mRootLayout;
    private Activity mActivity;
    private AgreementCallBack mCallback;
    /**
     * Starts as REFUSE and changes only through setState, which the bridge's agree and refuse
     * call.
     */
    private AgreementState mState;

    public void setState(AgreementState state) {
        this.mState = state;
    }

    public GKPriAgreement() {
        setState(AgreementState.REFUSE);
    }

    @SuppressLint("JavascriptInterface")
    public void showAgreementPage(Activity activity, String url, AgreementCallBack callBack) {
        mCallback = callBack;
        mActivity = activity;

        WebView agreementWv = new WebView(activity);
        agreementWv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        WebSettings webSettings = agreementWv.getSettings();

        webSettings.setJavaScriptEnabled(true);

        webSettings.setDomStorageEnabled(true);

        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        //缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAppCacheEnabled(false);

        // The page calls agree, refuse, close and showMsg on the object under this name.
        agreementWv.addJavascriptInterface(new PoolAgreementJs(), "poolArgeement");

        agreementWv.setWebViewClient(new WebViewClient() {

        });
        agreementWv.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }



        });

        addContentView(activity, agreementWv);
        agreementWv.loadUrl(url);
    }

    private void addContentView(Activity activity, WebView view) {
        // The decor view size is read at call time; before the first layout both values are 0.
        int height = activity.getWindow().getDecorView().getHeight();
        int width = activity.getWindow().getDecorView().getWidth();

        Configuration cf = activity.getResources().getConfiguration(); //获取设置的配置信息
        int ori = cf.orientation; //获取屏幕方向
        // Landscape keeps 70% of the width and 90% of the height, for example 1920x1080 becomes
        // 1344x972; portrait keeps 90% width and 70% height, and any other orientation uses the
        // full size.
        if (ori == cf.ORIENTATION_LANDSCAPE) {//横屏
            width = (int) (width * 0.7f);
            height = (int) (height * 0.9f);
        } else if (ori == cf.ORIENTATION_PORTRAIT) {//竖屏
            width = (int) (width * 0.9f);
            height = (int) (height * 0.7f);
        }

        // The transparent full-screen layout wraps the WebView, so removing this one view from its
        // parent closes the whole page.
        mRootLayout = new RelativeLayout(activity);
        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(width, height);
        contentParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mRootLayout.setBackgroundColor(Color.TRANSPARENT);
        mRootLayout.addView(view, contentParams);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        activity.addContentView(mRootLayout, params);
    }

    private class PoolAgreementJs {

        /**
         * Bridge methods are called on a WebView background thread, so UI work and callbacks are
         * posted with runOnUiThread.
         */
        @JavascriptInterface
        public void agree() {//同意
            // State is set before closing, so getState already reports AGREE when the callback
            // runs.
            setState(AgreementState.AGREE);
            closePage();
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mCallback != null) {
                        mCallback.callback(AgreementState.AGREE, "agree");
                    }
                }
            });

        }

        @JavascriptInterface
        public void refuse() {//拒绝
            // Refuse leaves the page open, and its callback carries the same "agree" data string,
            // so receivers must use the state argument.
            setState(AgreementState.REFUSE);
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mCallback != null) {
                        mCallback.callback(AgreementState.REFUSE, "agree");
                    }
                }
            });
        }

        @JavascriptInterface
        public void close() {//关闭
            closePage();
        }

        @JavascriptInterface
        public void showMsg(final String msg){
            // The toast is skipped once the activity is finishing or destroyed.
            if (mActivity != null && !mActivity.isFinishing() && !mActivity.isDestroyed()){
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    private void closePage() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The overlay is removed only while it is shown; exceptions are printed rather
                    // than thrown.
                    if (mRootLayout != null && mRootLayout.isShown()) {
                        ViewGroup parentLayout = (ViewGroup) mRootLayout.getParent();
                        parentLayout.removeView(mRootLayout);
                    }
                } catch (Exception e) {
                    System.out.println(e.getMessage());
                }
            }
        });
    }

    public enum AgreementState {
        AGREE,//同意网站补充协议
        REFUSE,//拒绝网站补充协议
        SHOW_PUBLIC_AGREEMENT//显示公共协议
    }

    public interface AgreementCallBack {
        void callback(AgreementState state, String data);
    }

    public AgreementState getState() {
        return mState;
    }
}
