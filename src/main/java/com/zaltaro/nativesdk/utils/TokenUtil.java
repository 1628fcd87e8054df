/*
 * Stores each value as a string in one private SharedPreferences file. Every setter commits
 * synchronously through putString, and every getter falls back to "". AGREEMENT is a plain static
 * field and is not persisted, so it is empty again in each new process until it is set.
 */
package com.zaltaro.nativesdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存 app id、app key 以及登录后的 login_key、open_id、用户名，未保存时返回 ""
 */
public class TokenUtil {

    /**
     * 用户协议地址，initSdk 时按服务器和样式名生成
     */
    public static String AGREEMENT = "";

    private static final String SP_NAME = "sdk_token";

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    private static void putString(Context context, String key, String value) {
        // commit blocks the calling thread until the write finishes. Storing null removes the key,
        // so the matching getter returns "" again.
        getSp(context).edit().putString(key, value).commit();
    }

    public static void setAppId(Context context, String appId) {
        putString(context, "app_id", appId);
    }

    public static String getAppId(Context context) {
        return getSp(context).getString("app_id", "");
    }

    public static void setAppKey(Context context, String appKey) {
        putString(context, "app_key", appKey);
    }

    public static String getAppKey(Context context) {
        return getSp(context).getString("app_key", "");
    }

    public static void saveLoginKey(Context context, String loginKey) {
        putString(context, "login_key", loginKey);
    }

    public static String getLoginKey(Context context) {
        return getSp(context).getString("login_key", "");
    }

    public static void saveOpenId(Context context, String openId) {
        putString(context, "open_id", openId);
    }

    public static String getOpenId(Context context) {
        return getSp(context).getString("open_id", "");
    }

    public static void saveUserName(Context context, String userName) {
        putString(context, "user_name", userName);
    }

    public static String getUserName(Context context) {
        return getSp(context).getString("user_name", "");
    }
}
