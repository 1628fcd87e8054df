/*
 * Sends the poll map to the server URL plus ANTI_POLL and parses the reply as SingleMsgBean.
 */
package com.zaltaro.nativesdk.request;

import android.content.Context;

import com.zaltaro.nativesdk.floatboll.Constant;
import com.zaltaro.nativesdk.module.SingleMsgBean;
import com.zaltaro.nativesdk.network.NetworkCallBack;

import java.util.Map;

/**
 * 防沉迷轮询（心跳），在游戏后台运行，不显示进度条
 */

public class AntiPollRequest extends BaseRequest<SingleMsgBean> {

    public AntiPollRequest(Context context, Map<String, String> map, NetworkCallBack<SingleMsgBean> callBack) {
        super(context, map, callBack);
    }

    @Override
    protected String getRequestUrl() {
        return Constant.getServerUrl(mContext) + UrlConstant.ANTI_POLL;
    }

    @Override
    protected Class<SingleMsgBean> getResponseClass() {
        return SingleMsgBean.class;
    }

    /**
     * Empty bodies that skip super are what keep the base class from showing or hiding anything
     * for this request.
     */
    @Override
    protected void showProgressBar() {
    }

    @Override
    protected void dismissProgressBar() {
    }
}
