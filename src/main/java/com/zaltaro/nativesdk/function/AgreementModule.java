/*
 * Shows the agreement dialog. Only when the dialog answers with the agree code does it store "0"
 * through AccountUtil and pass an INIT_SUCCESS_CODE event to the SDK listener; the event carries
 * the dialog's message and state 1.
 */
package com.zaltaro.nativesdk.function;

import android.content.Context;
import android.content.Intent;

import com.zaltaro.nativesdk.GKNativeSdk;
import com.zaltaro.nativesdk.callback.GeneralCallback;
import com.zaltaro.nativesdk.floatboll.GKInnerSdk;
import com.zaltaro.nativesdk.floatboll.VELBETORListener;
import com.zaltaro.nativesdk.utils.AccountUtil;
import com.zaltaro.nativesdk.view.SdkAgreementDialog;

/**
 * 游戏协议同意module
 */
public class AgreementModule {

    public static void showAgreement(final Context context) {
        SdkAgreementDialog dialog = new SdkAgreementDialog(context, new GeneralCallback() {
            @Override
            public void callback(int code, Object msgObj) {
                // The listener is looked up when the dialog answers, not when it is shown, so a
                // listener set in between still gets the event.
                VELBETORListener sdkListener = GKNativeSdk.getInstance().getSdkCallBack();
                Intent intent = new Intent();
                String msg = (String) msgObj;
                intent.putExtra("msg", msg);
                if (code == GeneralCallback.AGREE_AGREEMENT) { // 同意
                    AccountUtil.saveIsPrivateProtocolAgree(context, "0");
                    intent.putExtra("state", 1);
                    if (sdkListener != null) {
                        sdkListener.onEventDispatch(GKInnerSdk.INIT_SUCCESS_CODE, intent);
                    }
                }
            }
        });
        dialog.show();
    }
}
