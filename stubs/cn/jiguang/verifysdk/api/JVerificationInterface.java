// Stand-in for the carrier one-key login client: off unless turned on; answers a token or the user's cancel.
package cn.jiguang.verifysdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class JVerificationInterface {
    private static boolean sVerifyEnable;
    private static boolean sUserCancel;

    /**
     * 替身无需初始化
     */
    public static void init(Context context) {
    }

    /**
     * 宿主或测试打开一键登录
     */
    public static void setVerifyEnable(boolean enable) {
        sVerifyEnable = enable;
    }

    /**
     * 之后的 loginAuth 回答用户取消
     */
    public static void setUserCancel(boolean cancel) {
        sUserCancel = cancel;
    }

    public static boolean checkVerifyEnable(Context context) {
        return sVerifyEnable;
    }

    /**
     * 主线程回调：6000 + token，或 6002 用户取消
     */
    public static void loginAuth(Context context, final VerifyListener listener) {
        final boolean cancel = sUserCancel;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (cancel) {
                    listener.onResult(6002, "用户取消", "CM");
                } else {
                    listener.onResult(6000, "jv_" + UUID.randomUUID(), "CM");
                }
            }
        });
    }
}
