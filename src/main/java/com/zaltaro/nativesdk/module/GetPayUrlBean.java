/*
 * Gson model for the nested path msg.pay_param.next_url. Any level is null when the JSON lacks it,
 * so a caller must check each getter before going deeper.
 */
package com.zaltaro.nativesdk.module;

/**
 * 请求支付地址的回复，next_url 的 scheme 决定支付方式
 */
public class GetPayUrlBean extends CommonBean {
    private MsgBean msg;

    public MsgBean getMsg() {
        return msg;
    }

    public static class MsgBean {
        private PayParamBean pay_param;

        public PayParamBean getPay_param() {
            return pay_param;
        }
    }

    public static class PayParamBean {
        private String next_url;

        public String getNext_url() {
            return next_url;
        }
    }
}
