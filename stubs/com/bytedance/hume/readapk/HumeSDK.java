// Stand-in for the ad attribution client's channel reader: the channel from the host's settings.
package com.bytedance.hume.readapk;

import android.content.Context;

import com.sybevio.app.sdk.framework.PoolSdkConfig;

public class HumeSDK {

    public static String getChannel(Context context) {
        return PoolSdkConfig.getConfigByKey("channel");
    }
}
