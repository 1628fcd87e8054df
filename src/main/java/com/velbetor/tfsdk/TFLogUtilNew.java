/*
 * Writes every message at info level under one fixed log tag.
 */
package com.velbetor.tfsdk;

import android.util.Log;

public class TFLogUtilNew {

    private static final String TAG = "poolsdk.TFSdk";

    public static void log(String msg) {
        Log.i(TAG, msg);
    }
}
