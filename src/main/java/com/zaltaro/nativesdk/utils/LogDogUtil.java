/*
 * isDebug starts as true, so info messages logged before initLogDog appear even in builds that are
 * not debuggable.
 */
package com.zaltaro.nativesdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * SDK 日志，统一使用一个 tag。initLogDog 之后，非 debug 包只输出错误日志。
 */
public class LogDogUtil {

    private static final String TAG = "LogDog";
    private static boolean isDebug = true;

    public static void initLogDog(Context context) {
        // FLAG_DEBUGGABLE comes from the manifest's debuggable setting, which debug builds
        // normally turn on.
        isDebug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void logDog(String msg) {
        if (isDebug) {
            Log.i(TAG, msg);
        }
    }

    public static void logDogError(String msg) {
        Log.e(TAG, msg);
    }
}
