/*
 * Posts fast-login parameters to the server URL plus FAST_LOGIN and parses the reply as LoginBean.
 * A flag fixed in the constructor decides whether the base-class progress bar is used at all. Both
 * show and dismiss check that same final flag, so they stay paired: a request that did not open
 * the bar never dismisses one.
 */
package com.zaltaro.nativesdk.request;

import android.content.Context;

import com.zaltaro.nativesdk.floatboll.Constant;
import com.zaltaro.nativesdk.module.LoginBean;
import com.zaltaro.nativesdk.network.NetworkCallBack;

import java.util.Map;

/**
 * 快速登录（login_key 换取登录信息）；不带 login_key 时只返回 show_agreement
 */

public class FastLoginRequest extends BaseRequest<LoginBean> {

    /**
     * 是否显示进度条，游戏后台的检查传 false
     */
    private final boolean isShowProgressBar;

    /**
     * The flag is final, so one request cannot switch modes between showing and dismissing the
     * bar.
     */
    public FastLoginRequest(Context context, Map<String, String> map, boolean isShowProgressBar, NetworkCallBack<LoginBean> callBack) {
        super(context, map, callBack);
        this.isShowProgressBar = isShowProgressBar;
    }

    /**
     * The URL contains FAST_LOGIN, so failures are reported to Sentry as "login_json".
     */
    @Override
    protected String getRequestUrl() {
        return Constant.getServerUrl(mContext) + UrlConstant.FAST_LOGIN;
    }

    @Override
    protected Class<LoginBean> getResponseClass() {
        return LoginBean.class;
    }

    @Override
    protected void showProgressBar() {
        if (isShowProgressBar) {
            super.showProgressBar();
        }
    }

    @Override
    protected void dismissProgressBar() {
        if (isShowProgressBar) {
            super.dismissProgressBar();
        }
    }
}
