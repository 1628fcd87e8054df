package com.zaltaro.nativesdk.network;

/**
 * 网络请求回调。BaseRequest 在 "code" 为 0 时回调 onSuccess，其余情况先弹出提示再回调 onFailed。
 */
public abstract class NetworkCallBack<T> {

    public abstract void onSuccess(T t);

    /**
     * 默认不处理，提示已由 BaseRequest 显示。
     */
    public void onFailed(String msg) {
    }
}
