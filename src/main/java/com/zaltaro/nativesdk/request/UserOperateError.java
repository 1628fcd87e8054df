package com.zaltaro.nativesdk.request;

import com.android.volley.VolleyError;

/**
 * 服务端返回非 0 的 "code"，message 为服务端的 "msg"，直接提示给用户。
 */
public class UserOperateError extends VolleyError {

    public UserOperateError(String message) {
        super(message);
    }
}
