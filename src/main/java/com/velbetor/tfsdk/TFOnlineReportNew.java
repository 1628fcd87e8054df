/*
 * Sends an "online" event through TFSdkManagerNew.event every five minutes while the app stays in
 * the foreground, and pauses that reporting while it is in the background. Lifecycle callers
 * invoke onResume and onStop, which check the real process importance with isAppOnForeground and
 * flip isAppForeground. Each transition starts a ten-second CountDownTimer and cancels the
 * opposite one, so only the latest transition can act. The resume countdown starts the repeating
 * task and the pause countdown cancels it. A background stay shorter than ten seconds therefore
 * leaves the pending task, and its five-minute cadence, untouched. onDestroy tears everything down
 * and drops the singleton.
 */
package com.velbetor.tfsdk;

import android.app.ActivityManager;
import android.content.Context;
import android.os.CountDownTimer;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 在线上报
 * 1.玩家在线时，上报频率为5分钟一次
 * 2.玩家退到后台10秒之后，暂停上报计时。
 * 3.玩家回到前台10秒之后继续上报计时。
 */
public class TFOnlineReportNew {

    private static TFOnlineReportNew instance;

    private TFOnlineReportNew(){
    }

    /**
     * Lazily creates the single shared instance; after onDestroy clears it, the next call builds a
     * fresh one with new timers.
     */
    public static TFOnlineReportNew getInstance(){
        if (instance == null){
            instance = new TFOnlineReportNew();
        }
        return instance;
    }

    /**
     * The Timer thread outlives stopTimer; only its task is cancelled, so later startTimer calls
     * reuse this thread.
     */
    private Timer mTimer;
    private TimerTask mTimerTask;
    //5分钟
    public static int TIME_DELAY = 5*60*1000;
    /**
     * 10 * 1000 = 10000 ms, the grace period both countdowns wait before acting.
     */
    public static int COUNT_DOWN = 10*1000;
    private final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    //app状态 前台、后台
    private boolean isAppForeground;

    private void startTimer() {
        if (mTimer == null) {
            mTimer = new Timer();
        }
        // A non-null task means it was never cancelled, so scheduling again is skipped and the
        // existing period keeps running.
        if (mTimerTask == null) {
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    log("run--++"+getFormatDate());
                    TFSdkManagerNew.event("online","5","");
                }
            };
            // A cancelled TimerTask cannot be rescheduled, which is why stopTimer nulls it and a
            // new instance is built here.
            mTimer.schedule(mTimerTask, TIME_DELAY,TIME_DELAY);
            log("startTimer");
        }else {
            log("进入后台不超过10s，没有停止计时");
        }
    }

    private void stopTimer() {
        log("stopTimer");
        if (mTimerTask != null) {
            mTimerTask.cancel();
            // Nulling the task is what lets the next startTimer build and schedule a new one.
            mTimerTask = null;
        }
    }

    public synchronized void onStop(Context context){
        log("onStop");
        // Acts only when no foreground process remains, so an onStop between two of the app's own
        // screens is ignored.
        if (!isAppOnForeground(context)){
            log("app进入后台");
            isAppForeground = false;
            onPauseCountDown.start();
            onResumeCountDown.cancel();
        }
    }

    public synchronized void onResume(Context context){
        log("onResume");
        if (isAppOnForeground(context)){
            // Skips repeated onResume calls while already foreground, so the resume countdown is
            // not restarted on every screen.
            if (!isAppForeground){
                log("app进入前台");
                isAppForeground = true;
                onResumeCountDown.start();
                onPauseCountDown.cancel();
            }
        }
    }
    /***
     * ----------------------------计时相关----------------------------------
     * ****************************************************************************
     * **/

    private CountDownTimer onResumeCountDown = new CountDownTimer(COUNT_DOWN,COUNT_DOWN) {
        @Override
        public void onTick(long millisUntilFinished) {
            log("onResumeCountDown="+millisUntilFinished);
        }

        @Override
        public void onFinish() {
            log("进入前台10秒倒计时结束");
            // Rechecked because the app may have gone to the background during the ten seconds.
            if (isAppForeground){
                startTimer();
            }
        }
    };

    private CountDownTimer onPauseCountDown = new CountDownTimer(COUNT_DOWN,COUNT_DOWN) {
        @Override
        public void onTick(long millisUntilFinished) {
            log("onParseCountDown="+millisUntilFinished);
        }

        @Override
        public void onFinish() {
            log("进入后台10秒倒计时结束");
            // Rechecked so a return to the foreground within ten seconds keeps the timer running.
            if (!isAppForeground){
                stopTimer();
            }
        }
    };


    /***
     * ----------------------------安卓
     * 生命周期相关----------------------------------
     * ****************************************************************************
     * **/

    public void onDestroy(){
        onResumeCountDown.cancel();
        onPauseCountDown.cancel();
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        // Clearing the singleton makes getInstance build a new object with fresh countdowns and
        // timer.
        instance = null;
    }

    /***
     * ----------------------------app
     * 状态相关---------------------------------
     * ****************************************************************************
     * **/
    public synchronized boolean isAppOnForeground(Context context) {

        ActivityManager activityManager = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = context.getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // Only an exact package-name match at IMPORTANCE_FOREGROUND counts. A visible but
            // non-foreground importance returns false.
            if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    private void log(String msg) {
        Log.i("poolsdk.TFSdk", msg);
    }

    private String getFormatDate() {
        return simpleDateFormat.format(new Date());
    }
}
