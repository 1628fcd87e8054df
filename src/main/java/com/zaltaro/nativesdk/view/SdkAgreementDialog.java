/*
 * Agreement prompt shown at startup. The body text carries the clickable agreement links from the
 * base class. The agree and refuse buttons each report the choice through GeneralCallback and then
 * dismiss. The callback is required, since both buttons call it without a null check.
 */
package com.zaltaro.nativesdk.view;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zaltaro.nativesdk.callback.GeneralCallback;
import com.zaltaro.nativesdk.utils.ResourceUtil;

/**
 * 初始化时的隐私协议弹窗：同意或拒绝都回调并关闭。
 */
public class SdkAgreementDialog extends SdkAgreementContentBase implements View.OnClickListener {

    private final GeneralCallback callback;

    private TextView tvContent;
    private Button btAgree;
    private Button btRefuse;

    public SdkAgreementDialog(Context context, GeneralCallback callback) {
        super(context);
        // Assigned after super returns, so it is still null while initChildView runs inside the
        // constructor. Only the click handlers read it.
        this.callback = callback;
        // 必须选择同意或拒绝
        setCancelable(false);
    }

    @Override
    public void initChildView() {
        tvContent = (TextView) findViewByName("tv_agreement_content");
        btAgree = (Button) findViewByName("bt_agree");
        btRefuse = (Button) findViewByName("bt_refuse");

        btAgree.setOnClickListener(this);
        btRefuse.setOnClickListener(this);
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        tvContent.setText(getClickableSpan(ResourceUtil.getString(getContext(), "sdk_agreement_dialog_content")));
    }

    @Override
    public void onClick(View view) {
        if (view == btAgree) {
            // The callback runs before dismiss, so the host hears the choice while the dialog is
            // still showing.
            callback.callback(GeneralCallback.AGREE_AGREEMENT, "agree");
            dismiss();
        } else if (view == btRefuse) {
            callback.callback(GeneralCallback.refuse_agreement, "refuse");
            dismiss();
        }
    }

    @Override
    public String getLayoutName() {
        return "dialog_sdk_agreement";
    }
}
