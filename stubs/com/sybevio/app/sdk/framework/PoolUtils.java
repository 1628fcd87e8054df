// Stand-in for the Pool framework's device and app helpers.
package com.sybevio.app.sdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PoolUtils {

    /**
     * 首次生成并保存在 SharedPreferences 中
     */
    public static String getOaid(Context context) {
        // Random UUID kept with this app's data, unlike a real OAID, which the device system
        // supplies.
        SharedPreferences sp = context.getSharedPreferences("pool_device", Context.MODE_PRIVATE);
        String oaid = sp.getString("oaid", "");
        if (oaid.isEmpty()) {
            oaid = UUID.randomUUID().toString();
            sp.edit().putString("oaid", oaid).commit();
        }
        return oaid;
    }

    /**
     * 本设备取不到 IMEI
     */
    public static String getIMEI(Context context) {
        return "";
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getAppName(Context context) {
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }
}
