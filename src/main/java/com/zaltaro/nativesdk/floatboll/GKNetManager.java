/*
 * Forwards a web-page load error text to sentry as an error report with four fixed labels.
 */
package com.zaltaro.nativesdk.floatboll;

public class GKNetManager {

    /**
     * 上报网页加载错误（GKInnerSdk 生成的 JSON 数组）到 sentry
     */
    public static void sendAppErrorMsg(String errorMsg) {
        SentryReport.reportErrorRequestToSentry("native", "GKInnerSdk",
                "onReceivedError", "crash", errorMsg);
    }
}
