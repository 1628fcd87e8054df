/*
 * Reuses one two-field dialog for three jobs, chosen by flag: account upgrade, password change,
 * and binding a real name with an ID card. setFlag swaps the title and both hints from parallel
 * arrays of resource names. Confirm sends flags 0 and 1 through UpgradeAccountRequest and flag 2
 * through BindIdentityCardRequest. On success, both requests go through onSuccessDone, which shows
 * the server message, empties the fields, dismisses, and calls the optional callback.
 */
package com.zaltaro.nativesdk.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltaro.nativesdk.callback.UpgradeAccountAndChangePwdCallback;
import com.zaltaro.nativesdk.module.BindIdentityBean;
import com.zaltaro.nativesdk.module.SingleMsgBean;
import com.zaltaro.nativesdk.network.NetworkCallBack;
import com.zaltaro.nativesdk.request.BindIdentityCardRequest;
import com.zaltaro.nativesdk.request.UpgradeAccountRequest;
import com.zaltaro.nativesdk.utils.AccountUtil;
import com.zaltaro.nativesdk.utils.ResourceUtil;
import com.zaltaro.nativesdk.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * flag 0 账号升级，1 修改密码，2 实名认证（绑定身份证）
 */
public class UpgradeAccountAndChangePwdDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Parallel arrays indexed by flag, so each must keep three entries in the same order. A flag
     * outside 0 to 2 throws ArrayIndexOutOfBoundsException in setFlag.
     */
    private static final String[] TITLES = {"sdk_upgrade_account", "sdk_change_password", "sdk_real_name"};
    private static final String[] FIRST_HINTS = {"sdk_hint_account", "sdk_hint_old_password", "sdk_hint_real_name"};
    private static final String[] SECOND_HINTS = {"sdk_hint_password", "sdk_hint_new_password", "sdk_hint_identity_card"};

    private int flag;
    private UpgradeAccountAndChangePwdCallback callback;

    private TextView tvTitle;
    private EditText etFirst;
    private EditText etSecond;
    private Button btConfirm;
    private ImageView ivBack;

    public UpgradeAccountAndChangePwdDialog(Context context) {
        super(context);
    }

    /**
     * Callers use this after construction to pick the mode. The views it touches already exist
     * because initChildView ran in the constructor.
     */
    public void setFlag(int flag) {
        this.flag = flag;
        tvTitle.setText(ResourceUtil.getString(getContext(), TITLES[flag]));
        etFirst.setHint(ResourceUtil.getString(getContext(), FIRST_HINTS[flag]));
        etSecond.setHint(ResourceUtil.getString(getContext(), SECOND_HINTS[flag]));
        // 强制实名时不能关闭
        ivBack.setVisibility(flag == 2 ? View.GONE : View.VISIBLE);
        // For flag 2, both the back arrow and cancelling by back key or outside touch are
        // disabled. Within this class, only a successful bind then closes the dialog.
        setCancelable(flag != 2);
    }

    public void setUpgradeAccountAndChangePwdCallback(UpgradeAccountAndChangePwdCallback callback) {
        this.callback = callback;
    }

    @Override
    public void initChildView() {
        tvTitle = (TextView) findViewByName("tv_upgrade_title");
        etFirst = (EditText) findViewByName("et_upgrade_first");
        etSecond = (EditText) findViewByName("et_upgrade_second");
        btConfirm = (Button) findViewByName("bt_upgrade_confirm");
        ivBack = (ImageView) findViewByName("iv_back");

        btConfirm.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        // Starts in account-upgrade mode until a caller switches it.
        setFlag(0);
    }

    @Override
    public void onClick(View view) {
        if (view == btConfirm) {
            if (flag == 2) {
                bindIdentityCard();
            } else {
                upgradeAccount();
            }
        } else if (view == ivBack) {
            dismiss();
        }
    }

    private void upgradeAccount() {
        // Read and trimmed at click time. onSuccess uses these copies, not the fields' later
        // content.
        final String first = getText(etFirst);
        final String second = getText(etSecond);
        Map<String, String> map = new HashMap<>();
        // The flag is sent to the server so one request type serves both the upgrade and the
        // password change.
        map.put("flag", String.valueOf(flag));
        if (flag == 0) {
            map.put("username", first);
            map.put("password", second);
        } else {
            map.put("password", first);
            map.put("new_password", second);
        }
        UpgradeAccountRequest request = new UpgradeAccountRequest(baseContext, map, new NetworkCallBack<SingleMsgBean>() {
            @Override
            public void onSuccess(SingleMsgBean bean) {
                // 本地保存的账号密码随之更新（改密码时，当前账号保存的是原密码才更新）
                String current = AccountUtil.getCurrentAccount(baseContext);
                if (flag == 0) {
                    AccountUtil.saveAccount(baseContext, first, second);
                } else if (first.equals(AccountUtil.getPasswordByAccount(baseContext, current))) {
                    AccountUtil.saveAccount(baseContext, current, second);
                }
                onSuccessDone(bean.msg);
            }
        });
        request.requestGo();
    }

    private void bindIdentityCard() {
        Map<String, String> map = new HashMap<>();
        map.put("real_name", getText(etFirst));
        map.put("identity_card", getText(etSecond));
        BindIdentityCardRequest request = new BindIdentityCardRequest(baseContext, map, new NetworkCallBack<BindIdentityBean>() {
            @Override
            public void onSuccess(BindIdentityBean bean) {
                onSuccessDone(bean.msg);
            }
        });
        request.requestGo();
    }

    private void onSuccessDone(String msg) {
        ToastUtil.show(baseContext, msg);
        // Fields are cleared before dismiss so that reopening the same dialog starts empty.
        onClearStatus();
        dismiss();
        if (callback != null) {
            callback.upgradeAccountSuccess();
        }
    }

    @Override
    public String getLayoutName() {
        return "dialog_upgrade_account";
    }
}
