/*
 * Path suffixes that request classes append to Constant.getServerUrl; BaseRequest.reportToSentry
 * also matches some of them against the final URL to tag failures.
 */
package com.zaltaro.nativesdk.request;

public class UrlConstant {

    protected static final String INIT = "";// app初始化数据
    protected static final String BASE_URL = "";
    protected static final String LOGIN = "/sdk/login";// 登录页面
    /**
     * Begins with LOGIN's path, so any contains check must test this one first; PAY_TYPE and
     * GET_PAY_URL pair the same way.
     */
    protected static final String FAST_LOGIN = "/sdk/login/json";// 游客登录
    protected static final String REGISTER = "/sdk/register";// 注册
    protected static final String ANTI_POLL = "/sdk/heartbeat"; // 防沉迷轮询接口
    protected static final String GET_PAY_URL = "/sdk/pay"; // 请求支付地址
    protected static final String PAY_TYPE = "/sdk/pay/json"; // 支付方式列表
    protected static final String ROLE_REPORT = "/sdk/role/submit"; // 角色信息上报接口
    protected static final String SEND_VERIFY = "/sms_validate_code"; // 发送验证码
    protected static final String BIND_IDENTITY_CARD = "/user/bind_identity_card"; // 绑定身份证接口
    protected static final String UPGRADE_ACCOUNT = "/sdk/change_password"; // 老用户升级
    protected static final String AGREEMENT = "/static/sdk1_0_0/agreement.html"; // 隐私协议地址
}
