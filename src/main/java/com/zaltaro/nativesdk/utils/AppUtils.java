/*
 * Wraps a package-manager lookup of this app's own package and catches NameNotFoundException here,
 * so callers never have to handle it.
 */
package com.zaltaro.nativesdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtils {

    /**
     * 应用的 versionName，取不到时返回 ""（请求参数不能为 null）
     */
    public static String getAppVersion(Context context) {
        try {
            String versionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            // versionName can be null when the manifest declares none.
            return versionName == null ? "" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
