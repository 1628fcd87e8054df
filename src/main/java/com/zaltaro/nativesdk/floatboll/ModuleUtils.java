/*
 * Checks at run time whether optional libraries are on the classpath by trying to load one known
 * class from each.
 */
package com.zaltaro.nativesdk.floatboll;

/**
 * 判断可选模块是否已打包进来
 */
public class ModuleUtils {

    public static boolean hasUseSentryModule() {
        return hasClass("io.sentry.Sentry");
    }

    public static boolean hasUseKFModule() {
        return hasClass("com.zaltaro.kefu.CustomServiceManager");
    }

    private static boolean hasClass(String className) {
        try {
            // forName also runs the class's static initializer. Only ClassNotFoundException maps
            // to false; other errors propagate.
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
