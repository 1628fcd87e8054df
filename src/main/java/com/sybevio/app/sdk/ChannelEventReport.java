/*
 * init must run before reportChannelSdkEvent, because the package name in each report is read from
 * the Context that init stores.
 */
package com.sybevio.app.sdk;

import android.content.Context;

import com.sybevio.app.sdk.framework.PoolSdkConfig;
import com.sybevio.app.sdk.framework.PoolUtils;
import com.zaltaro.nativesdk.floatboll.SentryReport;

/**
 * 渠道事件上报：事件名、结果和耗时以 info 级别报到 sentry，与渠道的错误上报同样带游戏简称和包名
 */
public class ChannelEventReport {
    private Context mContext;

    public void init(Context context) {
        mContext = context;
    }

    /**
     * @param event          事件名
     * @param msg            结果信息
     * @param durationMillis 耗时（毫秒）
     */
    public void reportChannelSdkEvent(String event, String msg, long durationMillis) {
        // The result and the duration travel as one field. For example, msg "ok" and 350 ms give
        // "ok|350", and a null msg gives "null|350".
        SentryReport.reportInfoRequestToSentry("toutiao", PoolSdkConfig.getConfigByKey("gamesimplename"),
                PoolUtils.getPackageName(mContext), event, msg + "|" + durationMillis);
    }
}
