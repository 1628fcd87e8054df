/*
 * Account-and-password login. On construction the fields are filled with the current saved account
 * and its stored password. The arrow opens AccountMorePopWindow, whose choices and deletions come
 * back through onItemChoose and onItemDelete. The login button works only when the agreement box
 * is ticked. It sends username and password through LoginRequest and, on success, saves the pair
 * and then tells the LoginCallback. The box state is stored in GKNativeSdk so it matches the phone
 * login dialog. The back arrow returns to the choose-login dialog.
 */
package com.zaltaro.nativesdk.view;

import android.content.Context;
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
import com.zaltaro.nativesdk.network.NetworkCallBack;
import com.zaltaro.nativesdk.request.LoginRequest;
import com.zaltaro.nativesdk.utils.AccountUtil;
import com.zaltaro.nativesdk.utils.ResourceUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 账号密码登录
 */
public class LoginDialog extends SdkAgreementContentBase
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, AccountMorePopWindow.OnItemChoose {

    private LoginCallback loginCallback;

    private EditText etAccount;
    private EditText etPwd;
    private Button loginNow;
    private CheckBox cbProtocol;
    private TextView tvProtocol;
    private LinearLayout llAccount;
    private ImageView ivMore;
    private ImageView ivBack;

    /**
     * A new window is built on each open. The field keeps the latest one so a second tap on the
     * arrow can close it instead of stacking another.
     */
    private AccountMorePopWindow accountMorePop;

    public LoginDialog(Context context) {
        super(context);
    }

    public void setLoginCallback(LoginCallback loginCallback) {
        this.loginCallback = loginCallback;
    }

    @Override
    public void initChildView() {
        etAccount = (EditText) findViewByName("et_login_count");
        etPwd = (EditText) findViewByName("et_login_pwd");
        loginNow = (Button) findViewByName("login_now");
        cbProtocol = (CheckBox) findViewByName("cb_protocol");
        tvProtocol = (TextView) findViewByName("dialog_tv_protocol");
        llAccount = (LinearLayout) findViewByName("ll_account");
        ivMore = (ImageView) findViewByName("ib_account_more");
        ivBack = (ImageView) findViewByName("iv_back");

        loginNow.setOnClickListener(this);
        ivMore.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        cbProtocol.setOnCheckedChangeListener(this);
        tvProtocol.setMovementMethod(LinkMovementMethod.getInstance());
        tvProtocol.setText(getClickableSpan(ResourceUtil.getString(getContext(), "sdk_user_agreement_tip")));

        // 默认填入当前账号
        onItemChoose(AccountUtil.getCurrentAccount(getContext()));
    }

    @Override
    public void onClick(View view) {
        if (view == loginNow) {
            if (isProtocolAgree(cbProtocol)) {
                doLogin();
            }
        } else if (view == ivMore) {
            if (accountMorePop != null && accountMorePop.isShowing()) {
                accountMorePop.dismiss();
            } else {
                accountMorePop = new AccountMorePopWindow(getContext(), 0);
                accountMorePop.setListener(this);
                // Anchored under the account row, shifted 16dp left and 5dp up so it lines up with
                // the row.
                accountMorePop.showAsDropDown(llAccount, -ResourceUtil.dp2px(getContext(), 16), -ResourceUtil.dp2px(getContext(), 5));
            }
        } else if (view == ivBack) {
            // The choose-login dialog is shown first and this one is dismissed after it.
            DialogFactory.getDialogByType(baseContext, DialogFactory.TYPE_CHOOSE_LOGIN).show();
            dismiss();
        }
    }

    private void doLogin() {
        // Both values are read once and trimmed. onSuccess saves these final copies, not whatever
        // the fields hold when the reply arrives.
        final String account = getText(etAccount);
        final String password = getText(etPwd);
        Map<String, String> map = new HashMap<>();
        map.put("username", account);
        map.put("password", password);

        LoginRequest loginRequest = new LoginRequest(baseContext, map, new NetworkCallBack<LoginBean>() {
            @Override
            public void onSuccess(LoginBean bean) {
                // Saved only after the server accepts the login, so a rejected password never
                // replaces the stored one.
                AccountUtil.saveAccount(baseContext, account, password);
                if (loginCallback != null) {
                    loginCallback.loginSuccess(bean);
                }
            }
        });
        loginRequest.requestGo();
    }

    @Override
    public void show() {
        super.show();
        // 与手机登录共用协议勾选状态
        cbProtocol.setChecked(GKNativeSdk.getInstance().isProtocolAgree());
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        GKNativeSdk.getInstance().setProtocolAgree(isChecked);
    }

    @Override
    public void onItemChoose(String name) {
        etAccount.setText(name);
        // Fills in the password AccountUtil has stored for the chosen account, so choosing an
        // account from the list needs no retyping.
        etPwd.setText(AccountUtil.getPasswordByAccount(getContext(), name));
    }

    @Override
    public void onItemDelete(String name) {
        // Clears both fields only when the deleted account is the one currently in the account
        // field, compared after trimming.
        if (name.equals(getText(etAccount))) {
            etAccount.setText("");
            etPwd.setText("");
        }
    }

    @Override
    public String getLayoutName() {
        return "dialog_login";
    }
}
