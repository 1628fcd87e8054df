// Stand-in for the ad attribution client: keeps its init, user id and reported events for a run to read.
package com.bytedance.applog;

import android.app.Activity;
import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class AppLog {
    private static InitConfig sConfig;
    private static String sUserUniqueId;
    private static String sSsid = "";
    private static String sDid = "";
    private static String sIid = "";
    private static boolean sResumed;
    private static final List<String> sEvents = Collections.synchronizedList(new ArrayList<String>());

    public static void init(Context context, InitConfig config) {
        sConfig = config;
        sSsid = UUID.randomUUID().toString();
        // A random device id made locally at init, unlike the real client, which gets it from its
        // service.
        sDid = String.valueOf(Math.abs(UUID.randomUUID().getMostSignificantBits()));
        sIid = String.valueOf(Math.abs(UUID.randomUUID().getLeastSignificantBits()));
        if (config.getLogger() != null) {
            config.getLogger().log("init " + config + " did=" + sDid, null);
        }
    }

    public static InitConfig getInitConfig() {
        return sConfig;
    }

    public static void setUserUniqueID(String id) {
        sUserUniqueId = id;
    }

    public static String getUserUniqueID() {
        return sUserUniqueId;
    }

    /**
     * 记录为 "事件名 参数"
     */
    public static void onEventV3(String event, JSONObject params) {
        // Only kept in memory here; the real client uploads each event.
        sEvents.add(event + " " + params);
    }

    public static List<String> getEvents() {
        return sEvents;
    }

    public static void onResume(Activity activity) {
        sResumed = true;
    }

    public static void onPause(Activity activity) {
        sResumed = false;
    }

    public static boolean isResumed() {
        return sResumed;
    }

    public static String getSsid() {
        return sSsid;
    }

    public static String getDid() {
        return sDid;
    }

    public static String getIid() {
        return sIid;
    }
}
