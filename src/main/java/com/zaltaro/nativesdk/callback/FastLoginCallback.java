/*
 * logout carries no data, so the listener learns only that the user chose another account.
 */
package com.zaltaro.nativesdk.callback;

import com.zaltaro.nativesdk.module.LoginBean;

/**
 * 快速登录回调：登录成功，或用户选择切换账号（logout）
 */
public interface FastLoginCallback {
    void loginSuccess(LoginBean loginBean);

    void logout();
}
