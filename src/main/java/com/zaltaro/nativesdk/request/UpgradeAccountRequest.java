/*
 * Posts the map to the server URL plus UPGRADE_ACCOUNT and parses the reply as SingleMsgBean. Both
 * operations share this one endpoint and differ only in the flag value the caller puts in the map.
 */
package com.zaltaro.nativesdk.request;

import android.content.Context;

import com.zaltaro.nativesdk.floatboll.Constant;
import com.zaltaro.nativesdk.module.SingleMsgBean;
import com.zaltaro.nativesdk.network.NetworkCallBack;

import java.util.Map;

/**
 * 老用户升级（flag 0）与修改密码（flag 1）
 */

public class UpgradeAccountRequest extends BaseRequest<SingleMsgBean> {

    public UpgradeAccountRequest(Context context, Map<String, String> map, NetworkCallBack<SingleMsgBean> callBack) {
        super(context, map, callBack);
    }

    @Override
    protected String getRequestUrl() {
        return Constant.getServerUrl(mContext) + UrlConstant.UPGRADE_ACCOUNT;
    }

    @Override
    protected Class<SingleMsgBean> getResponseClass() {
        return SingleMsgBean.class;
    }
}
