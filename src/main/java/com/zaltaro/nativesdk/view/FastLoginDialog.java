/*
 * Logs back in with a saved session. The dialog shows the stored user name. The login button sends
 * the saved login_key and open_id through FastLoginRequest and passes the returned LoginBean to
 * FastLoginCallback.loginSuccess. The switch-account button closes the dialog and then calls the
 * callback's logout. The callback is optional; both paths check it for null.
 */
package com.zaltaro.nativesdk.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zaltaro.nativesdk.callback.FastLoginCallback;
import com.zaltaro.nativesdk.module.LoginBean;
import com.zaltaro.nativesdk.network.NetworkCallBack;
import com.zaltaro.nativesdk.request.FastLoginRequest;
import com.zaltaro.nativesdk.utils.TokenUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 快速登录：用保存的 login_key 登录，或切换账号
 */
public class FastLoginDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Optional. Both click paths skip it when it is null.
     */
    private FastLoginCallback fastLoginCallback;

    private TextView tvAccount;
    private Button btLogin;
    private Button btSwitchAccount;

    public FastLoginDialog(Context context) {
        super(context);
    }

    public void setFastLoginCallback(FastLoginCallback fastLoginCallback) {
        this.fastLoginCallback = fastLoginCallback;
    }

    @Override
    public void initChildView() {
        tvAccount = (TextView) findViewByName("tv_fast_account");
        btLogin = (Button) findViewByName("bt_fast_login");
        btSwitchAccount = (Button) findViewByName("bt_switch_account");

        btLogin.setOnClickListener(this);
        btSwitchAccount.setOnClickListener(this);
        // Filled once, during construction. The name shown is therefore the one stored when the
        // dialog was built, not when it is shown.
        tvAccount.setText(TokenUtil.getUserName(getContext()));
    }

    @Override
    public void onClick(View view) {
        if (view == btLogin) {
            Map<String, String> map = new HashMap<>();
            map.put("login_key", TokenUtil.getLoginKey(baseContext));
            map.put("open_id", TokenUtil.getOpenId(baseContext));

            // Only success is handled here; the LoginBean is passed to the callback unchanged.
            FastLoginRequest fastLoginRequest = new FastLoginRequest(baseContext, map, true, new NetworkCallBack<LoginBean>() {
                @Override
                public void onSuccess(LoginBean bean) {
                    if (fastLoginCallback != null) {
                        fastLoginCallback.loginSuccess(bean);
                    }
                }
            });
            fastLoginRequest.requestGo();
        } else if (view == btSwitchAccount) {
            // logout 会清掉弹窗缓存（不关闭），所以先自己关闭
            dismiss();
            if (fastLoginCallback != null) {
                fastLoginCallback.logout();
            }
        }
    }

    @Override
    public String getLayoutName() {
        return "dialog_fast_login";
    }
}
