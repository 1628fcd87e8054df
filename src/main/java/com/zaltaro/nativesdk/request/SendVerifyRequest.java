/*
 * Posts the given map to the server URL plus SEND_VERIFY and returns the reply as SingleMsgBean.
 * This class adds no parameters itself, so the map must already hold all of them.
 */
package com.zaltaro.nativesdk.request;

import android.content.Context;

import com.zaltaro.nativesdk.floatboll.Constant;
import com.zaltaro.nativesdk.module.SingleMsgBean;
import com.zaltaro.nativesdk.network.NetworkCallBack;

import java.util.Map;

/**
 * 发送短信验证码
 */

public class SendVerifyRequest extends BaseRequest<SingleMsgBean> {

    public SendVerifyRequest(Context context, Map<String, String> map, NetworkCallBack<SingleMsgBean> callBack) {
        super(context, map, callBack);
    }

    @Override
    protected String getRequestUrl() {
        return Constant.getServerUrl(mContext) + UrlConstant.SEND_VERIFY;
    }

    @Override
    protected Class<SingleMsgBean> getResponseClass() {
        return SingleMsgBean.class;
    }
}
