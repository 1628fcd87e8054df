/*
 * Offers three ways in: phone login, account login and one-tap registration. Each click fetches
 * the matching dialog from DialogFactory, hands it the stored LoginCallback (for registration,
 * wrapped in a RegisterCallback), shows it, and then dismisses this dialog. The registration path
 * first makes random credentials and saves them through AccountUtil, then builds the register
 * dialog.
 */
package com.zaltaro.nativesdk.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.zaltaro.nativesdk.DialogFactory;
import com.zaltaro.nativesdk.callback.LoginCallback;
import com.zaltaro.nativesdk.callback.RegisterCallback;
import com.zaltaro.nativesdk.module.LoginBean;
import com.zaltaro.nativesdk.utils.AccountUtil;

import java.util.Random;

/**
 * 选择登录方式：手机登录、账号登录、一键注册
 */
public class ChooseLoginDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Alphabet for generated passwords: 32 characters, lowercase letters without l and o, and
     * digits without 0 and 1.
     */
    private static final String PWD_CHARS = "abcdefghijkmnpqrstuvwxyz23456789";

    /**
     * Set by the caller before a button is clicked and passed on to whichever path the user picks.
     * It may be null; the register path checks it before use.
     */
    private LoginCallback loginCallback;

    private Button btPhoneLogin;
    private Button btAccountLogin;
    private Button btQuickRegister;

    public ChooseLoginDialog(Context context) {
        super(context);
    }

    public void setLoginCallback(LoginCallback loginCallback) {
        this.loginCallback = loginCallback;
    }

    @Override
    public void initChildView() {
        btPhoneLogin = (Button) findViewByName("bt_phone_login");
        btAccountLogin = (Button) findViewByName("bt_account_login");
        btQuickRegister = (Button) findViewByName("bt_quick_register");

        btPhoneLogin.setOnClickListener(this);
        btAccountLogin.setOnClickListener(this);
        btQuickRegister.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == btPhoneLogin) {
            PhoneLoginDialog dialog = (PhoneLoginDialog) DialogFactory.getDialogByType(baseContext, DialogFactory.TYPE_PHONE_LOGIN);
            dialog.setCallback(loginCallback);
            dialog.show();
        } else if (view == btAccountLogin) {
            LoginDialog dialog = (LoginDialog) DialogFactory.getDialogByType(baseContext, DialogFactory.TYPE_LOGIN);
            dialog.setLoginCallback(loginCallback);
            dialog.show();
        } else if (view == btQuickRegister) {
            quickRegister();
        }
        // Reached on each of the three paths, after the next dialog is already showing.
        dismiss();
    }

    /**
     * RegisterDialog 构造时读取当前账号，所以先生成并保存新账号，再新建注册弹窗。
     */
    private void quickRegister() {
        Random random = new Random();
        StringBuilder account = new StringBuilder("gk");
        StringBuilder password = new StringBuilder();
        // Eight rounds produce "gk" plus 8 random digits, for example gk40718352, and an
        // 8-character password drawn from PWD_CHARS.
        for (int i = 0; i < 8; i++) {
            account.append(random.nextInt(10));
            password.append(PWD_CHARS.charAt(random.nextInt(PWD_CHARS.length())));
        }
        AccountUtil.saveAccount(baseContext, account.toString(), password.toString());

        DialogFactory.dismissDialogByType(DialogFactory.TYPE_REGISTER);
        RegisterDialog dialog = (RegisterDialog) DialogFactory.getDialogByType(baseContext, DialogFactory.TYPE_REGISTER);
        // A successful registration is reported to the host as a login success carrying the same
        // LoginBean.
        dialog.setRegisterListener(new RegisterCallback() {
            @Override
            public void registerSuccess(LoginBean bean) {
                if (loginCallback != null) {
                    loginCallback.loginSuccess(bean);
                }
            }
        });
        dialog.show();
    }

    @Override
    public String getLayoutName() {
        return "dialog_choose_login";
    }
}
