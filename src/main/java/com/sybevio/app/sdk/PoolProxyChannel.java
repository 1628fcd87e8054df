/*
 * Connects the pool framework's proxy calls (lifecycle, agreement and init, login, pay, role data,
 * event tracking) to VelbeTorManager, and mirrors key moments to the AppLog and GameReportHelper
 * reporters and to TFSdkManagerNew. onCreate sets up AppLog and the TF SDK. agreementHandler later
 * reads config and calls initSdk, which registers the result listener and the pay listener before
 * VelbeTorManager.init. A successful login goes through loginCheck, which fills sdkUserId, openId
 * and birthday; pay, submitRoleData and verifyRealName read these later. Paid orders from the pay
 * listener pass through reportPaidOrders, which may ask the server's attribution endpoint before
 * reporting purchases; mActivity, shared by most helpers, is set only in onCreate and
 * agreementHandler.
 */
package com.sybevio.app.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zaltaro.nativesdk.VelbeTorCallBack;
import com.zaltaro.nativesdk.data.SdkCode;
import com.zaltaro.nativesdk.floatboll.Constant;
import com.zaltaro.nativesdk.floatboll.GKInnerSdk;
import com.zaltaro.nativesdk.floatboll.VELBETORListener;
import com.zaltaro.nativesdk.floatboll.VelbeTorManager;
import com.zaltaro.nativesdk.floatboll.KeFuRequestParams;
import com.zaltaro.nativesdk.floatboll.MyWindowManager;
import com.zaltaro.nativesdk.floatboll.PayConfirmPolling;
import com.zaltaro.nativesdk.floatboll.SentryReport;
import com.zaltaro.nativesdk.module.LoginBean;
import com.zaltaro.nativesdk.module.RoleBean;
import com.zaltaro.nativesdk.utils.TokenUtil;
import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.ILogger;
import com.bytedance.applog.InitConfig;
import com.bytedance.hume.readapk.HumeSDK;
import com.velbetor.tfsdk.TFSdkInitParamsNew;
import com.velbetor.tfsdk.TFSdkManagerNew;
import com.sybevio.app.sdk.framework.DeviceUtil;
import com.sybevio.app.sdk.framework.OkHttpClientManager;
import com.sybevio.app.sdk.framework.PoolAgreement;
import com.sybevio.app.sdk.framework.PoolChannelParams;
import com.sybevio.app.sdk.framework.PoolLoginChecker;
import com.sybevio.app.sdk.framework.PoolLoginInfo;
import com.sybevio.app.sdk.framework.PoolLoginListener;
import com.sybevio.app.sdk.framework.PoolPayCreateOrder;
import com.sybevio.app.sdk.framework.PoolPayInfo;
import com.sybevio.app.sdk.framework.PoolPayOrderInfo;
import com.sybevio.app.sdk.framework.PoolPayOrderListener;
import com.sybevio.app.sdk.framework.PoolProxy;
import com.sybevio.app.sdk.framework.PoolRoleInfo;
import com.sybevio.app.sdk.framework.PoolSdkConfig;
import com.sybevio.app.sdk.framework.PoolSdkHelper;
import com.sybevio.app.sdk.framework.PoolSdkLog;
import com.sybevio.app.sdk.framework.PoolThreadService;
import com.sybevio.app.sdk.framework.PoolUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Kept as a lazily created singleton through getInstance; the constructor is package-private, so
 * code in the same package can still build its own instance.
 */
public class PoolProxyChannel extends PoolProxy {
    private static PoolProxyChannel instance = null;
    /**
     * Set by onCreate and agreementHandler; getSp, reportPaidOrders, initTFSdk, updateRoleInfo and
     * the login success path all call methods on it, so one of those two must run first.
     */
    private Activity mActivity;
    /**
     * Stored by login and copied unchanged into the PoolLoginInfo built in loginCheck; a second
     * login before the first check finishes replaces it.
     */
    private String loginCustomString;
    /**
     * Built in initSdk and handed both to VelbeTorManager.init and to every VelbeTorManager.pay
     * call; it stays null until initSdk has run.
     */
    private VELBETORListener finishLoginListener;
    /**
     * Taken from the checked login info, not from the raw LoginBean; submitSdkRole writes it with
     * string concatenation, so before a login it becomes the text "null".
     */
    private String openId;
    /**
     * Null until a login check succeeds; verifyRealName returns it as it stands, so callers see
     * null before then.
     */
    private String birthday; //实名制字段  为"0"未实名 ，其他值（生日）为已经实名
    /**
     * Created in onCreate; eventReport reports nothing while it is still null.
     */
    private ChannelEventReport channelEventReport;//渠道事件上报

