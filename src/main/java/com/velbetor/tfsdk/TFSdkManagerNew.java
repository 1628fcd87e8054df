/*
 * A static facade whose methods each forward to the TFSdkInnerNew singleton. Only event does work
 * of its own: it wraps the type, value and unique ID into a TFEventBeanNew before forwarding.
 * Lifecycle calls are passed through unchanged, so the caller keeps the order it needs.
 */
package com.velbetor.tfsdk;

import android.content.Context;

/**
 * TF SDK 对外入口，全部转给 TFSdkInnerNew 的单例。
 */
public class TFSdkManagerNew {

    /**
     * The constructor is private, so the class is used only through its static methods.
     */
    private TFSdkManagerNew() {
    }

    /**
     * 须在 UI 线程调用（内部会创建 WebView 取 UA）。
     */
    public static void init(Context context, TFSdkInitParamsNew params) {
        TFSdkInnerNew.getInstance().init(context, params);
    }

    /**
     * 上报事件
     *
     * @param eventType 事件类型
     * @param value     事件值
     * @param uniqueId  唯一标识，如支付订单号
     */
    public static void event(String eventType, String value, String uniqueId) {
        // The bean takes its creation time here, so the event's recorded time is the moment of
        // this call.
        TFEventBeanNew bean = new TFEventBeanNew(eventType);
        bean.setCommonValue(value);
        bean.setUniqueId(uniqueId);
        TFSdkInnerNew.getInstance().event(bean);
    }

    public static void setUserId(String userId) {
        TFSdkInnerNew.getInstance().setUserId(userId);
    }

    public static void reportVerifyName(Context context, String userId, String userType, String verifyNameKey) {
        TFSdkInnerNew.getInstance().reportVerifyName(context, userId, userType, verifyNameKey);
    }

    public static void eventFromCp(String eventType) {
        TFSdkInnerNew.getInstance().eventFromCp(eventType);
    }

    public static void onResume(Context context) {
        TFSdkInnerNew.getInstance().onResume(context);
    }

    public static void onStop(Context context) {
        TFSdkInnerNew.getInstance().onStop(context);
    }

    public static void onDestroy() {
        TFSdkInnerNew.getInstance().onDestroy();
    }
}
