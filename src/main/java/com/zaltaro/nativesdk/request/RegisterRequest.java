/*
 * Posts registration fields to the server URL plus the register path and reads a successful reply
 * as a LoginBean. A failed call is passed to SentryReport tagged register.
 */
package com.zaltaro.nativesdk.request;

import android.content.Context;

import com.zaltaro.nativesdk.floatboll.Constant;
import com.zaltaro.nativesdk.module.LoginBean;
import com.zaltaro.nativesdk.network.NetworkCallBack;

import java.util.Map;

/**
 * 注册
 */

public class RegisterRequest extends BaseRequest<LoginBean> {

    public RegisterRequest(Context context, Map<String, String> map, NetworkCallBack<LoginBean> callBack) {
        super(context, map, callBack);
    }

    @Override
    protected String getRequestUrl() {
        return Constant.getServerUrl(mContext) + UrlConstant.REGISTER;
    }

    @Override
    protected Class<LoginBean> getResponseClass() {
        return LoginBean.class;
    }
}
