/*
 * Runs a heartbeat chain on the main thread. Each run sends one request, and only a successful
 * reply schedules the next run, so a failure or a finished activity ends the chain. One static
 * field names the live task, and any older task that finds it is no longer current stops itself.
 */
package com.zaltaro.nativesdk.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.zaltaro.nativesdk.module.SingleMsgBean;
import com.zaltaro.nativesdk.network.NetworkCallBack;
import com.zaltaro.nativesdk.request.AntiPollRequest;

import java.util.Map;

/**
 * 防沉迷心跳：立即上报一次，之后每 POLL_INTERVAL 毫秒上报，直到 activity 结束或服务器拒绝
 * （提示由 BaseRequest 显示）。再次调用会替换之前的轮询。
 */
public class AntiUtil {

    public static final long POLL_INTERVAL = 60 * 1000;

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static Runnable currentTask;

    public static void pollAnti(final Activity activity, final Map<String, String> params) {
        if (currentTask != null) {
            // This cancels only a pending delayed run. A request already in flight can still call
            // back for the old task, which the identity check below then stops.
            handler.removeCallbacks(currentTask);
        }
        currentTask = new Runnable() {
            @Override
            public void run() {
                // The identity check stops a replaced task whose reply arrives after a newer
                // pollAnti call, so it cannot repost itself alongside the new chain.
                if (currentTask != this || activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                // Kept in a local because inside the callback, this refers to the callback rather
                // than to the runnable.
                final Runnable task = this;
                new AntiPollRequest(activity, params, new NetworkCallBack<SingleMsgBean>() {
                    @Override
                    public void onSuccess(SingleMsgBean bean) {
                        LogDogUtil.logDog("anti poll:" + bean.msg);
                        handler.postDelayed(task, POLL_INTERVAL);
                    }

                    @Override
                    public void onFailed(String msg) {
                        LogDogUtil.logDog("anti poll stopped:" + msg);
                    }
                }).requestGo();
            }
        };
        handler.post(currentTask);
    }
}
