package com.zaltaro.nativesdk.module;

/**
 * 每个回复都带的 "code"，0 为成功。BaseRequest 只在 code 为 0 时用 Gson 生成回复对象。
 */
public class CommonBean {
    private int code;
}
