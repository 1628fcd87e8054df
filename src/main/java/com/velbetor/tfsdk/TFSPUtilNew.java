/*
 * Wraps two private SharedPreferences files. One holds the device ID, score config, open count,
 * next-day marker, verify-name flag and the pending-event queue, and each write to it is applied
 * within the same call. The other holds report status, and its setters only put into an Editor the
 * caller supplies, so the caller batches them and must commit or apply that Editor itself. The
 * pending-event queue is a JSON array string: saveTempEventArray appends to it and
 * getTempEventArray drains it. Both are synchronized on the class, so an append and a drain never
 * interleave.
 */
package com.velbetor.tfsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * TF SDK 的本地存储。
 * 上报状态文件里 one_time 事件以事件名为 key 记录是否上报过；总分和 kbi 标记的 key 带前缀，不会与事件名重名。
 */
public class TFSPUtilNew {

    private static final String SP_NAME = "tf_sdk_sp";
    private static final String SP_REPORT_STATUS = "tf_sdk_report_status";

    private static final String KEY_DEVICE_ID = "device_id";
    private static final String KEY_SCORE_CONFIG = "score_config";
    private static final String KEY_OPEN_COUNT = "open_count";
    private static final String KEY_REPORT_D1 = "report_d1";
    private static final String KEY_REPORT_VERIFY_NAME = "report_verify_name";
    private static final String KEY_TEMP_EVENT_ARRAY = "temp_event_array";
    private static final String KEY_TOTAL_SCORE = "tf_sdk_total_score";
    private static final String KEY_IS_REPORT_KBI = "tf_sdk_is_report_kbi";

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static String getDeviceId(Context context) {
        return getSp(context).getString(KEY_DEVICE_ID, "");
    }

    public static void saveDeviceId(Context context, String deviceId) {
        getSp(context).edit().putString(KEY_DEVICE_ID, deviceId).apply();
    }

    public static String getScoreConfig(Context context) {
        return getSp(context).getString(KEY_SCORE_CONFIG, "");
    }

    public static void saveScoreConfig(Context context, String scoreConfig) {
        getSp(context).edit().putString(KEY_SCORE_CONFIG, scoreConfig).apply();
    }

    /**
     * 上报状态：one_time 事件标记、总分、kbi 标记
     */
    public static SharedPreferences getTypeReportStatusSp(Context context) {
        return context.getSharedPreferences(SP_REPORT_STATUS, Context.MODE_PRIVATE);
    }

    /**
     * Expects the preferences returned by getTypeReportStatusSp and gives 0 when no score has been
     * stored.
     */
    public static int getTotalScore(SharedPreferences sp) {
        return sp.getInt(KEY_TOTAL_SCORE, 0);
    }

    /**
     * Only stages the value, and nothing is stored until the caller commits or applies the editor.
     */
    public static void saveTotalScore(SharedPreferences.Editor editor, int totalScore) {
        editor.putInt(KEY_TOTAL_SCORE, totalScore);
    }

    public static void saveIsReportKbi(SharedPreferences.Editor editor, boolean isReport) {
        editor.putBoolean(KEY_IS_REPORT_KBI, isReport);
    }

    public static boolean getIsReportKbi(Context context) {
        return getTypeReportStatusSp(context).getBoolean(KEY_IS_REPORT_KBI, false);
    }

    /**
     * The event type is itself the key, so it shares one key space with the prefixed score and kbi
     * keys.
     */
    public static void saveOneTimeType(SharedPreferences.Editor editor, String eventType, boolean isReport) {
        editor.putBoolean(eventType, isReport);
    }

    /**
     * 本次启动是第几次：每读一次加一并保存
     */
    public static int getOpenCount(Context context) {
        // Each call counts as one more launch. On a fresh install, calling twice in one launch
        // returns 1 and then 2.
        SharedPreferences sp = getSp(context);
        int count = sp.getInt(KEY_OPEN_COUNT, 0) + 1;
        sp.edit().putInt(KEY_OPEN_COUNT, count).apply();
        return count;
    }

    /**
     * 0：还没打开过；-1：次日留存已判断完；其他：首次打开那天（本地时区 1970-01-01 起的第几天）
     */
    public static int getReportD1Value(Context context) {
        return getSp(context).getInt(KEY_REPORT_D1, 0);
    }

    public static void saveReportD1Value(Context context, int value) {
        getSp(context).edit().putInt(KEY_REPORT_D1, value).apply();
    }

    public static boolean getIsReportVerifyName(Context context) {
        return getSp(context).getBoolean(KEY_REPORT_VERIFY_NAME, false);
    }

    public static void saveReportVerifyName(Context context) {
        getSp(context).edit().putBoolean(KEY_REPORT_VERIFY_NAME, true).apply();
    }

    /**
     * 待发事件：追加到已等待的事件后面
     */
    public static synchronized void saveTempEventArray(Context context, JSONArray eventArray) {
        // Starts empty, so a missing stored value yields just the new events.
        JSONArray all = new JSONArray();
        String old = getSp(context).getString(KEY_TEMP_EVENT_ARRAY, "");
        if (!TextUtils.isEmpty(old)) {
            try {
                all = new JSONArray(old);
            } catch (JSONException e) {
                // If the stored text can't be parsed, it is dropped here and the saved queue holds
                // only the new events.
                TFLogUtilNew.log("temp event array broken: " + e.getMessage());
            }
        }
        try {
            // If one element fails, the elements before it stay appended and the partial array is
            // still saved below.
            for (int i = 0; i < eventArray.length(); i++) {
                all.put(eventArray.get(i));
            }
        } catch (JSONException e) {
            TFLogUtilNew.log("save temp event fail: " + e.getMessage());
        }
        getSp(context).edit().putString(KEY_TEMP_EVENT_ARRAY, all.toString()).apply();
    }

    /**
     * 取出全部待发事件（JSON 数组文本，没有时为 ""）并清空
     */
    public static synchronized String getTempEventArray(Context context) {
        SharedPreferences sp = getSp(context);
        String temp = sp.getString(KEY_TEMP_EVENT_ARRAY, "");
        // Removes the key only when something is stored, so draining an empty queue writes
        // nothing.
        if (!TextUtils.isEmpty(temp)) {
            sp.edit().remove(KEY_TEMP_EVENT_ARRAY).apply();
        }
        return temp;
    }
}
