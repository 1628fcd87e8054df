package com.zaltaro.nativesdk.floatboll;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zaltaro.kefu.CSRequestParams;
import com.zaltaro.kefu.CustomServiceManager;
import com.zaltaro.nativesdk.DialogFactory;
import com.zaltaro.nativesdk.callback.UpgradeAccountAndChangePwdCallback;
import com.zaltaro.nativesdk.data.HandlerDataUtils;
import com.zaltaro.nativesdk.data.SdkCode;
import com.zaltaro.nativesdk.data.SdkData;
import com.zaltaro.nativesdk.module.RoleBean;
import com.zaltaro.nativesdk.utils.LogDogUtil;
import com.zaltaro.nativesdk.view.UpgradeAccountAndChangePwdDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The single activity class. Nearly all of its state is static, so values set by initCommon or
 * loaded from preferences carry over from one instance to the next.
 */
public class GKInnerSdk extends Activity {


    /**
     * Set only by initCommon when its argument is non-null, so passing null keeps the earlier
     * listener. While it is null, dispatchResult drops every event along with that event's side
     * effects.
     */
    private static VELBETORListener mCallBack;
    /**
     * Taken from initCommon and used to build intents, to check installed packages and to create
     * dialogs. It is also cast to Activity for PayConfirmPolling, so it must hold an Activity.
     */
    private static Context mContext;
    /**
     * The app credentials and page style name. When any of the three is empty, initParams refills
     * all of them from preferences.
     */
    private static String appId = "";
    private static String appKey = "";
    private static String styleName = "";

    /**
     * Appended as-is to the user-center query as isShowVerify.
     */
    public static int isShowVerify;

    private WebView mWebView;

    /**
     * Pixel size captured in onCreate; fixScreenSize scales the WebView from these two values.
     */
    private int screenWidth;
    private int screenHeight;

    /**
     * 版本号
     **/
    private String ver = "20200316";

    /**
     * Taken once per instance, so every URL this activity opens carries the same timestamp.
     */
    private String timestamp = "" + System.currentTimeMillis();
    /**
     * uuid starts empty, so the first openUrl call makes getDeviceInfo replace all three of these
     * defaults.
     */
    private String uuid = "";
    private String idfv = "序列号";
    private String device_info = "android10.0";


    /**
     * user_info：用户中心
     **/
    public static int CENTER_ACTION_CODE = 1002;

    /**
     * log_in：登录
     **/
    public static int LOGIN_ACTION_CODE = 1000;

    /**
     * pay：支付
     **/
    public static int PAY_ACTION_CODE = 1001;

    /**
     * dispatchResult gives this code extra handling: it resets the customer-service params,
     * removes the float and finishes.
     */
    public static int CHANGE_ACCOUNT_ACTION_CODE = 1003;

    /**
     * customer_service:客服
     **/
    public static int CUSTOMER_SERVICE_ACTION_CODE = 1004;

    /**
     * exit：退出
     **/
    public static int EXIT_ACTION_CODE = -1001;

    /**
     * error：错误
     **/
    public static int ERROR_ACTION_CODE = -1000;

    /**
     * INIT_SUCCESS：初始化成功
     **/
    public static int INIT_SUCCESS_CODE = 10001;

    /**
     * PAY_CONFIRM：支付确认
     **/
    public static int PAY_ACTION_CONFIRM = 2000;

    /**
     * retrieve_password:找回密码
     */
    public static int RETRIEVE_PASSWORD_ACTION_CODE = 2001;

    /**
     * user_info：升级账户
     **/
    public static int UPGRADE_ACCOUNT_ACTION_CODE = 2002;

    /**
     * user_info：修改密码
     **/
    public static int CHANGE_PASSWORD_ACTION_CODE = 2003;

    /**
     * The "params_info" preferences. They must be set in onCreate before initParams and before any
     * page-opening method reads openId or loginKey.
     */
    private SharedPreferences sp;

