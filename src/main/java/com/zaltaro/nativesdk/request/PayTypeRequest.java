/*
 * Fetches the pay channels from the server URL plus PAY_TYPE into PayTypeBean. The channel bitmaps
 * are transient, so they stay null until loaded separately.
 */
package com.zaltaro.nativesdk.request;

import android.content.Context;

import com.zaltaro.nativesdk.floatboll.Constant;
import com.zaltaro.nativesdk.module.PayTypeBean;
import com.zaltaro.nativesdk.network.NetworkCallBack;

import java.util.Map;

/**
 * 支付方式列表
 */

public class PayTypeRequest extends BaseRequest<PayTypeBean> {

    public PayTypeRequest(Context context, Map<String, String> map, NetworkCallBack<PayTypeBean> callBack) {
        super(context, map, callBack);
    }

    @Override
    protected String getRequestUrl() {
        return Constant.getServerUrl(mContext) + UrlConstant.PAY_TYPE;
    }

    @Override
    protected Class<PayTypeBean> getResponseClass() {
        return PayTypeBean.class;
    }
}
