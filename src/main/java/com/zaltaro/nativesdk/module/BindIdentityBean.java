/*
 * Gson writes msg straight into the public field, so no getter is needed.
 */
package com.zaltaro.nativesdk.module;

/**
 * 绑定身份证的回复，"msg" 为一段文字
 */
public class BindIdentityBean extends CommonBean {
    public String msg;
}
