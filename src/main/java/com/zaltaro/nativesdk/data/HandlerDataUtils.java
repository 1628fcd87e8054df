/*
 * Extracts the integer "state" field from a JSON string.
 */
package com.zaltaro.nativesdk.data;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class HandlerDataUtils {

    public static int getBindState(String data) {
        int state = 0;
        if (TextUtils.isEmpty(data)) {
            return state;
        }
        // Null or empty input returns 0 early. Malformed JSON, or a missing "state" key, is logged
        // and also yields 0.
        try {
            JSONObject jsonObject = new JSONObject(data);
            state = (int) jsonObject.get("state");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return state;
    }
}