    /**
     * Package-visible and static. It is set by initCommon, or by a non-zero "code" extra. It
     * selects the page in onCreate, turns on the keyboard resizing, drives the resize in onResume
     * and is reported on exit.
     */
    static int current_action_code;

    /**
     * Created with the activity on the main thread; it runs the delayed resizes.
     */
    private final Handler mHandler = new Handler();

    /**
     * Loaded by initParams and later written into a fresh KeFuRequestParams when the account
     * changes.
     */
    private static String appId_kefu = "";
    /**
     * The page sets this through setNextScheme. Navigations that start with it are handed to the
     * system. An empty value turns the check off, and the default "-1" matches only URLs that
     * begin with "-1".
     */
    private String sdkScheme = "-1";
    // 当前页面地址，在 onPageStarted 中记下，供桥方法判断页面来源
    private volatile String pageUrl = "";

    /**
     * The root layout. It reports keyboard show and hide events to the listener installed in
     * onCreate.
     */
    private InputSoftListenerLinearLayout mRootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView, which runs further down.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setTheme(android.R.style.Theme_Translucent_NoTitleBar);

        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();

        mRootView = new InputSoftListenerLinearLayout(this);
        Intent mIntent = getIntent();
        // 0 means the extra is absent, and then the static code from initCommon stays in force.
        int intentAction = mIntent.getIntExtra("code", 0);

        if (intentAction != 0) {
            current_action_code = intentAction;
        }

        // No keyboard listener is installed for the user center. For customer service, the height
        // drops to 60% while the keyboard is shown and returns to 85% when it hides.
        if (current_action_code != CENTER_ACTION_CODE) {
            mRootView.setInputSoftListener(new InputSoftListenerLinearLayout.InputWindowListener() {
                @Override
                public void show() {
                    if (current_action_code == CUSTOMER_SERVICE_ACTION_CODE) {
                        fixCustomerServiceSize(0.85f, 0.6f);
                    }
                }

                @Override
                public void hidden() {
                    if (current_action_code == CUSTOMER_SERVICE_ACTION_CODE) {
                        fixCustomerServiceSize(0.85f, 0.85f);
                    }
                }
            });
        }

