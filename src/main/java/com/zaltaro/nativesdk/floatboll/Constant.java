/*
 * Builds the server, agreement and support URLs, preferring a host saved in the "sdk_host.xml"
 * preferences and otherwise reading values from the "sdkconf.ini" config. Also holds a global flag
 * that decides whether customer service is shown.
 */
package com.zaltaro.nativesdk.floatboll;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zaltaro.nativesdk.GKNativeSdk;

public class Constant {

    /**
     * Starts true; a successful login in VelbeTorManager overwrites it from the login response's
     * kefu switch.
     */
    public static boolean isShowKefu = true;

    public static String getServerUrlBySp(Context context) {
        SharedPreferences sp = context.getSharedPreferences("sdk_host.xml", Context.MODE_PRIVATE);
        // Returns an empty string when no host has been saved, which getServerUrl treats as having
        // no saved host.
        return sp.getString("host", "");
    }

    public static void setServerUrl2Sp(Context context, String host) {
        SharedPreferences sp = context.getSharedPreferences("sdk_host.xml", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("host", host);
        // apply writes to disk asynchronously, but getServerUrlBySp sees the new value immediately
        // in memory.
        edit.apply();
    }

    public static String getServerUrl(Context context) {
        String host = getServerUrlBySp(context);
        if (!TextUtils.isEmpty(host)) {
            return "https://" + host;
        } else {
            return CommonUtils.getConfigValueByName(context, "SERVER_URL", "sdkconf.ini");
        }
    }

    public static String getUserAgreementUrl(Context context) {
        String platForm = CommonUtils.getConfigValueByName(context, "PLATFORM", "sdkconf.ini");
        String styleName = GKNativeSdk.getInstance().getStyleName();
        // For example, server S, style s and platform p give "S/static/s/p_user_agreement.html";
        // the privacy URL differs only in its file suffix.
        return getServerUrl(context) + "/static/" + styleName + "/" + platForm + "_user_agreement.html";
    }

    public static String getPrivateAgreementUrl(Context context) {
        String platForm = CommonUtils.getConfigValueByName(context, "PLATFORM", "sdkconf.ini");
        String styleName = GKNativeSdk.getInstance().getStyleName();
        return getServerUrl(context) + "/static/" + styleName + "/" + platForm + "_privacy_agreement.html";
    }

    public static String getCustomerServiceUrl(Context context) {
        return CommonUtils.getConfigValueByName(context, "CONSTOMER_SERVICE_URL", "sdkconf.ini");
    }

    public static String getDomainPoolApiUrl(Context context) {
        return CommonUtils.getConfigValueByName(context, "DOMAIN_POOL_SERVER_URL", "sdkconf.ini");
    }

    // 获取腾讯客服域名
    public static String getTxCustomerServiceUri(Context context) {
        return CommonUtils.getConfigValueByName(context, "TX_CUSTOMER_SERVICE", "sdkconf.ini");
    }
}
