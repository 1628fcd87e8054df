// Stand-in for the Pool framework's plug-in base class (the host calls these; a plug-in overrides them).
package com.sybevio.app.sdk.framework;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.util.Map;

public class PoolProxy {
    protected PoolChannelParams sdkChannelParams;
    protected PoolSDKCallBackListener callBackListener;
    protected PoolLoginListener loginListener;
    protected PoolLogoutListener logoutListener;
    protected PoolPayListener payListenter;
    protected String sdkUserId;

    /**
     * 宿主传入自己的回调
     */
    public void setCallBackListener(PoolSDKCallBackListener listener) {
        callBackListener = listener;
    }

    public void setLoginListener(PoolLoginListener listener) {
        loginListener = listener;
    }

    public void setLogoutListener(PoolLogoutListener listener) {
        logoutListener = listener;
    }

    public void setPayListener(PoolPayListener listener) {
        payListenter = listener;
    }

    public PoolLoginInfo createLoginInfo() {
        return new PoolLoginInfo();
    }

    /**
     * 下单地址：宿主的下单由 PoolPayCreateOrder 在本地完成，这里只带上应用标识
     */
    public String createPayCreateOrderUrl() {
        return "pool://order/create?app_id=" + PoolSdkConfig.getConfigByKey("appId");
    }

    public void applicationStart(Application app) {
    }

    public void onCreate(Activity activity) {
    }

    public void getChannelParams() {
    }

    public void agreementHandler(Activity activity, PoolAgreement.AgreementCallBack callBack) {
    }

    public void login(Activity activity, String custom) {
    }

    public void pay(Activity activity, PoolPayInfo poolPayInfo) {
    }

    public void submitRoleData(Activity activity, PoolRoleInfo poolRoleInfo) {
    }

    public void openChannelCenter(Activity activity) {
    }

    public boolean hasChannelCenter(Activity activity) {
        return false;
    }

    public String verifyRealName(Activity activity) {
        return "";
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> map) {
    }

    public void trackEventToNebula(Context context, String eventName, Map<String, Object> map) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