        // The root fills the screen in pixels and centres the WebView, so any scaled-down WebView
        // appears as a centred panel.
        mRootView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, screenHeight));

        mRootView.setBackgroundColor(Color.TRANSPARENT);
        mRootView.setGravity(Gravity.CENTER);
        mWebView = new WebView(this);
        mRootView.addView(mWebView);
        setContentView(mRootView);

        // Also skipped for the user center, in the same way as the keyboard listener above.
        if (current_action_code != CENTER_ACTION_CODE) {
            AndroidBug5497Workaround.assistActivity(this);
        }

        // The WebView must be configured before anything loads. fixScreenSize can only run after
        // addView, because it needs the layout params that addView gave the WebView.
        initWebView();
        sp = this.getSharedPreferences("params_info", Activity.MODE_PRIVATE);
        initParams();
        fixScreenSize(1.0f, 1.0f);

        // Only one branch runs. Pay loads the intent's "url" extra directly. Any other code
        // reports "error action_code" and closes the activity.
        if (current_action_code == LOGIN_ACTION_CODE) {
            login();
        } else if (current_action_code == PAY_ACTION_CODE) {
            final String url = mIntent.getStringExtra("url");
            mWebView.loadUrl(url);
        } else if (current_action_code == CENTER_ACTION_CODE) {
            openCenter();
        } else if (current_action_code == CUSTOMER_SERVICE_ACTION_CODE) {
            // Customer service is shown at 85% in both directions: a 1080x1920 screen gives a
            // 918x1632 WebView.
            fixScreenSize(0.85f, 0.85f);
            openCustomerService();
        } else if (current_action_code == RETRIEVE_PASSWORD_ACTION_CODE) {
            retrievePassword();
        } else {
            returnError("error action_code");
        }
    }

    /**
     * 调整窗口大小
     */
    private void fixScreenSize(float wSize, float hSize) {
        // Scales from the saved screen size; the int cast truncates. For example, 0.85 and 0.6 on
        // 1080x2340 gives 918 by 1404.
        ViewGroup.LayoutParams mParams = mWebView.getLayoutParams();
        mParams.width = (int) (screenWidth * wSize);
        mParams.height = (int) (screenHeight * hSize);
        System.out.println("input window finalHeight=" + mParams.height);
        mWebView.setLayoutParams(mParams);
        mWebView.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Posts the resize 100 ms later on mHandler instead of applying it inside the keyboard
     * callback.
     */
    private void fixCustomerServiceSize(final float wSize, final float hSize) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                fixScreenSize(wSize, hSize);
            }
        }, 100);
    }

    /**
     * 处理绑定手机返回状态
     */
    private void bindPhoneCallback(String responseData) {
        // 1 maps to bind success and 0 to not bound. Any other state dispatches nothing.
        int bindState = HandlerDataUtils.getBindState(responseData);
        if (bindState == 1) {
            dispatchResult(SdkCode.BIND_PHONE_SUCCESS_CODE, null);
        } else if (bindState == 0) {
            dispatchResult(SdkCode.NO_BIND_PHONE_CODE, null);
        }
    }

    @SuppressLint("JavascriptInterface")
    private void initWebView() {

        // 配置webview 接入客服 SDK
        if (ModuleUtils.hasUseKFModule()) {
            CustomServiceManager.initCustomService(this, mWebView, null);
        }

        WebSettings webSettings = mWebView.getSettings();
        // JavaScript must be on for the "android" bridge and the Core.menu() call. DOM storage is
        // enabled for the pages as well.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        // Exposed to pages as window.android. Its methods run on a WebView background thread
        // rather than the UI thread, which is why the toast below goes through runOnUiThread.
        mWebView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void setNextScheme(String scheme) {
                // Stores the scheme without any check; shouldOverrideUrlLoading compares each
                // navigation against it.
                sdkScheme = scheme;
            }

            @JavascriptInterface
            public void jumpToTxCustomerService() {
                try {
                    Intent intent = new Intent(mContext, GKWVActivity.class);
                    startActivity(intent);
                } catch (Exception exception) {
                    Log.i("gkinner", "打开客服跳转失败：" + exception.getMessage());
                }
            }

            @JavascriptInterface
            public void jumpActivityByUriAndFinish(String url) {
                // Does nothing unless the page currently loaded comes from the SDK server or the
                // customer-service origin.
                if (!isSdkPage()) {
                    return;
                }
                try {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    intent.setData(uri);
                    startActivity(intent);
                    // Closes this activity once the VIEW intent has started. If the start fails,
                    // the catch block below logs it and the activity stays open.
                    finish();
                } catch (Exception exception) {
                    Log.i("gkinner", "通过uri跳转失败：" + exception.getMessage());
                }
            }

            @JavascriptInterface
            public void jumpActivityByUri(String url) {
                if (!isSdkPage()) {
                    return;
                }
                try {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    intent.setData(uri);
                    startActivity(intent);
                } catch (Exception exception) {
                    Log.i("gkinner", "通过uri跳转失败：" + exception.getMessage());
                }
            }

            @JavascriptInterface
            public void jumpActivityByPackageName(String packageName, String clsName) {
                if (!isSdkPage()) {
                    return;
                }
                // When clsName is empty, the package's launcher intent is used; otherwise the
                // named class is targeted. Either way, this activity finishes after a successful
                // start.
                if (CommonUtils.isInstalledPackage(mContext, packageName)) {
                    try {
                        Intent intent = null;
                        if (TextUtils.isEmpty(clsName)) {
                            intent = getPackageManager().getLaunchIntentForPackage(packageName);
                        } else {
                            intent = new Intent();
                            intent.setClassName(packageName, clsName);
                        }
                        startActivity(intent);
                        finish();
                    } catch (Exception exception) {
                        Log.i("gkinner", "通过包名跳转失败：" + exception.getMessage());
                    }
                } else if ("com.tencent.mobileqq".equals(packageName)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(GKInnerSdk.this, "请先安装QQ再操作", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }

            @JavascriptInterface
            public void sdkMessageHandler(String messageinfo) {
                try {
                    Log.e("sdkMessageHandler", "sdkMessageHandler:" + messageinfo);
                    JSONObject message = new JSONObject(messageinfo);
                    // The message must be a JSON object with an integer "type" and an object
                    // "data". Malformed JSON is only printed as a stack trace.
                    int type = (int) message.get("type");
                    JSONObject data = message.getJSONObject("data");

                    // A bind-phone message goes to bindPhoneCallback. Every other type goes to
                    // dispatchResult with the data serialised in the "data" extra. As a result,
                    // codes such as CHANGE_ACCOUNT_ACTION_CODE trigger their side effects from
                    // here too.
                    if (type == SdkCode.BIND_PHONE_CODE) {
                        bindPhoneCallback(data.toString());
                    } else {
                        Intent mData = new Intent();
                        mData.putExtra("data", data.toString());
                        dispatchResult(type, mData);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, "android");

        mWebView.setWebChromeClient(new WebChromeClient() {

            // These two openFileChooser methods do not override the public API. They only forward
            // to the customer-service module when it is present.
            public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                if (ModuleUtils.hasUseKFModule()) {
                    CustomServiceManager.openFileChooser(uploadMsg, acceptType);
                }
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                if (ModuleUtils.hasUseKFModule()) {
                    CustomServiceManager.openFileChooser(uploadMsg, acceptType, capture);
                }
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                if (ModuleUtils.hasUseKFModule()) {
                    CustomServiceManager.onShowFileChooser(webView, filePathCallback, fileChooserParams);
                }
                // Always returns true, which claims the file-chooser request.
                return true;
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                Log.i("gkinner", consoleMessage.message() + "...h5");
                return super.onConsoleMessage(consoleMessage);
            }
        });

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Records the URL at the start of each navigation. The field is volatile because
                // isSdkPage reads it from the bridge thread.
                pageUrl = url;
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i("GKInnerSdk-Override", url);
                if (url.startsWith("sdk://exit")) {
                    if (url.contains("?")) {
                        final int queryStart = url.indexOf("?") + 1;
                        final String query = url.substring(queryStart);
                        Intent responseResult = DisposeReponseResult
                                .disposeReponseResult(query);
                        if (responseResult != null) {
                            // For login, isShowKefu is set only when the "kefu" extra is exactly
                            // "1". The listener is told about the login before open_id and
                            // login_key are committed under openId and loginKey. Polling starts
                            // only when a listener exists.
                            if (query.contains("action=login")) {
                                String kefuSwitch = responseResult.getStringExtra("kefu");
                                // {"kefu":"1"}
                                Constant.isShowKefu = TextUtils.equals(kefuSwitch, "1");
                                dispatchResult(LOGIN_ACTION_CODE, responseResult);

                                SharedPreferences.Editor editor = sp.edit();
                                editor.putString("openId",
                                        responseResult.getStringExtra("open_id"));
                                editor.putString("loginKey",
                                        responseResult.getStringExtra("login_key"));
                                editor.commit();

                                if (VelbeTorManager.mListener != null) {
                                    PayConfirmPolling.polling(
                                            (Activity) (GKInnerSdk.mContext),
                                            VelbeTorManager.mListener);
                                }

                            } else if (query.contains("action=user")) {
                                String type = responseResult.getStringExtra("type");
                                if ("changeAccount".equals(type)) {
                                    dispatchResult(CHANGE_ACCOUNT_ACTION_CODE, null);
                                } else if ("highAccount".equals(type)) {
                                    dispatchResult(UPGRADE_ACCOUNT_ACTION_CODE, null);
                                } else if ("changePassword".equals(type)) {
                                    dispatchResult(CHANGE_PASSWORD_ACTION_CODE, null);
                                }
                            }
                        }
                    }
                    // Any exit URL closes the activity, including one with no query or one whose
                    // parsing returns null.
                    finish();
                    return true;
                } else if (url.startsWith("alipays://")) {
                    Activity context = GKInnerSdk.this;
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        context.startActivity(intent);
                        VelbeTorManager.isOpenPay = true;

                        if (VelbeTorManager.mListener != null) {
                            // 支付计时轮询
                            PayConfirmPolling.polling(
                                    (Activity) (GKInnerSdk.mContext),
                                    VelbeTorManager.mListener);
                        }
                        mWebView.destroy();
                    } catch (Exception e) {
                        Toast.makeText(context, "请先安装支付宝再操作", Toast.LENGTH_LONG).show();
                        mWebView.goBack();
                    }
                    finish();
                    return true;
                } else if (url.startsWith("weixin://")) {
                    if (CommonUtils.isInstalledPackage(GKInnerSdk.this,
                            "com.tencent.mm")) {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");

                        Uri content_url = Uri.parse(url);
                        intent.setData(content_url);
                        startActivity(intent);
                        VelbeTorManager.isOpenPay = true;
                        if (VelbeTorManager.mListener != null) {
                            // 支付计时轮询
                            PayConfirmPolling.polling(
                                    (Activity) (GKInnerSdk.mContext),
                                    VelbeTorManager.mListener);
                        }
                        mWebView.destroy();
                    } else {
                        Toast.makeText(GKInnerSdk.this, "请先安装微信再操作", Toast.LENGTH_LONG)
                                .show();
                        mWebView.goBack();
                    }
                    finish();
                    return true;
                } else if (url.startsWith("sdk://event")) {
                    return true;
                } else if (!TextUtils.isEmpty(sdkScheme) && url.startsWith(sdkScheme)) {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(url);
                    intent.setData(content_url);
                    startActivity(intent);
                    finish();
                    return true;
                } else {
                    // Every other URL gets the default WebViewClient handling.
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }

            // 断网或者网络连接超时等走这里
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Builds a report only on API 23 and above. On older versions resultStr stays null
                // and nothing is sent.
                super.onReceivedError(view, request, error);
                String resultStr = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int errorCode = error.getErrorCode();
                    String description = error.getDescription().toString();
                    String url = view.getUrl();
                    resultStr = getUrlLoadErrorInfo("" + errorCode, url, description);
                }

                if (!TextUtils.isEmpty(resultStr)) {
                    GKNetManager.sendAppErrorMsg(resultStr);
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Reports every main-frame HTTP error. Subresource errors are reported too,
                    // except requests whose path ends in /favicon.ico. Below API 21 nothing is
                    // reported.
                    if (request.isForMainFrame() || !request.getUrl().getPath().endsWith("/favicon.ico")) {
                        //404错误等走这里
                        int errorCode = errorResponse.getStatusCode();
                        String description = errorResponse.getReasonPhrase();
                        String url = view.getUrl();
                        String resultStr = getUrlLoadErrorInfo("" + errorCode, url, description);
                        if (!TextUtils.isEmpty(resultStr)) {
                            GKNetManager.sendAppErrorMsg(resultStr);
                        }
                    }
                }
                super.onReceivedHttpError(view, request, errorResponse);
            }

        });

    }

    /**
     * 页面是否来自 SDK 的服务器或客服地址（协议、主机和端口都相同）
     */
    private boolean isSdkPage() {
        // Compares the scheme and the encoded authority (host, port and any user info) with both
        // the server URL and the customer-service URL. A page at "host:8443" therefore fails to
        // match "host". An empty pageUrl has no host, so it returns false.
        Uri page = Uri.parse(pageUrl);
        for (String sdkUrl : new String[]{Constant.getServerUrl(this), Constant.getCustomerServiceUrl(this)}) {
            Uri sdk = Uri.parse(sdkUrl);
            if (page.getHost() != null && TextUtils.equals(page.getScheme(), sdk.getScheme())
                    && TextUtils.equals(page.getEncodedAuthority(), sdk.getEncodedAuthority())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Wraps a single report object in a JSON array. The body is nested as a string, and
     * create_time is given in seconds. On any exception it returns "", which both callers skip.
     */
    private String getUrlLoadErrorInfo(String errorCode, String url, String errorDescrption) {
        String tmpResult = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("index_type", "crash_onReceivedError");
            jsonObject.put("device_name", Build.MANUFACTURER);
            jsonObject.put("device_version", Build.VERSION.RELEASE);
            jsonObject.put("create_time", System.currentTimeMillis() / 1000);

            JSONObject body = new JSONObject();
            body.put("ErrorCode", errorCode);
            body.put("url", url);
            body.put("ErrorDescrption", errorDescrption);

            jsonObject.put("body", body.toString());
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(jsonObject);
            tmpResult = jsonArray.toString();

        } catch (Exception ce) {
        }
        return tmpResult;
    }

    /**
     * Runs only if one of the static values is empty. When it runs, all four values, appId_kefu
     * included, are replaced by the stored ones, even those that were already set.
     */
    private void initParams() {
        if ("".equals(appId) || "".equals(appKey)
                || "".equals(styleName)) {
            appId = sp.getString("appId", "");
            appKey = sp.getString("appKey", "");
            styleName = sp.getString("styleName", "");
            appId_kefu = sp.getString("appId_kefu", "");
        }
    }

    /**
     * 登录
     */
    private void login() {
        // Produces "?action=login&app_id=...&app_key=..."; openUrl then appends the device and
        // version fields.
        StringBuilder param = new StringBuilder();
        param.append("?action=").append("login").append("&app_id=")
                .append(appId).append("&app_key=").append(appKey);

        openUrl(param.toString());
    }

    /**
     * 支付
     */
    private void pay(Intent intent) {
        StringBuilder param = new StringBuilder();
        final String server_id = intent.getStringExtra("server_id");
        final String role_name = intent.getStringExtra("role_name");
        final String server_name = intent.getStringExtra("server_name");
        final int amount = intent.getIntExtra("amount", 0);
        final String callback = intent.getStringExtra("callback");
        String openId = sp.getString("openId", "");
        String loginKey = sp.getString("loginKey", "");

        param.append("?action=").append("pay").append("&app_id=")
                .append(appId).append("&app_key=").append(appKey)
                .append("&server_id=").append(server_id).append("&role_name=")
                .append(role_name).append("&server_name=").append(server_name)
                .append("&amount=").append(amount).append("&callback=")
                .append(callback).append("&openId=").append(openId)
                .append("&loginKey=").append(loginKey);

        openUrl(param.toString());
    }

    /**
     * 用户中心
     */
    private void openCenter() {
        // The role fields are appended only when SdkData holds a RoleBean; otherwise the query
        // carries just the app, login and isShowVerify values.
        StringBuilder param = new StringBuilder();
        String openId = sp.getString("openId", "");
        String loginKey = sp.getString("loginKey", "");
        RoleBean roleBean = SdkData.getInstance().getRoleBean();
        String strRoleParams = "";
        if (roleBean != null) {
            String role_id = roleBean.getRole_id();
            String server_id = roleBean.getServer_id();
            String role_name = roleBean.getRole_name();
            String server_name = roleBean.getServer_name();
            String role_level = roleBean.getRole_level();
            String vip_level = roleBean.getVip_level();
            strRoleParams = "&role_id=" + role_id + "&server_id=" + server_id
                    + "&role_name=" + role_name + "&server_name=" + server_name
                    + "&vip_level=" + vip_level + "&role_level=" + role_level;
        }
        param.append("?action=").append("user").append("&app_id=")
                .append(appId).append("&app_key=").append(appKey).append("&open_id=")
                .append(openId).append("&login_key=").append(loginKey)
                .append("&isShowVerify=").append(isShowVerify)
                .append(strRoleParams);
        openUrl(param.toString());
    }

    /**
     * 客服中心
     */
    private void openCustomerService() {
        // If the module is absent or no parameters are stored, the activity logs and finishes at
        // once. Otherwise it copies each field into CSRequestParams and lets the module load the
        // customer-service page.
        KeFuRequestParams sdkKeFuParams = SdkData.getInstance().getKeFuInfoParams();
        if (!ModuleUtils.hasUseKFModule() || sdkKeFuParams == null) {
            LogDogUtil.logDog("未引入客服功能");
            finish();
        } else {
            CSRequestParams requestParams = new CSRequestParams();
            requestParams.setApp_id(sdkKeFuParams.getApp_id());
            requestParams.setVip(sdkKeFuParams.getVip());
            requestParams.setPlayer_id(sdkKeFuParams.getPlayer_id());
            requestParams.setPlayer_name(sdkKeFuParams.getPlayer_name());
            requestParams.setPhone_type(sdkKeFuParams.getPhone_type());
            requestParams.setNetwork_type(sdkKeFuParams.getNetwork_type());
            requestParams.setServer_name(sdkKeFuParams.getServer_name());
            requestParams.setServer_id(sdkKeFuParams.getServer_id());
            requestParams.setChannel_name(sdkKeFuParams.getChannel_name());
            String openCSUrl = Constant.getCustomerServiceUrl(this);
            CustomServiceManager.openCustomerService(mWebView, openCSUrl,
                    requestParams, "&mode=native");
        }
    }

    /**
     * 找回密码
     */
    private void retrievePassword() {
        StringBuilder param = new StringBuilder();
        param.append("?action=").append("find_password")
                .append("&app_id=").append(appId).append("&app_key=")
                .append(appKey);
        openUrl(param.toString());
    }

    /**
     * params must begin with "?", because every field appended after it starts with "&". The
     * result has the form
     * server/static/<styleName>/user/index.html?action=...&uuid=...&ver=...&mode=native&event=0.
     */
    private void openUrl(String params) {
        getDeviceInfo();
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(Constant.getServerUrl(this)).append("/static/")
                .append(styleName).append("/user/index.html").append(params)
                .append("&uuid=").append(uuid).append("&idfv=").append(idfv)
                .append("&device_info=").append(device_info).append("&ver=")
                .append(ver).append("&timestamp=").append(timestamp)
                .append("&mode=native").append("&event=0");
        Log.i("GKInnerSdk", "openurl=" + urlBuilder.toString());
        mWebView.loadUrl(urlBuilder.toString());
    }

    /**
     * Flag 0 comes from the upgrade code and flag 1 from the change-password code. A successful
     * upgrade dispatches CHANGE_ACCOUNT_ACTION_CODE, which resets state and closes this activity.
     */
    private void showUpgradeAccountDialog(int flag) {
        UpgradeAccountAndChangePwdDialog dialog = (UpgradeAccountAndChangePwdDialog) DialogFactory
                .getDialogByType(mContext, DialogFactory.TYPE_UPGRADE_ACCOUNT_AND_CHANGE_PWD);
        dialog.setFlag(flag);
        dialog.setUpgradeAccountAndChangePwdCallback(new UpgradeAccountAndChangePwdCallback() {
            @Override
            public void upgradeAccountSuccess() {
                dispatchResult(CHANGE_ACCOUNT_ACTION_CODE, null);
            }
        });
        dialog.show();
    }

    /**
     * Refreshes all three fields together whenever any of them is empty; otherwise earlier values
     * are kept.
     */
    private void getDeviceInfo() {
        if (TextUtils.isEmpty(uuid) || TextUtils.isEmpty(idfv)
                || TextUtils.isEmpty(device_info)) {
            uuid = CommonUtils.getUUID(mContext);
            idfv = CommonUtils.getAndroidId(mContext);
            device_info = CommonUtils.getDeviceInfo();
        }
    }

    /**
     * 错误
     */
    private void returnError(String errMsg) {
        // The message travels in the "err_msg" extra with ERROR_ACTION_CODE, and then the activity
        // closes.
        Intent mData = new Intent();
        mData.putExtra("err_msg", errMsg);
        dispatchResult(ERROR_ACTION_CODE, mData);
        finish();
    }

    /**
     * Side effects run before the listener is notified. A change of account sets isShowLoginView,
     * removes the float, resets the customer-service params so they hold only appId_kefu, and
     * finishes. Upgrade and change-password open the dialog with flag 0 or 1.
     */
    private void dispatchResult(int resultCode, Intent data) {
        if (mCallBack != null) {
            if (resultCode == CHANGE_ACCOUNT_ACTION_CODE) {
                VelbeTorManager.isShowLoginView = true;
                MyWindowManager.removeFloat();
                KeFuRequestParams mKfParams = new KeFuRequestParams();

                mKfParams.setApp_id(appId_kefu);
                SdkData.getInstance().setKeFuInfoParams(mKfParams);
                finish();
            }
            if (resultCode == UPGRADE_ACCOUNT_ACTION_CODE) {
                showUpgradeAccountDialog(0);
            }
            if (resultCode == CHANGE_PASSWORD_ACTION_CODE) {
                showUpgradeAccountDialog(1);
            }
            mCallBack.onEventDispatch(resultCode, data);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView history while the view is visible. With no history left, it
        // reports EXIT_ACTION_CODE with the current action code, finishes, and still falls through
        // to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mWebView.canGoBack() && mWebView.getVisibility() == View.VISIBLE) {
                String the_url = mWebView.getUrl();
                CommonUtils.showLog("the_url:" + the_url);
                mWebView.goBack();
                return true;
            } else {
                Intent mIntent = new Intent();
                mIntent.putExtra("action_code", current_action_code);
                dispatchResult(EXIT_ACTION_CODE, mIntent);
                finish();
            }
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            // Menu runs the page's Core.menu() and consumes the key.
            mWebView.loadUrl("javascript:Core.menu()");
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 接入客服 SDK 必须要做的事情
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards activity results to the customer-service module, which it needs for file
        // picking.
        super.onActivityResult(requestCode, resultCode, data);
        if (ModuleUtils.hasUseKFModule()) {
            CustomServiceManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Must be called before this activity is started, because onCreate, the bridge and the polling
     * read the static context and action code.
     */
    protected static void initCommon(Activity context,
                                     int action_code,
                                     VELBETORListener mSdkCallBack) {
        mContext = context;
        current_action_code = action_code;

        if (mSdkCallBack != null) {
            mCallBack = mSdkCallBack;
        }
    }

    @Override
    protected void onResume() {
        System.out.println("GKInnersdk-onresume");
        super.onResume();
        // Reapplies the 85% size on each resume for customer service, overriding any
        // keyboard-driven height still in place.
        if (current_action_code == CUSTOMER_SERVICE_ACTION_CODE) {
            fixScreenSize(0.85f, 0.85f);
        }
        mWebView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mWebView.onPause();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the WebView after the activity's own teardown.
        mWebView.destroy();
    }

    @Override
    public void finish() {
        super.finish();
        // Turns off the exit animation on every finish path, including those in the bridge and in
        // URL handling.
        overridePendingTransition(0, 0);
    }

}
