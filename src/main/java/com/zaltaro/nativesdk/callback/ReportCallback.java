/*
 * A single-method listener; all three values, including the time, arrive as strings.
 */
package com.zaltaro.nativesdk.callback;

/**
 * 事件上报回调：事件名、附加信息、时间（毫秒字符串）
 */
public interface ReportCallback {
    void callback(String event, String msg, String time);
}
