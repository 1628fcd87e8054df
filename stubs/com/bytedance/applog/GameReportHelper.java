// Stand-in for the ad attribution client's game event helper: keeps registers and purchases for a run to read.
package com.bytedance.applog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GameReportHelper {
    private static final List<String> sRegisters = Collections.synchronizedList(new ArrayList<String>());
    private static final List<String> sPurchases = Collections.synchronizedList(new ArrayList<String>());

    public static void onEventRegister(String method, boolean success) {
        sRegisters.add(method + " " + success);
    }

    /**
     * 记录为 "类型 名称 id 数量 支付渠道 币种 是否成功 金额"
     */
    public static void onEventPurchase(String type, String name, String id, int num, String channel,
                                       String currency, boolean success, int amount) {
        sPurchases.add(type + " " + name + " " + id + " " + num + " " + channel + " " + currency + " " + success + " " + amount);
    }

    public static List<String> getRegisters() {
        return sRegisters;
    }

    public static List<String> getPurchases() {
        return sPurchases;
    }
}
