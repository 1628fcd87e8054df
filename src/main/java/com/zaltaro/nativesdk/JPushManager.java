/*
 * Wraps the JVerification one-tap login API. init and checkVerifyEnable pass straight through,
 * while oneKeyLogin starts the login and routes each result. The cancel code goes to onCancel.
 * Every other code, success or failure, is packed with its content into a JSON string for
 * setJsonResult, so that listener must check the code itself.
 */
package com.zaltaro.nativesdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.zaltaro.nativesdk.utils.LogDogUtil;

import org.json.JSONException;
import org.json.JSONObject;

import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jiguang.verifysdk.api.VerifyListener;

/**
 * 运营商一键登录（JVerification）封装
 */
public class JPushManager {

    /**
     * 用户取消；其余返回码（6000 成功时 content 为 token）都交给 setJsonResult
     */
    private static final int CODE_USER_CANCEL = 6002;

    /**
     * For each result, oneKeyLogin's callback calls exactly one of these two methods.
     */
    public interface OneKeyLoginListener {
        /**
         * json 为 {"code": code, "content": content}
         */
        void setJsonResult(String json);

        void onCancel();
    }

    public static void init(Application application) {
        JVerificationInterface.init(application);
    }

    /**
     * 当前网络环境是否支持一键登录
     */
    public static boolean checkVerifyEnable(Context context) {
        return JVerificationInterface.checkVerifyEnable(context);
    }

    public static void oneKeyLogin(Activity activity, final OneKeyLoginListener listener) {
        JVerificationInterface.loginAuth(activity, new VerifyListener() {
            @Override
            public void onResult(int code, String content, String operator) {
                LogDogUtil.logDog("oneKeyLogin code:" + code + " operator:" + operator);
                // Returning here keeps a cancel from ever reaching setJsonResult.
                if (code == CODE_USER_CANCEL) {
                    listener.onCancel();
                    return;
                }
                // org.json's put drops a key whose value is null, so a null content yields just
                // {"code":6001} for code 6001.
                JSONObject json = new JSONObject();
                try {
                    json.put("code", code);
                    json.put("content", content);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                listener.setJsonResult(json.toString());
            }
        });
    }
}
