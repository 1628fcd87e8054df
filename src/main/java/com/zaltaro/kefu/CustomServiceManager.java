/*
 * Connects a WebView customer-service page to the system image picker, keeping the host activity,
 * listener and pending upload callbacks in static fields shared by every method. initCustomService
 * must run first, because openImageChooserActivity starts the picker through the stored activity.
 * openCustomerService builds the page URL and loads it. Each of the three chooser entry points
 * saves its WebView callback and launches the picker with request code 7777. The host activity
 * must forward its onActivityResult here, which hands the chosen image URIs to whichever callback
 * is pending and then clears it.
 */
package com.zaltaro.kefu;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 客服管理类
 */
public class CustomServiceManager {
    private final static String TAG = "CustomService";

    /**
     * Pending single-Uri callback from the two openFileChooser overloads; cleared after
     * onActivityResult delivers a value.
     */
    private static ValueCallback<Uri> mUploadPic;
    /**
     * Pending array callback from onShowFileChooser; when both callbacks are set, onActivityResult
     * serves this one.
     */
    private static ValueCallback<Uri[]> mUploadPicAboveL;
    /**
     * Ties the picker result back to this class; onActivityResult ignores any other request code.
     */
    private static final int FILE_CHOOSER_REQUEST_CODE = 7777;
    /**
     * Set only by initCustomService and used to start the picker, so it must be set before any
     * chooser call.
     */
    private static Activity mActivity;
    private static CustomServiceListener csListener;


    private static void logDog(String msg) {
        Log.i(TAG, msg);
    }

    /**
     * 初始化客服设置
     *
     * @param activity  主窗口
     * @param webView   Webview
     * @param csLinsten 客服回调函数
     */
    public static void initCustomService(Activity activity, WebView webView, CustomServiceListener csLinsten) {
        mActivity = activity;
        csListener = csLinsten;
    }

    /**
     * 打开客服网站
     *
     * @param webView         Webview
     * @param userCenterIn    客服URL(不带参数部分)
     * @param customRequest   客服参数
     * @param verifyKeyHarded 签名字段
     */
    public static void openCustomerService(WebView webView, String userCenterIn, CSRequestParams customRequest, String verifyKeyHarded) {
        // The pieces are joined with no separator, so the base URL and the signature text must
        // already carry whatever delimiters CSRequestParams.toUrl's output needs.
        String serviceURL = userCenterIn + CSRequestParams.toUrl(customRequest) + verifyKeyHarded;

        logDog(serviceURL);
        webView.loadUrl(serviceURL);
    }

    /**
     * 安卓图片选择功能-android 3.0++
     */
    public static void openFileChooser(ValueCallback uploadMsg, String acceptType) {
        logDog("3.0+");

        mUploadPic = uploadMsg;
        openImageChooserActivity();
    }

    /**
     * 安卓图片选择功能-android 4.1++
     */
    public static void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        logDog("4.1");

        mUploadPic = uploadMsg;
        openImageChooserActivity();
    }

    /**
     * 安卓图片选择功能-android 5.0++
     */
    public static boolean onShowFileChooser(
            WebView webView, ValueCallback<Uri[]> filePathCallback,
            WebChromeClient.FileChooserParams fileChooserParams) {
        logDog("5.0+");

        mUploadPicAboveL = filePathCallback;
        openImageChooserActivity();

        // Returning true tells WebView the callback will be invoked later; onActivityResult does
        // that once per pick, including on cancel.
        return true;
    }

    /**
     * 打开图片选择系统默认界面
     */
    public static void openImageChooserActivity() {
        Intent photoPickerIntent = new Intent(
                Intent.ACTION_GET_CONTENT);
        photoPickerIntent.setType("image/*");

        // With multiple selection the picked items arrive as ClipData, which only the 5.0+ path
        // reads; the older path takes getData, so it gets one Uri or null.
        photoPickerIntent.putExtra(
                Intent.EXTRA_ALLOW_MULTIPLE, true);
        mActivity.startActivityForResult(photoPickerIntent,
                FILE_CHOOSER_REQUEST_CODE);
    }

    /**
     * 图片选择回调，nResultCode=-1代表成功选择图片
     */
    public static void onActivityResult(int nRequestCode, int nResultCode, Intent intent) {
        logDog(nRequestCode + "=====" + nResultCode);
        // Results for other requests, or results with no pending callback, are left alone.
        if (nRequestCode != FILE_CHOOSER_REQUEST_CODE || (mUploadPic == null && mUploadPicAboveL == null)) {
            return;
        }
        Uri resultUri = null;
        // RESULT_OK is -1; on cancel or a missing intent resultUri stays null, and the callback is
        // still invoked so WebView is not left waiting.
        if (nResultCode == Activity.RESULT_OK && intent != null) {
            resultUri = intent.getData();
        }
        if (mUploadPicAboveL != null) {
            onActivityResultAboveL(nRequestCode, nResultCode, intent);
        } else if (mUploadPic != null) {
            mUploadPic.onReceiveValue(resultUri);
            // Cleared after delivery so a later picker result cannot reach a stale callback.
            mUploadPic = null;
        }
    }

    /**
     * 5.0++ 图片选择接口返回
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static void onActivityResultAboveL(int requestCode, int resultCode, Intent data) {
        logDog("onActivityResultAboveL");
        if (requestCode == FILE_CHOOSER_REQUEST_CODE && mUploadPicAboveL != null) {
            Uri[] results = null;
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    String dataString = data.getDataString();
                    ClipData clipData = data.getClipData();
                    if (clipData != null) {
                        results = new Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            results[i] = item.getUri();
                        }
                    } else if (dataString != null)
                        results = new Uri[]{Uri.parse(dataString)};
                }
                if (results != null) {
                    for (Uri uri : results) {
                        logDog(uri.getPath());
                    }
                }
            }
            // A null array is passed on cancel or when no data came back, which ends WebView's
            // file request.
            mUploadPicAboveL.onReceiveValue(results);
            // Cleared so the next chooser call starts with no pending callback.
            mUploadPicAboveL = null;
        }

    }


}
