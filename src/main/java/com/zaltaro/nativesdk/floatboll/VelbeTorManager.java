/*
 * Static entry point for the host app. applicationCreate runs at app start, init saves the app
 * parameters and starts the SDK, login runs the account flow, and further helpers cover pay, user
 * centre, customer service, password recovery, role data and teardown. login wraps the caller's
 * callback so that tokens, agreement and identity checks, pay polling and the floating button are
 * handled before the result is passed on. Shared state lives in static fields and in the
 * "params_info" preferences, which both init and login write. The user-centre style screens reuse
 * the GKInnerSdk activity after setting an action code through initCommon.
 */
package com.zaltaro.nativesdk.floatboll;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.zaltaro.nativesdk.DialogFactory;
import com.zaltaro.nativesdk.GKNativeSdk;
import com.zaltaro.nativesdk.VelbeTorCallBack;
import com.zaltaro.nativesdk.JPushManager;
import com.zaltaro.nativesdk.PayParams;
import com.zaltaro.nativesdk.callback.ReportCallback;
import com.zaltaro.nativesdk.callback.UpgradeAccountAndChangePwdCallback;
import com.zaltaro.nativesdk.data.SdkData;
import com.zaltaro.nativesdk.module.LoginBean;
import com.zaltaro.nativesdk.module.RoleBean;
import com.zaltaro.nativesdk.utils.AccountUtil;
import com.zaltaro.nativesdk.utils.AntiUtil;
import com.zaltaro.nativesdk.utils.BucketUtil;
import com.zaltaro.nativesdk.utils.LogDogUtil;
import com.zaltaro.nativesdk.utils.TokenUtil;
import com.zaltaro.nativesdk.view.UpgradeAccountAndChangePwdDialog;

import java.util.HashMap;
import java.util.Map;

public class VelbeTorManager {
    /**
     * Cleared on successful login; nothing in this class sets it to true.
     */
    public static boolean isShowLoginView = false;
    protected static boolean isOpenPay = false;
    /**
     * Must be set through setPayListener before login for post-login pay polling to start.
     */
    public static PayConfirmPolling.PayConfirmPollingListener mListener;
    public static ReportCallback mReportCallback;

    public static void applicationCreate(Application application) {
        // Uses the application context for logging, then initializes push and checks whether the
        // current host is valid.
        LogDogUtil.initLogDog(application.getApplicationContext());
        JPushManager.init(application);

        //验证当前用户使用的域名是否可用
        HostHandler.getInstance().checkCurrentHostValid(application);
    }

