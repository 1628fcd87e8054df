/*
 * A single-method listener that declares no failure path.
 */
package com.zaltaro.nativesdk.callback;

import com.zaltaro.nativesdk.module.LoginBean;

/**
 * 登录成功回调
 */
public interface LoginCallback {
    void loginSuccess(LoginBean loginBean);
}
