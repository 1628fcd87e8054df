/*
 * Posts login parameters to the server URL plus LOGIN and parses the reply into LoginBean. The
 * login type travels inside the map, so one class serves every login form.
 */
package com.zaltaro.nativesdk.request;

import android.content.Context;

import com.zaltaro.nativesdk.floatboll.Constant;
import com.zaltaro.nativesdk.module.LoginBean;
import com.zaltaro.nativesdk.network.NetworkCallBack;

import java.util.Map;

/**
 * 登录（账号密码、手机验证码 type 5、一键登录 type 6）
 */

public class LoginRequest extends BaseRequest<LoginBean> {

    public LoginRequest(Context context, Map<String, String> map, NetworkCallBack<LoginBean> callBack) {
        super(context, map, callBack);
    }

    @Override
    protected String getRequestUrl() {
        return Constant.getServerUrl(mContext) + UrlConstant.LOGIN;
    }

    @Override
    protected Class<LoginBean> getResponseClass() {
        return LoginBean.class;
    }
}