    public static void init(Activity activity, String aid, String akey, String styleName, String aKefu, VELBETORListener mSdkCallBack) {
        // Registers the init action code and callback before the parameters are saved and the SDK
        // is initialized.
        GKInnerSdk.initCommon(activity, GKInnerSdk.INIT_SUCCESS_CODE, mSdkCallBack);
        //保存参数信息
        SharedPreferences sp = activity.getSharedPreferences("params_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("appId",aid);
        edit.putString("appKey",akey);
        edit.putString("styleName",styleName);
        edit.putString("appId_kefu",aKefu);
        // commit writes synchronously, so the values are on disk before initSdk runs. aKefu is
        // stored only here and is not passed to initSdk.
        edit.commit();
        GKNativeSdk.getInstance().initSdk(activity, aid, akey, styleName, mSdkCallBack);
    }

    public static void login(final Activity activity, final VelbeTorCallBack mSdkCallBack) {
        // Wraps the caller's callback so SDK-side state is settled before the caller hears of the
        // login.
        GKNativeSdk.getInstance().loginSdk(activity, new VelbeTorCallBack() {
            @Override
            public void loginSuccess(LoginBean loginBean) {
                isShowLoginView = false;
                // Closes any open SDK dialogs, such as the login view.
                DialogFactory.dismissAllDialog();
                LogDogUtil.logDog("loginResult:open_id=" + loginBean.getMsg().getOpen_id());
                TokenUtil.saveLoginKey(activity, loginBean.getMsg().getLogin_key());
                TokenUtil.saveOpenId(activity, String.valueOf(loginBean.getMsg().getOpen_id()));
                TokenUtil.saveUserName(activity, loginBean.getMsg().getUsername());
                AccountUtil.saveIsProtocolAgree(activity);

                // When the response asks to show the agreement, a stored private-agreement value
                // of "2" is reset to empty; any other value is kept.
                if (loginBean.getMsg().getShow_agreement() == 1) {
                    String oldAgree = AccountUtil.getIsPrivateProtocolAgree(activity);
                    if ("2".equals(oldAgree)) {
                        AccountUtil.saveIsPrivateProtocolAgree(activity, "");
                    }
                }

                // Also stores openId and loginKey next to the init parameters in params_info.
                SharedPreferences sp = activity.getSharedPreferences("params_info", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = sp.edit();
                edit.putString("openId", "" + loginBean.getMsg().getOpen_id());
                edit.putString("loginKey", loginBean.getMsg().getLogin_key());
                edit.commit();


                int forceAuth = loginBean.getMsg().getForce_auth();
                // Only a force_auth above 1 triggers the identity check; 0 and 1 skip it.
                if (forceAuth > 1) {
                    String identity_card = loginBean.getMsg().getIdentity_card();

                    if (TextUtils.isEmpty(identity_card)) {
                        // The upgrade dialog with flag 2 is shown when no identity card is on file.
                        UpgradeAccountAndChangePwdDialog dialog = (UpgradeAccountAndChangePwdDialog) DialogFactory.getDialogByType(activity, DialogFactory.TYPE_UPGRADE_ACCOUNT_AND_CHANGE_PWD);
                        dialog.setFlag(2);
                        dialog.setUpgradeAccountAndChangePwdCallback(new UpgradeAccountAndChangePwdCallback() {
                            @Override
                            public void upgradeAccountSuccess() {
                                DialogFactory.dismissDialogByType(DialogFactory.TYPE_UPGRADE_ACCOUNT_AND_CHANGE_PWD);
                                // After the upgrade succeeds, the whole login flow runs again. The
                                // return below skips the rest of this pass, including the caller's
                                // callback, until that second login completes.
                                login(activity, mSdkCallBack);
                            }
                        });
                        dialog.show();
                        return;
                    } else {
                        Map<String, String> params = new HashMap<>();
                        params.put("login_key", loginBean.getMsg().getLogin_key());
                        params.put("open_id", loginBean.getMsg().getOpen_id() + "");
                        params.put("app_id", TokenUtil.getAppId(activity));
                        params.put("mk", BucketUtil.getCustomDeviceId(activity));
                        params.put("format", "json");
                        // Seconds since the epoch, so 1234567890123 ms becomes "1234567890".
                        params.put("_t", System.currentTimeMillis() / 1000 + "");
                        AntiUtil.pollAnti(activity, params);
                    }
                }

                // Only the exact string "1" enables customer service; null or any other value
                // disables it.
                Constant.isShowKefu = TextUtils.equals(loginBean.getMsg().getKefu_switch(), "1");

                if (mListener != null) {
                    PayConfirmPolling.polling(activity, mListener);
                }

                // Stored before the float is created and the caller is notified, so both can read
                // it from SdkData.
                SdkData.getInstance().setLoginBean(loginBean);
                MyWindowManager.createFloat(activity);
                mSdkCallBack.loginSuccess(loginBean);
            }
        });
    }


    public static void pay(Activity activity, String serverId, String serverName, String roleName, int amount, String callback, VELBETORListener mSdkCallBack) {
        PayParams payParams = new PayParams();
        // The amount is passed as a decimal string (600 becomes "600"), and the callback string is
        // sent as the query id.
        payParams.setAmount(String.valueOf(amount));
        payParams.setServer_id(serverId);
        payParams.setServerName(serverName);
        payParams.setRoleName(roleName);
        payParams.setQueryId(callback);
        GKNativeSdk.getInstance().paySdk(activity, payParams);
    }

    /**
     * 打开用户中心
     *
     * @param activity
     */
    public static void openUserCenter(final Activity activity) {
        // The action code must be registered before the activity starts, because GKInnerSdk is
        // launched with an intent that carries no extras.
        GKInnerSdk.initCommon(activity, GKInnerSdk.CENTER_ACTION_CODE, null);
        Intent intent = new Intent(activity, GKInnerSdk.class);
        activity.startActivity(intent);
    }


    /**
     * 打开客服中心
     */
    public static void openCustomerService(final Activity activity) {
        GKInnerSdk.initCommon(activity, GKInnerSdk.CUSTOMER_SERVICE_ACTION_CODE, null);
        Intent intent = new Intent(activity, GKInnerSdk.class);
        activity.startActivity(intent);
    }

    public static void retrievePassword(final Activity activity) {
        GKInnerSdk.initCommon(activity, GKInnerSdk.RETRIEVE_PASSWORD_ACTION_CODE, null);
        Intent intent = new Intent(activity, GKInnerSdk.class);
        activity.startActivity(intent);
    }

    /**
     * 更新角色信息
     *
     * @param params
     */
    public static void updateRoleInfo(KeFuRequestParams params) {
        // Only stores the parameters in SdkData; nothing is sent here.
        SdkData.getInstance().setKeFuInfoParams(params);
    }


    public static void setPayListener(PayConfirmPolling.PayConfirmPollingListener listener) {
        mListener = listener;
    }

    /**
     * 角色数据上报
     *
     * @param reportCallback
     */
    public static void setReportListener(ReportCallback reportCallback) {
        mReportCallback = reportCallback;
    }

    public static void onDestroy(Activity activity) {
        // Tears down the SDK first, then removes the floating window.
        GKNativeSdk.onDestroy(activity);
        MyWindowManager.removeFloat();
    }

    public static void getBindPhoneState(Context context) {
        GKNativeSdk.getInstance().getBindPhoneState(context);
    }

    public static void submitRoleData(Context context, RoleBean roleBean) {
        GKNativeSdk.getInstance().submitDataHandler(context, roleBean);

    }

    /**
     * @param newConfig
     * @see  android.app.Activity#onConfigurationChanged(Configuration)
     */
    @Deprecated
    public static void onConfigurationChanged(Configuration newConfig) {
    }

    public static void onResume(Activity activity) {
    }

}
