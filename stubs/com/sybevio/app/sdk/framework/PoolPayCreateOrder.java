// Stand-in for the Pool framework's order creation (the order id is made here).
package com.sybevio.app.sdk.framework;

import android.app.Activity;
import android.text.TextUtils;

import java.util.Random;

public class PoolPayCreateOrder {
    private final PoolPayInfo payInfo;
    private final String userId;
    private final String url;

    public PoolPayCreateOrder(PoolPayInfo payInfo, String userId, String url) {
        this.payInfo = payInfo;
        this.userId = userId;
        this.url = url;
    }

    /**
     * 有用户 id 且金额为数字时生成订单号，结果在 UI 线程回调
     */
    public void createOrder(Activity activity, final PoolPayOrderListener listener) {
        PoolSdkLog.logInfo("createOrder:" + url);
        String error = null;
        if (TextUtils.isEmpty(userId)) {
            error = "下单失败：用户未登录";
        } else {
            try {
                Double.parseDouble(payInfo.getAmount());
            } catch (Exception e) {
                error = "下单失败：金额错误 " + payInfo.getAmount();
            }
        }
        final String msg = error;
        final String orderId = "PO" + System.currentTimeMillis() + (1000 + new Random().nextInt(9000));
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (msg != null) {
                    listener.onCreateOrderFailed(msg);
                } else {
                    listener.onCreateOrderSuccess(new PoolPayOrderInfo(orderId));
                }
            }
        });
    }
}
