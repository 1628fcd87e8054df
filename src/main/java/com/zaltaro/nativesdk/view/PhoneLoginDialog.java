/*
 * Logs in with a phone number and a texted verification code once the user agrees to the terms.
 * The agreement checkbox mirrors a flag held by GKNativeSdk: show() loads it and every change
 * writes it back, so other dialogs see the same choice. Sending a code starts a 60-second
 * countdown that keeps the send button disabled. A successful login stops the countdown and hands
 * the result to the LoginCallback. Back returns to the login-choice dialog.
 */
package com.zaltaro.nativesdk.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltaro.nativesdk.DialogFactory;
import com.zaltaro.nativesdk.GKNativeSdk;
import com.zaltaro.nativesdk.callback.LoginCallback;
import com.zaltaro.nativesdk.module.LoginBean;
import com.zaltaro.nativesdk.module.SingleMsgBean;
import com.zaltaro.nativesdk.network.NetworkCallBack;
import com.zaltaro.nativesdk.request.LoginRequest;
import com.zaltaro.nativesdk.request.SendVerifyRequest;
import com.zaltaro.nativesdk.utils.ResourceUtil;
import com.zaltaro.nativesdk.utils.ToastUtil;
import com.zaltaro.nativesdk.utils.TokenUtil;

import java.util.HashMap;
import java.util.Map;

public class PhoneLoginDialog extends SdkAgreementContentBase
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, AccountMorePopWindow.OnItemChoose {

    /**
     * May stay null, and then a successful login is not reported.
     */
    private LoginCallback callback;

    private EditText etPhone;
    private EditText etVerifyCode;
    private Button loginNow;
    private TextView tvSendPhone;
    private CheckBox cbProtocol;

    private CountDownTimer timer;
    /**
     * The send button's original background, saved before the countdown turns it grey so that
     * onFinish can restore it.
     */
    private Drawable sendBackground;
    private TextView tvProtocol;

    private LinearLayout llAccount;

    private ImageView ivMore;
    private ImageView ivBack;

    private AccountMorePopWindow accountMorePop;

    public void setCallback(LoginCallback callback) {

        this.callback = callback;
    }

    public PhoneLoginDialog(Context context) {
        super(context);
    }


    @Override
    public void initChildView() {
        etPhone = (EditText) findViewByName("et_login_count");
        etVerifyCode = (EditText) findViewByName("et_verify_code");
        tvSendPhone = (TextView) findViewByName("tv_send_phone");
        cbProtocol = (CheckBox) findViewByName("cb_protocol");

        loginNow = (Button) findViewByName("login_now");

        ivMore = (ImageView) findViewByName("ib_account_more");

        llAccount = (LinearLayout) findViewByName("ll_phone");

        ivBack = (ImageView) findViewByName("iv_back");

        tvProtocol = (TextView) findViewByName("dialog_tv_protocol");
        sendBackground = tvSendPhone.getBackground();

        loginNow.setOnClickListener(this);
        ivMore.setOnClickListener(this);
        tvSendPhone.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        cbProtocol.setOnCheckedChangeListener(this);
        // LinkMovementMethod lets taps reach the clickable spans in the agreement text.
        tvProtocol.setMovementMethod(LinkMovementMethod.getInstance());

        tvProtocol.setText(getClickableSpan(ResourceUtil.getString(getContext(), "sdk_user_agreement_tip")));

        // Counts 60 s in 1 s ticks, and the label shows whole seconds left, so 59400 ms gives
        // "59s后重试". onFinish restores the text, background and enabled state that the send handler
        // changed.
        timer = new CountDownTimer(1000 * 60, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tvSendPhone.setText(millisUntilFinished / 1000 + "s后重试");

            }

            @Override
            public void onFinish() {
                tvSendPhone.setText("发送验证码");
                tvSendPhone.setBackground(sendBackground);
                tvSendPhone.setEnabled(true);
            }
        };


    }

    @Override
    public void onClick(View view) {
        if (view == loginNow) {
            // Sends the phone number and code with the fixed type value. On success the countdown
            // stops, so its onFinish no longer touches the label, but the dialog is not dismissed
            // here.
            if (isProtocolAgree(cbProtocol)) {
                Map<String, String> map = new HashMap<>();

                map.put("type", "5");
                map.put("mobile", getText(etPhone));
                map.put("vcode", getText(etVerifyCode));

                LoginRequest loginRequest = new LoginRequest(baseContext, map, new NetworkCallBack<LoginBean>() {
                    @Override
                    public void onSuccess(LoginBean bean) {
                        timer.cancel();

                        if (callback != null) {
                            callback.loginSuccess(bean);
                        }
                    }
                });
                loginRequest.requestGo();
            }

        } else if (view == ivMore) {
            showAccountMorePopup();
        } else if (view == tvSendPhone) {

            // Reads the checkbox state directly and shows a hint when it is unchecked.
            if (cbProtocol.isChecked()) {
                Map<String, String> hashMap = new HashMap<>();
                hashMap.put("mobile", getText(etPhone));

                SendVerifyRequest sendVerifyRequest = new SendVerifyRequest(baseContext, hashMap, new NetworkCallBack<SingleMsgBean>() {
                    @Override
                    public void onSuccess(SingleMsgBean bean) {
                        tvSendPhone.setBackgroundColor(Color.GRAY);
                        tvSendPhone.setEnabled(false);
                        timer.start();
                        ToastUtil.show(baseContext, bean.msg);
                    }
                });
                sendVerifyRequest.requestGo();
            } else {
                ToastUtil.show(baseContext, ResourceUtil.getString(baseContext, "sdk_please_agree_agreement"));
            }

        } else if (view == ivBack) {
            // Shows the login-choice dialog before dismissing this one, so back swaps dialogs
            // instead of ending the flow.
            DialogFactory.getDialogByType(baseContext, DialogFactory.TYPE_CHOOSE_LOGIN).show();
            dismiss();
        } else if (view == tvProtocol) {
            WebViewDialog dialog = (WebViewDialog) DialogFactory.getDialogByType(baseContext, DialogFactory.TYPE_WEB_VIEW);
            dialog.showWithUrl(TokenUtil.AGREEMENT);
        }
    }


    /**
     * Works as a toggle: a tap closes an open popup. Otherwise a new popup is built each time and
     * anchored under the phone row, shifted 16 dp left and 5 dp up.
     */
    private void showAccountMorePopup() {
        if (accountMorePop != null && accountMorePop.isShowing()) {
            accountMorePop.dismiss();
        } else {
            accountMorePop = new AccountMorePopWindow(getContext(), 1);
            accountMorePop.setListener(this);
            accountMorePop.showAsDropDown(llAccount, -ResourceUtil.dp2px(getContext(), 16), -ResourceUtil.dp2px(getContext(), 5));
        }
    }

    @Override
    public void show() {
        super.show();
        // Reloads the shared agreement flag on every show. setChecked fires onCheckedChanged only
        // when the state changes, and then writes the same value back.
        cbProtocol.setChecked(GKNativeSdk.getInstance().isProtocolAgree());
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Stores the choice globally so it outlives this dialog.
        GKNativeSdk.getInstance().setProtocolAgree(isChecked);
    }

    @Override
    public void onItemChoose(String name) {

    }

    @Override
    public void onItemDelete(String name) {

    }

    @Override
    public String getLayoutName() {
        return "dialog_phone_login";
    }
}
