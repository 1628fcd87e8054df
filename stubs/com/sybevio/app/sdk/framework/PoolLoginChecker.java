// Stand-in for the Pool framework's login check.
package com.sybevio.app.sdk.framework;

import android.text.TextUtils;

public class PoolLoginChecker {
    private final PoolLoginInfo loginInfo;
    private final PoolLoginListener listener;

    public PoolLoginChecker(PoolLoginInfo loginInfo, PoolLoginListener listener) {
        this.loginInfo = loginInfo;
        this.listener = listener;
    }

    /**
     * 有 openId 和 token 即校验通过
     */
    public void startCheck() {
        if (TextUtils.isEmpty(loginInfo.getOpenID())) {
            listener.onLoginFailed("登录校验失败：openId为空");
        } else if (TextUtils.isEmpty(loginInfo.getToken())) {
            listener.onLoginFailed("登录校验失败：token为空");
        } else {
            listener.onLoginSuccess(loginInfo);
        }
    }
}
