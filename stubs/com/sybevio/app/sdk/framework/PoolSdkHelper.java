// Stand-in for the Pool framework's helper (init flag, channel parameter, user type).
package com.sybevio.app.sdk.framework;

public class PoolSdkHelper {
    public static boolean hasInit;

    public static String getChannelParameter1() {
        return PoolSdkConfig.getConfigByKey("c1");
    }

    public static String getUserType() {
        return PoolSdkConfig.getConfigByKey("userType");
    }
}
