/*
 * Singleton entry point that the host game calls for init, login, payment, bind-phone checks and
 * role reporting. initSdk stores the event listener and style name, saves the app id and key, and
 * decides from a saved flag or a server reply whether to show the privacy agreement. loginSdk
 * picks between the fast-login dialog, one-key login through JPushManager and the choose-login
 * dialog; the isSwitchAccount flag links the fast-login logout back into this choice. paySdk
 * throttles repeated taps, fetches payment types and then shows the pay dialog. Dialogs come from
 * DialogFactory's per-type cache, and results go to mSdkCallBack or the caller's callback.
 */
package com.zaltaro.nativesdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.zaltaro.nativesdk.callback.FastLoginCallback;
import com.zaltaro.nativesdk.callback.LoginCallback;
import com.zaltaro.nativesdk.callback.ReportCallback;
import com.zaltaro.nativesdk.data.SdkCode;
import com.zaltaro.nativesdk.data.SdkData;
import com.zaltaro.nativesdk.floatboll.Constant;
import com.zaltaro.nativesdk.floatboll.GKInnerSdk;
import com.zaltaro.nativesdk.floatboll.VELBETORListener;
import com.zaltaro.nativesdk.floatboll.VelbeTorManager;
import com.zaltaro.nativesdk.function.AgreementModule;
import com.zaltaro.nativesdk.module.LoginBean;
import com.zaltaro.nativesdk.module.PayTypeBean;
import com.zaltaro.nativesdk.module.RoleBean;
import com.zaltaro.nativesdk.network.NetworkCallBack;
import com.zaltaro.nativesdk.request.FastLoginRequest;
import com.zaltaro.nativesdk.request.LoginRequest;
import com.zaltaro.nativesdk.request.PayTypeRequest;
import com.zaltaro.nativesdk.request.RoleReportRequest;
import com.zaltaro.nativesdk.utils.AccountUtil;
import com.zaltaro.nativesdk.utils.LogDogUtil;
import com.zaltaro.nativesdk.utils.TokenUtil;
import com.zaltaro.nativesdk.view.ChooseLoginDialog;
import com.zaltaro.nativesdk.view.FastLoginDialog;
import com.zaltaro.nativesdk.view.PayDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GKNativeSdk {
    private String sdkVersion = "220615";
    /**
     * Replaced by the styleName given to initSdk and read back through getStyleName.
     */
    private String mStyleName = "sdk2_0_0";
    private static GKNativeSdk instance;
    private VELBETORListener mSdkCallBack;
    /**
     * Time of the last accepted paySdk call in milliseconds; starts at 0.
     */
    private long lastPayMills;
    /**
     * Set by the fast-login logout so the next loginSdk skips fast login; the non-fast path resets
     * it.
     */
    private boolean isSwitchAccount = false;

    /**
     * Changed only through setProtocolAgree; initSdk does not touch it.
     */
    private boolean isProtocolAgree;

    // 单例化
    private GKNativeSdk() {

    }

    /**
     * Lazily creates the single instance on first call, checking again inside the class lock
     * before constructing.
     */
    public static GKNativeSdk getInstance() {
        if (instance == null) {
            synchronized (GKNativeSdk.class) {
                if (instance == null) {
                    instance = new GKNativeSdk();
                }
            }
        }
        return instance;
    }

    public void setProtocolAgree(boolean isAgree) {
        this.isProtocolAgree = isAgree;
    }

    public void initSdk(Activity activity, String appId, String appKey, String styleName, VELBETORListener sdkCallBack) {
        mSdkCallBack = sdkCallBack;
        this.mStyleName = styleName;

        TokenUtil.setAppId(activity, appId);
        TokenUtil.setAppKey(activity, appKey);

        // Builds the agreement address from the server URL; with styleName "sdk2_0_0" it ends in
        // "/static/sdk2_0_0/agreement.html".
        TokenUtil.AGREEMENT = Constant.getServerUrl(activity).concat("/static/").concat(styleName).
                concat("/agreement.html");

        String isPrivateProtocolAgree = AccountUtil.getIsPrivateProtocolAgree(activity);
        LogDogUtil.logDog("isPrivateProtocolAgree:" + isPrivateProtocolAgree);

        // A saved "0" or "2" skips the server check and reports init success at once; "2" is
        // written below when the server says no agreement is needed.
        if (TextUtils.equals("0", isPrivateProtocolAgree) ||
                TextUtils.equals("2", isPrivateProtocolAgree)) {
            mSdkCallBack.onEventDispatch(GKInnerSdk.INIT_SUCCESS_CODE, null);
        } else {
            FastLoginRequest fastLoginRequest = new FastLoginRequest(activity, null, false, new NetworkCallBack<LoginBean>() {
                @Override
                public void onSuccess(LoginBean loginBean) {
                    int show_agreement = loginBean.getMsg().getShow_agreement();
                    LogDogUtil.logDog("dog-show_agreement:" + show_agreement);
                    // When show_agreement is 1, the agreement is shown and INIT_SUCCESS is not
                    // dispatched from this callback; any other value saves "2" so later inits skip
                    // this request.
                    if (show_agreement == 1) {
                        AgreementModule.showAgreement(activity);
                    } else {
                        AccountUtil.saveIsPrivateProtocolAgree(activity, "2");
                        mSdkCallBack.onEventDispatch(GKInnerSdk.INIT_SUCCESS_CODE, null);
                    }
                }

                @Override
                public void onFailed(String msg) {
                    // A failed request still reports init success, so init never blocks on this
                    // check.
                    mSdkCallBack.onEventDispatch(GKInnerSdk.INIT_SUCCESS_CODE, null);
                }
            });
            fastLoginRequest.requestGo();
        }

    }

    public void loginSdk(final Activity activity, final VelbeTorCallBack callBack) {
        // Empties the dialog cache so the login dialogs are rebuilt with this activity.
        DialogFactory.clearDialogMap();
        ProgressBarFactory.destroyProgressBar();
        String loginKey = TokenUtil.getLoginKey(activity);

        // 如果登录字段不为空且非切换账号，进入快速登录,否则进入选择登录
        if (!TextUtils.isEmpty(loginKey) && !isSwitchAccount && !VelbeTorManager.isShowLoginView) {
            FastLoginDialog fastLoginDialog = (FastLoginDialog) DialogFactory.getDialogByType(activity, DialogFactory.TYPE_FAST_LOGIN);
            fastLoginDialog.setFastLoginCallback(new FastLoginCallback() {
                @Override
                public void loginSuccess(LoginBean resultBean) {
                    if (callBack != null) {
                        callBack.loginSuccess(resultBean);
                    }
                }

                @Override
                public void logout() {
                    // After logout the flag makes the recursive call take the else branch, which
                    // clears it again, so only that one login bypasses fast login.
                    isSwitchAccount = true;
                    GKNativeSdk.this.loginSdk(activity, callBack);
                }
            });
            fastLoginDialog.show();
        } else {
            // Reset here so a later loginSdk call can offer fast login again.
            isSwitchAccount = false;
            // One-key login is tried only when JPushManager reports it available, and the report
            // callback, if set, logs that with the current time.
            if (JPushManager.checkVerifyEnable(activity)) {
                if (VelbeTorManager.mReportCallback != null) {
                    VelbeTorManager.mReportCallback.callback("jg_one_key_login_enable", "", "" + System.currentTimeMillis());
                }
                JPushManager.oneKeyLogin(activity, new JPushManager.OneKeyLoginListener() {
                    @Override
                    public void setJsonResult(String json) {
                        try {
                            JSONObject retJson = new JSONObject(json);
                            int code = retJson.getInt("code");
                            // Code 6000 is the only value taken as success; its content is sent as
                            // the token with type "6" in a LoginRequest.
                            if (code == 6000) {
                                String token = retJson.getString("content");
                                Map<String, String> requestMap = new HashMap<>();
                                requestMap.put("type", "6");
                                requestMap.put("token", token);
                                LoginRequest loginRequest = new LoginRequest(activity, requestMap, new NetworkCallBack<LoginBean>() {
                                    @Override
                                    public void onSuccess(LoginBean loginBean) {
                                        if (callBack != null) {
                                            callBack.loginSuccess(loginBean);
                                        }
                                    }
                                });
                                loginRequest.requestGo();
                            } else {
                                // Any other code falls back to the choose-login dialog.
                                ChooseLoginDialog chooseLoginDialog = (ChooseLoginDialog) DialogFactory.getDialogByType(activity, DialogFactory.TYPE_CHOOSE_LOGIN);
                                chooseLoginDialog.setLoginCallback(new LoginCallback() {
                                    @Override
                                    public void loginSuccess(LoginBean resultBean) {
                                        callBack.loginSuccess(resultBean);
                                    }
                                });
                                chooseLoginDialog.show();
                            }
                        } catch (JSONException e) {
                            // Unparseable JSON is only logged, so neither a request nor a dialog
                            // follows.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onCancel() {
                        // Cancelling one-key login also falls back to the choose-login dialog.
                        ChooseLoginDialog chooseLoginDialog = (ChooseLoginDialog) DialogFactory.getDialogByType(activity, DialogFactory.TYPE_CHOOSE_LOGIN);
                        chooseLoginDialog.setLoginCallback(new LoginCallback() {
                            @Override
                            public void loginSuccess(LoginBean resultBean) {
                                callBack.loginSuccess(resultBean);
                            }
                        });
                        chooseLoginDialog.show();
                    }
                });
            } else {
                ChooseLoginDialog chooseLoginDialog = (ChooseLoginDialog) DialogFactory.getDialogByType(activity, DialogFactory.TYPE_CHOOSE_LOGIN);
                chooseLoginDialog.setLoginCallback(new LoginCallback() {
                    @Override
                    public void loginSuccess(LoginBean resultBean) {
                        callBack.loginSuccess(resultBean);
                    }
                });
                chooseLoginDialog.show();
            }
        }
    }

    public void paySdk(final Activity activity, final PayParams payParams) {
        //控制点击过度频繁
        long currMills = System.currentTimeMillis();
        // Calls within 2000 ms of the last accepted one are ignored. lastPayMills starts at 0, so the
        // first call passes, and only accepted calls move it.
        if (currMills - lastPayMills > 2000) {
            Map<String, String> requestMap = new HashMap<>();
            // The cast binds before the multiplication, so the amount is truncated first and then
            // multiplied by 10: "12.5" gives 12, sent as "120".
            requestMap.put("amount", "" + (int) (Double.parseDouble(payParams.getAmount())) * 10);
            requestMap.put("server_id", payParams.getServer_id());
            requestMap.put("login_key", TokenUtil.getLoginKey(activity));
            requestMap.put("open_id", TokenUtil.getOpenId(activity));

            PayTypeRequest payTypeRequest = new PayTypeRequest(activity, requestMap, new NetworkCallBack<PayTypeBean>() {
                @Override
                public void onSuccess(PayTypeBean payTypeBean) {
                    PayDialog payDialog = (PayDialog) DialogFactory.getDialogByType(activity, DialogFactory.TYPE_PAY);
                    payDialog.setPayTypeBean(payTypeBean);
                    payDialog.setPayParams(payParams);
                    payDialog.show();
                }
            });
            payTypeRequest.requestGo();
            // Updated once the request is started, whatever its outcome, so taps within the next
            // 2000 ms are dropped.
            lastPayMills = currMills;
        }

    }

    public static void onDestroy(Activity activity) {
        // Dismisses and clears every cached dialog and destroys the progress bar.
        DialogFactory.dismissAllDialog();
        ProgressBarFactory.destroyProgressBar();
    }

    public void getBindPhoneState(final Context context) {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("login_key", TokenUtil.getLoginKey(context));
        paramMap.put("open_id", TokenUtil.getOpenId(context));
        FastLoginRequest fastLoginRequest = new FastLoginRequest(context, paramMap, false, new NetworkCallBack<LoginBean>() {
            @Override
            public void onSuccess(LoginBean loginBean) {
                if (loginBean == null) return;
                LoginBean.MsgBean loginBeanMsg = loginBean.getMsg();

                if (loginBeanMsg == null) return;
                // A state of 2 dispatches BIND_PHONE_SUCCESS_CODE and any other value
                // NO_BIND_PHONE_CODE; a null bean or message dispatches nothing.
                int state = loginBeanMsg.getBind_statu(); // 2:已绑定手机
                if (mSdkCallBack != null) {
                    int resultCode = state == 2 ? SdkCode.BIND_PHONE_SUCCESS_CODE : SdkCode.NO_BIND_PHONE_CODE;
                    mSdkCallBack.onEventDispatch(resultCode, null);
                }
            }
        });
        fastLoginRequest.requestGo();
    }

    public void submitDataHandler(Context context, RoleBean roleBean) {
        if (roleBean == null) {
            LogDogUtil.logDogError("RoleBean is null");
            return;
        }
        // The role is stored in SdkData before the report request is sent.
        SdkData.getInstance().setRoleBean(roleBean);
        Gson gson = new Gson();
        String json = gson.toJson(roleBean);
        Type type = new TypeToken<Map<String, String>>() {
        }.getType();
        // Serialising the bean and reading it back as Map<String, String> turns its fields into
        // request parameters named by their JSON keys.
        Map<String, String> paramMap = gson.fromJson(json, type);
        // Sent with a null callback, so the response is not acted on here.
        RoleReportRequest roleReportRequest = new RoleReportRequest(context, paramMap, null);
        roleReportRequest.requestGo();
    }

    public VELBETORListener getSdkCallBack() {
        return mSdkCallBack;
    }

    public String getStyleName() {
        return mStyleName;
    }

    public boolean isProtocolAgree() {
        return isProtocolAgree;
    }
}
