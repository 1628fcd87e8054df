/*
 * The single method takes no argument, so a listener can't tell which of the three actions
 * succeeded.
 */
package com.zaltaro.nativesdk.callback;

/**
 * 账号升级、修改密码或实名认证成功回调
 */
public interface UpgradeAccountAndChangePwdCallback {
    void upgradeAccountSuccess();
}
