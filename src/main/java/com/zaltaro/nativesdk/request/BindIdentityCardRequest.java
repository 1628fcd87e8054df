/*
 * Posts identity-card binding parameters, plus the shared ones BaseRequest adds, to the server URL
 * joined with the bind path; Gson reads a successful reply as BindIdentityBean.
 */
package com.zaltaro.nativesdk.request;

import android.content.Context;

import com.zaltaro.nativesdk.floatboll.Constant;
import com.zaltaro.nativesdk.module.BindIdentityBean;
import com.zaltaro.nativesdk.network.NetworkCallBack;

import java.util.Map;

/**
 * 绑定身份证requestBean
 */

public class BindIdentityCardRequest extends BaseRequest<BindIdentityBean> {

    public BindIdentityCardRequest(Context context, Map<String, String> params, NetworkCallBack<BindIdentityBean> callBack) {
        super(context, params, callBack);
    }

    @Override
    protected String getRequestUrl() {
        // Called from the base constructor, so it may use only mContext, which is already set by
        // then.
        return Constant.getServerUrl(mContext) + UrlConstant.BIND_IDENTITY_CARD;
    }

    @Override
    protected Class<BindIdentityBean> getResponseClass() {
        return BindIdentityBean.class;
    }
}
