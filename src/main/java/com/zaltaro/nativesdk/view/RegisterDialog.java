/*
 * Shows the current stored account and its password, and registers them after a six-second
 * countdown or at once when the button is tapped. Both paths go through doRegister, which stops
 * the countdown first so the timer cannot fire a second request after a tap. Closing the dialog
 * also cancels the countdown.
 */
package com.zaltaro.nativesdk.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltaro.nativesdk.callback.RegisterCallback;
import com.zaltaro.nativesdk.module.LoginBean;
import com.zaltaro.nativesdk.network.NetworkCallBack;
import com.zaltaro.nativesdk.request.RegisterRequest;
import com.zaltaro.nativesdk.utils.AccountUtil;

import java.util.HashMap;
import java.util.Map;

public class RegisterDialog extends BaseDialog implements View.OnClickListener {

    private Button btRegisterLogin;
    private TextView tvRegisterCount;
    private TextView tvRegisterPwd;
    private ImageView ivBack;
    private RegisterCallback registerListener;
    private CountDownTimer timer;
    private TextView tvSecond;

    public void setRegisterListener(RegisterCallback registerListener) {

        this.registerListener = registerListener;
    }

    public RegisterDialog(Context context) {
        super(context);
    }

    @Override
    public void initChildView() {
        btRegisterLogin = (Button) findViewByName("bt_register_login");
        tvRegisterCount = (TextView) findViewByName("tv_register_count");
        tvRegisterPwd = (TextView) findViewByName("tv_register_pwd");
        ivBack = (ImageView) findViewByName("iv_back");
        tvSecond = (TextView) findViewByName("tv_second");

        btRegisterLogin.setOnClickListener(this);
        ivBack.setOnClickListener(this);

        // The countdown starts here, when the views are bound.
        initData();
    }

    private void initData() {

        String currentAccount = AccountUtil.getCurrentAccount(getContext());
        String password = AccountUtil.getPasswordByAccount(getContext(), currentAccount);

        tvRegisterCount.setText(currentAccount);
        tvRegisterPwd.setText(password);

        // Ticks once a second for 6 s, and the label shows whole seconds, so 4999 ms shows 4. When
        // time runs out, onFinish registers without any user action.
        timer = new CountDownTimer(1000 * 6, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tvSecond.setText((millisUntilFinished / 1000) + "");
            }

            @Override
            public void onFinish() {
                doRegister();
            }
        }.start();

    }

    @Override
    public void onClick(View view) {
        if (view == btRegisterLogin) {
            doRegister();
        } else if (view == ivBack) {
            dismiss();
        }
    }


    /**
     * Stops the countdown, so a dialog closed before it ends does not register.
     */
    @Override
    public void dismiss() {
        timer.cancel();
        super.dismiss();
    }

    private void doRegister() {

        // Cancelling matters when the button is tapped mid-countdown; without it, onFinish would
        // send a second request.
        if (timer != null) {
            timer.cancel();
        }

        Map<String, String> map = new HashMap<>();
        // Reads the values back from the text views, so the request sends what initData displayed.
        map.put("username", getText(tvRegisterCount));
        map.put("password", getText(tvRegisterPwd));

        RegisterRequest registerRequest = new RegisterRequest(baseContext, map, new NetworkCallBack<LoginBean>() {
            @Override
            public void onSuccess(LoginBean bean) {
                // With no listener the result is dropped. This dialog does not dismiss itself on
                // success.
                if (registerListener != null) {
                    registerListener.registerSuccess(bean);
                }
            }
        });
        registerRequest.requestGo();
    }

    @Override
    public String getLayoutName() {
        return "dialog_register";
    }
}
