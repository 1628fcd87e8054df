/*
 * Keeps one shared, non-cancelable loading dialog tied to the last Context requested. getInstance
 * compares contexts by identity, and on a change it dismisses the old dialog before building a new
 * one. show and dismiss check isShowing first, so calling either one twice has the same effect as
 * calling it once.
 */
package com.zaltaro.nativesdk;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 请求时的加载框，每个context一个；context变了就换一个新的。
 */
public class ProgressBarFactory {

    private static ProgressBarFactory instance;

    private final Context context;
    private final ProgressDialog progressDialog;

    private ProgressBarFactory(Context context) {
        this.context = context;
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("加载中...");
        progressDialog.setCancelable(false);
    }

    public static synchronized ProgressBarFactory getInstance(Context context) {
        // != compares references, so a new Activity instance gets a fresh dialog even if it is the
        // same class.
        if (instance == null || instance.context != context) {
            destroyProgressBar();
            instance = new ProgressBarFactory(context);
        }
        return instance;
    }

    public void show() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void dismiss() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Clears the instance, so the next getInstance builds a new dialog even for the same context.
     */
    public static synchronized void destroyProgressBar() {
        if (instance != null) {
            instance.dismiss();
            instance = null;
        }
    }
}
