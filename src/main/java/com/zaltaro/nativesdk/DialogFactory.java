/*
 * Caches one dialog per type constant in a static map, creating it on the first request for that
 * type. Dialogs stay cached until dismissDialogByType removes one, or dismissAllDialog or
 * clearDialogMap empties the map. dismissAllDialog also resets each dialog's state before
 * dismissing it. clearDialogMap only drops references, so the next request builds fresh dialogs
 * with the context then given.
 */
package com.zaltaro.nativesdk;

import android.content.Context;

import com.zaltaro.nativesdk.floatboll.SentryReport;
import com.zaltaro.nativesdk.view.BaseDialog;
import com.zaltaro.nativesdk.view.ChooseLoginDialog;
import com.zaltaro.nativesdk.view.FastLoginDialog;
import com.zaltaro.nativesdk.view.LoginDialog;
import com.zaltaro.nativesdk.view.PayDialog;
import com.zaltaro.nativesdk.view.PhoneLoginDialog;
import com.zaltaro.nativesdk.view.RegisterDialog;
import com.zaltaro.nativesdk.view.UpgradeAccountAndChangePwdDialog;
import com.zaltaro.nativesdk.view.WebViewDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * dialog工厂
 **/
public class DialogFactory {
    public final static int TYPE_LOGIN = 1;
    public final static int TYPE_REGISTER = 2;
    public final static int TYPE_PAY = 3;
    public final static int TYPE_WEB_VIEW = 4;
    public final static int TYPE_FAST_LOGIN = 5;
    public final static int TYPE_UPGRADE_ACCOUNT_AND_CHANGE_PWD = 6;
    public final static int TYPE_CHOOSE_LOGIN = 7;
    public final static int TYPE_PHONE_LOGIN = 8;
    /**
     * Keyed by the TYPE_ constants; a cached dialog keeps the Context it was created with.
     */
    private static final Map<Integer, BaseDialog> dialogMap = new HashMap<>();

    public static BaseDialog getDialogByType(Context context, int type) {
        // A cached dialog is returned as is, and the context argument is ignored.
        if (dialogMap.containsKey(type)) {
            return dialogMap.get(type);
        }
        BaseDialog resultDialog = null;
        switch (type) {
            case TYPE_LOGIN:
                resultDialog = new LoginDialog(context);
                break;
            case TYPE_REGISTER:
                resultDialog = new RegisterDialog(context);
                break;
            case TYPE_PAY:
                resultDialog = new PayDialog(context);
                break;
            case TYPE_WEB_VIEW:
                resultDialog = new WebViewDialog(context);
                break;
            case TYPE_FAST_LOGIN:
                resultDialog = new FastLoginDialog(context);
                break;
            case TYPE_UPGRADE_ACCOUNT_AND_CHANGE_PWD:
                resultDialog = new UpgradeAccountAndChangePwdDialog(context);
                break;
            case TYPE_CHOOSE_LOGIN:
                resultDialog = new ChooseLoginDialog(context);
                break;
            case TYPE_PHONE_LOGIN:
                resultDialog = new PhoneLoginDialog(context);
                break;
            default:
                break;
        }
        // An unknown type leaves resultDialog null, and that null is cached too, so later calls
        // for the same type return null from the map.
        dialogMap.put(type, resultDialog);
        return resultDialog;
    }

    public static void dismissDialogByType(int type) {
        if (dialogMap.containsKey(type)) {
            // The entry is removed even when the dialog is not showing, so the next request for
            // this type creates a new dialog.
            BaseDialog baseDialog = dialogMap.remove(type);
            if (baseDialog != null && baseDialog.isShowing())
                baseDialog.dismiss();
        }
    }

    public static synchronized void dismissAllDialog() {
        try {
            for (int key : dialogMap.keySet()) {
                BaseDialog dialog = dialogMap.get(key);
                if (dialog != null) {
                    // onClearStatus runs for every cached dialog, whether or not it is showing.
                    dialog.onClearStatus();
                }
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
            // Reached only if the loop completes; if it throws, the exception goes to SentryReport
            // and the map keeps its entries.
            dialogMap.clear();
        } catch (Exception e) {
            SentryReport.reportErrorRequestToSentry("native", "DialogFactory",
                    "dismissAllDialog", "crash", "" + e.getMessage());
        }
    }

    /**
     * Drops cached references without dismissing anything; loginSdk calls this first so its
     * dialogs are built with the activity it receives.
     */
    public static void clearDialogMap() {
        dialogMap.clear();
    }
}