    @Override
    public void onResume(Activity activity) {
        System.out.println("--");
        // Resume is forwarded to AppLog, VelbeTorManager and the TF SDK in this order.
        AppLog.onResume(activity);
        VelbeTorManager.onResume(activity);
        TFSdkManagerNew.onResume(activity);


    }

    @Override
    public void onPause(Activity activity) {
        // Only AppLog receives the pause; the other SDKs are not told.
        AppLog.onPause(activity);
    }

    /**
     * Double-checked locking: the class lock is taken only while no instance exists yet, and the
     * second null test stops two threads from each creating one.
     */
    public static PoolProxyChannel getInstance() {
        if (instance == null) {
            synchronized (PoolProxyChannel.class) {
                if (instance == null) {
                    instance = new PoolProxyChannel();
                }
            }
        }

        return instance;
    }

    PoolProxyChannel() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 获取渠道参数
     */
    @Override
    public void getChannelParams() {
        // Delegates to initChannelParams, which replaces sdkChannelParams on every call.
        initChannelParams();
    }

    /**
     * Fills a fresh PoolChannelParams from the config keys appId and appClientKey;
     * reportPaidOrders later reads the app id from it for the attribution query.
     */
    private void initChannelParams() {
        sdkChannelParams = new PoolChannelParams();
        sdkChannelParams.setAppId(PoolSdkConfig.getConfigByKey("appId"));
        sdkChannelParams.setAppKey(PoolSdkConfig.getConfigByKey("appClientKey"));
        PoolSdkLog.logInfo("appId:" + sdkChannelParams.getAppId());
    }


    /**
     * SDK生命周期方法
     *
     * @param activity
     */
    @Override
    public void onStop(Activity activity) {
        super.onStop(activity);
        TFSdkManagerNew.onStop(activity);
    }

    private void initChannelData(Context context) {
        // The channel name is split on underscores and the first two pieces saved; for "a_b_c" it
        // stores "a" and "b" and ignores "c".
        String channel = HumeSDK.getChannel(context);
        PoolSdkLog.logInfo("channel:" + channel);
        if (channel.contains("_")) {
            String[] split = channel.split("_");
            // Trailing empty pieces are dropped by split, so "a_" yields only ["a"] and nothing is
            // saved or updated.
            if (split.length > 1) {
                PoolSdkConfig.saveC1C2Sp(split[0], split[1]);//做渠道存储
                PoolSdkConfig.updateConfigC1C2(context);
            }
        }
    }

    /**
     * 初始化头条 统计参数
     *
     * @param context
     */
    public void initAppLog(Context context) {
        // initChannelData runs first, so any channel pair it saves is stored before
        // getChannelParameter1 is read below.
        initChannelData(context);
        String channel1Config = PoolSdkHelper.getChannelParameter1();
        String channel = "channel";
        // An empty channel parameter falls back to the literal "channel" as the AppLog channel
        // name.
        if (!channel1Config.equals("")) {
            channel = channel1Config;
        }
        String jrtt_appid = PoolSdkConfig.getConfigByKey("jrtt_appid");
        InitConfig config = new InitConfig(jrtt_appid, channel);
        config.setUriConfig(0);
        // Routes AppLog's own log lines into PoolSdkLog with a fixed prefix.
        config.setLogger(new ILogger() {
            @Override
            public void log(String s, Throwable throwable) {
                PoolSdkLog.logInfo("toutiao=" + s);
            }
        });
        config.setEnablePlay(true);
        config.setAbEnable(true);
        config.setAutoStart(true);
        PoolSdkLog.logInfo("tt init:" + jrtt_appid);
        // AppLog is initialized only after every config option above is set.
        AppLog.init(context, config);
    }

