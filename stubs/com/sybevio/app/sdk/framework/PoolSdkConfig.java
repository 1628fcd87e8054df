// Stand-in for the Pool framework's host settings (classpath resource /poolsdk_config.properties).
package com.sybevio.app.sdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class PoolSdkConfig {
    private static final String SP_NAME = "pool_sdk_config";
    private static Properties sConfig;
    private static String sC1;
    private static String sC2;

    /**
     * 读取宿主配置，并带上已保存的渠道参数 c1/c2
     */
    public static synchronized void readPoolSdkConfigData(Context context) {
        load();
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        if (sp.contains("c1")) {
            sConfig.setProperty("c1", sp.getString("c1", ""));
            sConfig.setProperty("c2", sp.getString("c2", ""));
        }
    }

    /**
     * 未配置的键返回 ""
     */
    public static synchronized String getConfigByKey(String key) {
        if (sConfig == null) {
            load();
        }
        return sConfig.getProperty(key, "");
    }

    public static synchronized void saveC1C2Sp(String c1, String c2) {
        sC1 = c1;
        sC2 = c2;
    }

    /**
     * 保存的 c1/c2 写入 SharedPreferences 并放进配置
     */
    public static synchronized void updateConfigC1C2(Context context) {
        if (sC1 == null) {
            return;
        }
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
                .putString("c1", sC1).putString("c2", sC2).commit();
        if (sConfig == null) {
            load();
        }
        sConfig.setProperty("c1", sC1);
        sConfig.setProperty("c2", sC2);
    }

    private static void load() {
        Properties p = new Properties();
        try (InputStream in = PoolSdkConfig.class.getResourceAsStream("/poolsdk_config.properties")) {
            if (in != null) {
                p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            PoolSdkLog.logError("read poolsdk_config failed: " + e.getMessage());
        }
        sConfig = p;
    }
}
