/*
 * Reports role data to the server URL plus ROLE_REPORT. The reply is parsed only as CommonBean, so
 * Gson ignores any other fields the server sends.
 */
package com.zaltaro.nativesdk.request;

import android.content.Context;

import com.zaltaro.nativesdk.floatboll.Constant;
import com.zaltaro.nativesdk.module.CommonBean;
import com.zaltaro.nativesdk.network.NetworkCallBack;

import java.util.Map;

/**
 * 角色信息上报，只关心 code
 */

public class RoleReportRequest extends BaseRequest<CommonBean> {

    public RoleReportRequest(Context context, Map<String, String> map, NetworkCallBack<CommonBean> callBack) {
        super(context, map, callBack);
    }

    @Override
    protected String getRequestUrl() {
        return Constant.getServerUrl(mContext) + UrlConstant.ROLE_REPORT;
    }

    @Override
    protected Class<CommonBean> getResponseClass() {
        return CommonBean.class;
    }
}