    /**
     * SDK 初始化
     */
    private void initSdk(Activity activity, PoolAgreement.AgreementCallBack callBack) {
        finishLoginListener = new VELBETORListener() {
            @Override
            public void onEventDispatch(int resultCode, Intent data) {
                // This listener is also passed to VelbeTorManager.pay, so results from every SDK
                // entry point are dispatched here by result code.
                if (resultCode == GKInnerSdk.LOGIN_ACTION_CODE) {
                    // A login result here only logs AppLog's session and device ids; the actual
                    // login data arrives through the VelbeTorCallBack passed in login.
                    String ssid = AppLog.getSsid();
                    String did = AppLog.getDid();
                    String iid = AppLog.getIid();
                    PoolSdkLog.logInfo("toutiao=ssid" + ssid + "--did=" + did + "--iid=" + iid);


                } else if (resultCode == GKInnerSdk.EXIT_ACTION_CODE) {
                    // 退出时不做处理
                } else if (resultCode == GKInnerSdk.INIT_SUCCESS_CODE) { //sdk初始化返回
                    // On init success the agreement callback runs on the UI thread with AGREE, so
                    // the caller of agreementHandler hears back only after VelbeTorManager reports
                    // init success.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callBack.callback(PoolAgreement.AgreementState.AGREE, "agree");
                        }
                    });

                } else if (resultCode == GKInnerSdk.CHANGE_ACCOUNT_ACTION_CODE) {
                    // An account change is forwarded as a logout through the framework's
                    // logoutListener.
                    logoutListener.onLogoutSuccess();
                } else if (resultCode == SdkCode.BIND_PHONE_SUCCESS_CODE) {
                    // Both bind-phone branches send the same code 1112 with a JSON body,
                    // {"state":1} here and {"state":0} below; if building the JSON throws, the
                    // exception is only printed and nothing is sent.
                    if (callBackListener != null) {
                        JSONObject jb = new JSONObject();
                        try {
                            jb.put("state", 1);
                            callBackListener.poolSdkCallBack(1112, jb.toString());

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (resultCode == SdkCode.NO_BIND_PHONE_CODE) {
                    if (callBackListener != null) {
                        JSONObject jb = new JSONObject();
                        try {
                            jb.put("state", 0);
                            callBackListener.poolSdkCallBack(1112, jb.toString());

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }
            }
        };

        //获取到支付完成的接口调用
        VelbeTorManager.setPayListener(new PayConfirmPolling.PayConfirmPollingListener() {
            @Override
            public void paySuccess(String result) {
                // The result must be JSON with a model_list array; an empty list reports nothing,
                // and a parse error is printed and dropped.
                PoolSdkLog.logInfo("收到支付成功回调=" + result);
                try {
                    JSONObject obj = new JSONObject(result);
                    JSONArray model_list = obj.getJSONArray("model_list");
                    if(model_list.length()>0){
                        reportPaidOrders(model_list);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });


        // Config is read again here rather than from sdkChannelParams, so initSdk does not depend
        // on getChannelParams having run.
        String appId = PoolSdkConfig.getConfigByKey("appId");
        String appKey = PoolSdkConfig.getConfigByKey("appClientKey");
        PoolSdkLog.logInfo("initAppId:" + appId);
        // init comes last, so both listeners are in place before any init, login or pay result can
        // be dispatched; sdkStyle and appId_kefu go through straight from config.
        VelbeTorManager.init(activity, appId, appKey, PoolSdkConfig.getConfigByKey("sdkStyle"), PoolSdkConfig.getConfigByKey("appId_kefu"), finishLoginListener);

    }


    /**
     * 同意协议，初始化
     *
     * @param activity
     * @param callBack
     */
    @Override
    public void agreementHandler(Activity activity, PoolAgreement.AgreementCallBack callBack) {
        // Stored at once, before the queued task runs, so mActivity is set even if initSdk is
        // later skipped.
        mActivity = activity;
        PoolThreadService.getInstance().addMainTask(new Runnable() {

            @Override
            public void run() {
                // Config is loaded before the activity check, so it is read even when initSdk ends
                // up skipped.
                PoolSdkConfig.readPoolSdkConfigData(activity);

                // When the activity is null or finishing, initSdk is not called and callBack is
                // never invoked.
                if (activity == null || activity.isFinishing()) {
                    return;
                } else {
                    // initSdk runs on the UI thread; its success path posts the callback to the UI
                    // thread again.
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            //初始化SDK
                            initSdk(activity, callBack);
                        }
                    });
                }

            }
        });
    }

    @Override
    public void onCreate(Activity activity) {
        // Order matters: mActivity is set before initTFSdk reads it, and the event reporter exists
        // before any eventReport call can reach it.
        mActivity = activity;
        // Called here for its side effect; the returned value is not used.
        PoolUtils.getOaid(activity);
        VelbeTorManager.applicationCreate(activity.getApplication());

        channelEventReport = new ChannelEventReport();
        channelEventReport.init(activity);
        initAppLog(activity);

        initTFSdk();

        PoolSdkHelper.hasInit = true;
        // Code 11 is sent only after every SDK above has been set up, together with the hasInit
        // flag.
        callBackListener.poolSdkCallBack(11, "初始化成功");
    }


    private void reportPaidOrders(JSONArray model_list) throws JSONException {
        // Serializes pay callbacks on this instance while the TF events are sent and the
        // attribution request is set up.
        synchronized (this) {
            PoolSdkLog.logInfo("gogo------------------" + model_list.length());

            // One TF pay event per order, with game_amount divided by ten using integer division:
            // "995" gives 99, and id is sent as the order id.
            for (int i = 0; i < model_list.length(); i++) {
                JSONObject obj = model_list.getJSONObject(i);
                String game_amount = obj.getString("game_amount");
                int price = Integer.parseInt(game_amount);
                String id = obj.getString("id");
                eventTFSdk("pay", String.valueOf(price / 10), id);
            }

            String project_id = PoolSdkConfig.getConfigByKey("project_id");
            String imei = PoolUtils.getIMEI(mActivity);
            // An IMEI that reads as the text "null" is treated as missing in the device check
            // below.
            if (TextUtils.equals("null", imei)) {
                imei = "";
            }
            String oaid = PoolUtils.getOaid(mActivity);

            //判断是否有设备信息，是否有project_id——
            if (TextUtils.isEmpty(project_id) || (TextUtils.isEmpty(oaid) && TextUtils.isEmpty(imei))) { //没有获取到设备信息或没有project_id--直接上报
                PoolSdkLog.logInfo("没有获取到设备信息或没有project—id--直接上报");
                for (int i = 0; i < model_list.length(); i++) {
                    JSONObject obj = model_list.getJSONObject(i);
                    String game_amount = obj.getString("game_amount");
                    int price = Integer.parseInt(game_amount);
                    reportPay(price);
                }
                return;
            }

            // The query string is built from a HashMap, so parameter order is not fixed, e.g.
            // "?oaid=X&imei=&event_type=pay&app_id=...&project_id=p"; the first key gets "?" and
            // the rest "&".
            StringBuilder sb = new StringBuilder(Constant.getServerUrl(mActivity) + "/sdk/attribution");
            boolean isFirst = true;
            Map<String, String> map = new HashMap<>();
            map.put("imei", imei);
            map.put("oaid", oaid);

            map.put("event_type", "pay");
            // Read from sdkChannelParams, which only initChannelParams fills.
            map.put("app_id", sdkChannelParams.getAppId());
            map.put("project_id", project_id);

            Set<String> keys = map.keySet();
            for (String key : keys) {
                if (isFirst) {
                    isFirst = false;
                    sb.append("?");
                } else {
                    sb.append("&");
                }
                sb.append(key);
                sb.append("=");
                sb.append(map.get(key));
            }
            PoolSdkLog.logInfo(sb.toString());
            //判断是否需要上报头条
            OkHttpClientManager.getInstance().get(sb.toString(), new OkHttpClientManager.RequestCallBack() {
                @Override
                public void onSuccess(String state) {
                    PoolSdkLog.logInfo("是否上报到头条=" + state);
                    if (TextUtils.equals("1", state)) {
                        try {
                            for (int i = 0; i < model_list.length(); i++) {
                                JSONObject obj = model_list.getJSONObject(i);
                                String game_amount = obj.getString("game_amount");
                                int price = Integer.parseInt(game_amount);
                                reportPay(price);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }
                }

                @Override
                public void onFail(int errCode, String state) {
                    PoolSdkLog.logInfo("是否上报到头条请求失败=" + state+model_list.length());
                    try {

                        for (int i = 0; i < model_list.length(); i++) {
                            PoolSdkLog.logInfo("报报报="+state+model_list.length());
                            JSONObject obj = model_list.getJSONObject(i);
                            String game_amount = obj.getString("game_amount");
                            int price = Integer.parseInt(game_amount);
                            reportPay(price);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });


        }


    }

    /**
     * Divides the amount by ten and reports only when the result is strictly above
     * tt_report_min_amount, or always when that key is empty; with price 1000, pay is 100, so a
     * minimum of "100" skips it and "99" reports it.
     */
    private void reportPay(int price) {
        String tt_report_min_amount = PoolSdkConfig.getConfigByKey("tt_report_min_amount");
        PoolSdkLog.logInfo(price + "------+++++" + tt_report_min_amount);
        int pay = price / 10;
        if (TextUtils.isEmpty(tt_report_min_amount)) {
            PoolSdkLog.logInfo("没填支付金额大小，上报");
            // Item fields are left empty and the payment method and currency are fixed literals,
            // whatever the order used; only pay changes.
            GameReportHelper.onEventPurchase("", "", "", 1, "wechat", "人民币", true, pay);
        } else {
            int minPrice = Integer.parseInt(tt_report_min_amount);
            if (pay > minPrice) {
                PoolSdkLog.logInfo("充值金额大，上报");
                GameReportHelper.onEventPurchase("", "", "", 1, "wechat", "人民币", true, pay);
            } else {
                PoolSdkLog.logInfo("充值金额小，不上报");

            }
        }
    }


    /**
     * Init params combine config keys with the package name and oaid read through mActivity, so
     * onCreate sets mActivity before this call.
     */
    private void initTFSdk() {
        String score_url = PoolSdkConfig.getConfigByKey("score_url");
        String TF_Url = PoolSdkConfig.getConfigByKey("TF_Url");
        String TF_AppId = PoolSdkConfig.getConfigByKey("TF_AppId");
        String packageName = PoolUtils.getPackageName(mActivity);
        String TF_CompanyId = PoolSdkConfig.getConfigByKey("TF_CompanyId");
        String TF_SignKey = PoolSdkConfig.getConfigByKey("TF_SignKey");
        TFSdkInitParamsNew params = new TFSdkInitParamsNew(TF_Url, TF_AppId, packageName, TF_CompanyId, TF_SignKey, score_url, PoolUtils.getOaid(mActivity));
        TFSdkManagerNew.init(mActivity, params);
    }

    private void setTFUserId(String userId) {
        TFSdkManagerNew.setUserId(userId);
    }

    /**
     * Same as the three-argument form with an empty order id.
     */
    private void eventTFSdk(String eventName, String score) {
        TFSdkManagerNew.event(eventName, score, "");
    }

    private void eventTFSdk(String eventName, String score, String orderId) {
        TFSdkManagerNew.event(eventName, score, orderId);
    }

    /**
     * Always reports that a bind-phone state exists.
     */
    public boolean hasBindPhoneState() {
        return true;
    }

    /**
     * 是否存在渠道中心
     */
    @Override
    public boolean hasChannelCenter(Activity activity) {
        // Always true, whatever activity is passed.
        return true;
    }

    @Override
    public String verifyRealName(Activity mainActivity) {
        PoolSdkLog.logError("cp调verifyRealName=" + birthday);
        return birthday;
    }


    /**
     * Always false: this channel offers no real-name view of its own.
     */
    public boolean hasRealNameVerifyView() {
        PoolSdkLog.logError("hasRealNameVerifyView=false");
        return false;

    }

    /**
     * 执行登录操作
     *
     * @param activity
     * @param custom   请原样返回
     */
    @Override
    public void login(Activity activity, final String custom) {
        PoolSdkLog.logInfo("LoginAppId:" + TokenUtil.getAppId(activity));
        loginCustomString = custom;
        // The start time is taken at the moment of the call, so the reported duration is about
        // zero.
        eventReport("show_sdk_login_page", "", System.currentTimeMillis());
        VelbeTorManager.login(activity, new VelbeTorCallBack() { //登录接口
            @Override
            public void loginSuccess(LoginBean loginBean) {
                try {
                    // Any exception in loginCheck is only printed, so loginListener hears nothing
                    // in that case.
                    loginCheck(loginBean);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 支付
     *
     * @param activity
     * @param poolPayInfo
     */
    @Override
    public void pay(final Activity activity, final PoolPayInfo poolPayInfo) {
        // Uses sdkUserId from the last loginCheck; the order goes to the framework's create-order
        // URL before the channel pay is opened.
        PoolPayCreateOrder createOrder = new PoolPayCreateOrder(poolPayInfo, sdkUserId,
                createPayCreateOrderUrl());
        final long eventStartT = System.currentTimeMillis();
        createOrder.createOrder(activity, new PoolPayOrderListener() {
            @Override
            public void onCreateOrderSuccess(PoolPayOrderInfo poolOrderInfo) {
                //只创建订单的上报
                eventReport("create_order_public", "success", eventStartT);
                String serverId = poolPayInfo.getServerID();
                String roleName = poolPayInfo.getRoleName();
                String amount = poolPayInfo.getAmount();
                String queryId = poolOrderInfo.getQueryId();
                // The amount is parsed as a double and truncated, so "6.99" is sent as 6; the same
                // truncated value goes to the TF post_pay event.
                VelbeTorManager.pay(activity, serverId, poolPayInfo.getServerName(), roleName, (int) (Double.parseDouble(amount)), queryId, finishLoginListener);
                eventTFSdk("post_pay", String.valueOf((int) (Double.parseDouble(amount))));
                try {
                    JSONObject paramMap = new JSONObject();
                    // Integer.valueOf rejects a decimal amount such as "6.99"; the exception is
                    // caught and only the submit_payment event is lost, since the pay screen has
                    // already opened.
                    paramMap.put("amount", Integer.valueOf(poolPayInfo.getAmount()));
                    paramMap.put("orderId", poolOrderInfo.getQueryId());
                    AppLog.onEventV3("submit_payment", paramMap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCreateOrderFailed(String msg) {
                // A failed order is reported to the event reporter, to payListenter with the
                // caller's custom value, and to SentryReport.
                eventReport("create_order_public", msg, eventStartT);
                if (payListenter != null) {
                    payListenter.onPayFailed(poolPayInfo.getCustom(), msg);
                }
                SentryReport.reportErrorRequestToSentry("toutiao", PoolSdkConfig.getConfigByKey("gamesimplename"), PoolUtils.getPackageName(mActivity), "Create_Order", msg);
            }
        });
    }

    /**
     * 渠道个人中心
     *
     * @param activity
     */
    @Override
    public void openChannelCenter(Activity activity) {
        VelbeTorManager.openUserCenter(activity);
    }

    /**
     * SDK登录校验
     */
    private void loginCheck(LoginBean loginBean) throws Exception {
        // sdkUserId comes from the reply's open_id and is reused for later pay orders.
        sdkUserId = String.valueOf(loginBean.getMsg().getOpen_id());

        // Starts from the framework's base login info; token, timestamp, open id and the caller's
        // custom value are added on top.
        PoolLoginInfo poolLoginInfo = createLoginInfo();
        poolLoginInfo.setToken(loginBean.getMsg().getToken());
        poolLoginInfo.setTimestamp(String.valueOf(loginBean.getMsg().getTimestamp()));
        poolLoginInfo.setOpenId(sdkUserId);
        poolLoginInfo.setCustom(loginCustomString);


        final long eventStartT = System.currentTimeMillis();
        // AppLog gets the user id before the server check, so it is set even when the check fails.
        AppLog.setUserUniqueID(sdkUserId);
        PoolLoginChecker poolLoginChecker = new PoolLoginChecker(poolLoginInfo,
                new PoolLoginListener() {
                    @Override
                    public void onLoginSuccess(PoolLoginInfo pInfo) {
                        // openId comes from the checked result, which later role reports and the
                        // register flag use.
                        openId = pInfo.getOpenID();
                        setTFUserId(openId);
                        eventTFSdk("login", "open");
                        //实名制走的参数  可以判断是否需要开启实名制
                        try {
                            birthday = loginBean.getMsg().getBirthday();
                            if (birthday == null) {
                                // A missing birthday becomes "0", the value the field comment
                                // defines as not verified.
                                birthday = "0";
                            }
                            PoolSdkLog.logError("birthday=" + birthday);
                            // The floating window is created on the UI thread, since this callback
                            // may arrive on another thread.
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    MyWindowManager.createFloat(mActivity);
                                }
                            });
                            // The "register" preferences hold one flag per openId, so register
                            // events fire only on the first successful login of that id on this
                            // device.
                            SharedPreferences register = mActivity.getSharedPreferences("register", Context.MODE_PRIVATE);
                            boolean isRegistered = register.getBoolean(openId, false);
                            if (!isRegistered) {
                                PoolSdkLog.logInfo("onEventRegister");
                                GameReportHelper.onEventRegister("haibao", true);
                                eventTFSdk("create_account", openId);
                                register.edit().putBoolean(openId, true).apply();
                            }
                            // The "is_bind_phone" flag lives in the hb_jrtt preferences; when
                            // bind_statu is "2" and the flag is unset, bind_mobile fires once and
                            // the flag is written with a blocking commit.
                            boolean isbindPhone = getSp().getBoolean("is_bind_phone", false);
                            String bind_phone = String.valueOf(loginBean.getMsg().getBind_statu());
                            PoolSdkLog.logInfo("tfsdk--bind_phone = " + bind_phone + "--isbindPhone=" + isbindPhone);

                            if (TextUtils.equals(bind_phone, "2") && !isbindPhone) {
                                //绑定手机号
                                getSpEditor().putBoolean("is_bind_phone", true).commit();
                                eventTFSdk("bind_mobile", "");

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        eventReport("login_check", "success", eventStartT);
                        loginListener.onLoginSuccess(pInfo);
                    }

                    @Override
                    public void onLoginFailed(String msg) {
                        // Failures are reported to the event reporter and SentryReport before
                        // loginListener is told.
                        eventReport("login_check", msg, eventStartT);
                        SentryReport.reportErrorRequestToSentry("toutiao", PoolSdkConfig.getConfigByKey("gamesimplename"), PoolUtils.getPackageName(mActivity), "Login_Check", msg);
                        loginListener.onLoginFailed(msg);
                    }
                });
        poolLoginChecker.startCheck();
    }

    private void submitSdkRole(Context context, String callType, PoolRoleInfo poolRoleInfo) {
        // Maps "1" to enter, "2" to create and "3" to update; any other value stays enter.
        String action_type = "enter";
        if ("2".equals(callType)) { // 1进入 2创角 3升级
            action_type = "create";
        } else if ("1".equals(callType)) {
            action_type = "enter";
        } else if ("3".equals(callType)) {
            action_type = "update";
        }
        RoleBean roleBean = new RoleBean();
        roleBean.setAction_type(action_type);
        String create_time = "" + poolRoleInfo.getRoleCTime();
        // A time shorter than 13 digits is taken as seconds and turned into milliseconds:
        // 1234567890 becomes 1234567890000.
        if (create_time.length() < 13) {
            long t = poolRoleInfo.getRoleCTime() * 1000L;
            create_time = "" + t;
        }
        roleBean.setCreate_time(create_time);
        roleBean.setOpen_id("" + openId);
        roleBean.setRole_id(poolRoleInfo.getRoleID());
        roleBean.setRole_level(poolRoleInfo.getRoleLevel());
        roleBean.setRole_name(poolRoleInfo.getRoleName());
        roleBean.setServer_id(poolRoleInfo.getServerID());
        roleBean.setServer_name(poolRoleInfo.getServerName());
        roleBean.setVip_level(poolRoleInfo.getVipLevel());

        VelbeTorManager.submitRoleData(context, roleBean);//上报角色信息
    }


    /**
     * 渠道上报数据
     *
     * @param activity
     * @param poolRoleInfo
     */
    @Override
    public void submitRoleData(Activity activity, PoolRoleInfo poolRoleInfo) {
        String callType = poolRoleInfo.getCallType();
        PoolSdkLog.logError("submitRoleData:" + callType);
        PoolSdkLog.logError("submitRoleData:" + "-poolroleinfo=" + poolRoleInfo.verboseInfo());

        // Creating a role also updates the customer-service record, sends the TF create_role event
        // and reports real-name data with openId and the framework's user type.
        if (callType.equals("2")) { //创角调创角参数
            updateRoleInfo(poolRoleInfo); //更新一次角色信息，方便客服系统查询
            eventTFSdk("create_role", poolRoleInfo.getRoleID());
            String verifyNameKey = PoolSdkConfig.getConfigByKey("TF_VerifyNameKey");
            //创角上报实名认证参数
            TFSdkManagerNew.reportVerifyName(activity, openId, PoolSdkHelper.getUserType(), verifyNameKey);

        }

        // Only call types 1, 2 and 3 reach the channel's role submit; other types send nothing to
        // VelbeTorManager.
        if (callType.equals("2") || callType.equals("1") || callType.equals("3")) {
            submitSdkRole(activity, callType, poolRoleInfo);
        }

        // The JSON is built before the enter and upgrade branches, so a non-numeric diamond,
        // level, server id or vip level throws NumberFormatException and skips those branches,
        // including their updateRoleInfo and TF events.
        try {
            JSONObject paramMap = new JSONObject();
            paramMap.put("RoleChangeTime", poolRoleInfo.getRoleChangeTime()); // 角色升级时间
            paramMap.put("RoleCTime", poolRoleInfo.getRoleCTime()); // 角色创建时间
            paramMap.put("Custom", poolRoleInfo.getCustom()); // string 自定义信息
            paramMap.put("Diamond", Integer.valueOf(poolRoleInfo.getDiamond())); // 钻石数量
            paramMap.put("PartyName", poolRoleInfo.getPartyName()); // 工会名称
            paramMap.put("RoleID", poolRoleInfo.getRoleID()); // 角色ID
            paramMap.put("RoleLevel", Integer.valueOf(poolRoleInfo.getRoleLevel())); // int 角色等级
            paramMap.put("RoleName", poolRoleInfo.getRoleName()); // 角色名称
            paramMap.put("RoleSex", poolRoleInfo.getRoleSex()); // 角色性别
            paramMap.put("RoleType", poolRoleInfo.getRoleType()); // 角色类型
            paramMap.put("ServerID", Integer.valueOf(poolRoleInfo.getServerID())); // int 角色游戏区服ID
            paramMap.put("ServerName", poolRoleInfo.getServerName()); // 角色游戏区服名称
            paramMap.put("VipLevel", Integer.valueOf(poolRoleInfo.getVipLevel())); // int vip等级
            PoolSdkLog.logError("uploadParam:" + paramMap.toString());
            if (callType.equals("1")) { // 角色进入游戏数据
                updateRoleInfo(poolRoleInfo); //更新一次角色信息，方便客服系统查询
                //上报头条
                AppLog.onEventV3("enterGame", paramMap);
                //进入游戏上报
                eventTFSdk("enter_game", poolRoleInfo.getRoleID());
            }

            //升级角色上报
            if (callType.equals("3")) {
                updateRoleInfo(poolRoleInfo); //更新一次角色信息，方便客服系统查询
                AppLog.onEventV3("roleUpgrade", paramMap);
                eventTFSdk("upgrade", poolRoleInfo.getRoleID());
            }
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }

    }

    /**
     * Merges role fields with device phone type, network type and app name into one
     * customer-service record, all read through mActivity.
     */
    private void updateRoleInfo(PoolRoleInfo poolRoleInfo) { //更新一次角色信息，方便客服系统查询
        KeFuRequestParams roleInfo = new KeFuRequestParams();
        String kefuAppid = PoolSdkConfig.getConfigByKey("appId_kefu");
        roleInfo.setApp_id(kefuAppid);
        roleInfo.setVip(poolRoleInfo.getVipLevel());
        roleInfo.setPlayer_id(poolRoleInfo.getRoleID());
        roleInfo.setPlayer_name(poolRoleInfo.getRoleName());
        String phoneType = DeviceUtil.getPhoneType(mActivity);
        roleInfo.setPhone_type(phoneType);
        String deviceNetworkType = DeviceUtil.getDeviceNetworkType(mActivity);
        roleInfo.setNetwork_type(deviceNetworkType);
        roleInfo.setServer_name(poolRoleInfo.getServerName());
        roleInfo.setServer_id(poolRoleInfo.getServerID());
        roleInfo.setChannel_name(PoolUtils.getAppName(mActivity));
        VelbeTorManager.updateRoleInfo(roleInfo);
    }

    /**
     * 渠道事件汇报
     *
     * @param event
     * @param msg
     * @param eventStartT
     */
    private void eventReport(String event, String msg, long eventStartT) {
        // Duration is now minus eventStartT; callers that pass the current time report about zero.
        if (channelEventReport != null) {
            long eventEndT = System.currentTimeMillis();
            channelEventReport.reportChannelSdkEvent(event, msg, eventEndT - eventStartT);
        }
    }

    /**
     * 上报CP自定义事件
     */
    @Override
    public void trackEventToNebula(Context context, String eventName, Map<String, Object> map) {
        // Only the event name is forwarded; context and map are ignored.
        TFSdkManagerNew.eventFromCp(eventName);
    }


    /**
     * 销毁时移除悬浮窗
     */
    @Override
    public void onDestroy(Activity activity) {
        // The floating window is removed and the TF SDK shut down before the base class handles
        // destroy.
        MyWindowManager.removeFloat();
        TFSdkManagerNew.onDestroy();
        super.onDestroy(activity);
    }

    /**
     * 用户事件跟踪
     */
    @Override
    public void trackEvent(Context context, String eventName, Map<String, Object> map) {
        // An empty name is ignored; otherwise the name goes to the event reporter with about zero
        // duration, and map is not used.
        if (!TextUtils.isEmpty(eventName)) {
            eventReport(eventName, "", System.currentTimeMillis());
        }
    }

    @Override
    public void applicationStart(Application app) {

    }

    /**
     * Starts the channel's bind-phone query and returns an empty string right away; the query's
     * outcome is not part of the return value.
     */
    public String getBindPhoneState(Map<Object, Object> map) {
        VelbeTorManager.getBindPhoneState(mActivity);
        return "";
    }


    /**
     * Both the bind-phone flag read and its editor use this hb_jrtt preference file through
     * mActivity.
     */
    private SharedPreferences getSp() {
        return mActivity.getSharedPreferences("hb_jrtt", Context.MODE_PRIVATE);
    }

    private SharedPreferences.Editor getSpEditor() {
        return getSp().edit();
    }

}
