/*
 * A single-method listener; no method for a failed registration is declared.
 */
package com.zaltaro.nativesdk.callback;

import com.zaltaro.nativesdk.module.LoginBean;

/**
 * 注册成功回调，bean 为注册后的登录信息
 */
public interface RegisterCallback {
    void registerSuccess(LoginBean loginBean);
}
