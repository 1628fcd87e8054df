/*
 * Base for dialogs that show agreement text. getClickableSpan turns the first 《用户协议》 and the first
 * 《隐私协议》 in a string into links. Each link opens SdkAgreementContentDialog with the matching title
 * and URL. isProtocolAgree gates an action on a CheckBox and shows a toast when the box is
 * unticked. The TextView holding the span needs LinkMovementMethod, as the subclasses set, for the
 * links to respond to taps.
 */
package com.zaltaro.nativesdk.view;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;

import com.zaltaro.nativesdk.floatboll.Constant;
import com.zaltaro.nativesdk.utils.ResourceUtil;
import com.zaltaro.nativesdk.utils.ToastUtil;

/**
 * 带协议文字的弹窗基类：《用户协议》《隐私协议》可点击，打开协议内容弹窗。
 */
public abstract class SdkAgreementContentBase extends BaseDialog {

    /**
     * Titles searched for inside the 《》 brackets. The click handler compares against
     * USER_AGREEMENT to choose the URL; any other title gets the privacy URL.
     */
    private static final String USER_AGREEMENT = "用户协议";
    private static final String PRIVATE_AGREEMENT = "隐私协议";

    public SdkAgreementContentBase(Context context) {
        super(context);
    }

    /**
     * 勾选了协议返回true，否则提示并返回false
     */
    protected boolean isProtocolAgree(CheckBox checkBox) {
        if (checkBox.isChecked()) {
            return true;
        }
        ToastUtil.show(baseContext, ResourceUtil.getString(baseContext, "sdk_please_agree_agreement"));
        return false;
    }

    /**
     * 文字中的《用户协议》和《隐私协议》变为可点击
     */
    protected SpannableString getClickableSpan(String text) {
        SpannableString spannable = new SpannableString(text);
        setAgreementSpan(spannable, text, USER_AGREEMENT);
        setAgreementSpan(spannable, text, PRIVATE_AGREEMENT);
        return spannable;
    }

    private void setAgreementSpan(SpannableString spannable, String text, final String title) {
        String name = "《" + title + "》";
        // Only the first occurrence gets a span. If the bracketed title is absent, that part of
        // the text stays plain.
        int start = text.indexOf(name);
        if (start < 0) {
            return;
        }
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // 地址在点击时生成，initSdk 之后的样式名也能用上
                String url = USER_AGREEMENT.equals(title) ? Constant.getUserAgreementUrl(baseContext)
                        : Constant.getPrivateAgreementUrl(baseContext);
                SdkAgreementContentDialog dialog = new SdkAgreementContentDialog(baseContext);
                dialog.setData(title, url);
                dialog.show();
            }
        }, start, start + name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
