/*
 * Collects game events, scores them against a per-event config, and posts them encrypted and
 * signed to a reporting server through one shared singleton. init stores the parameters and builds
 * the headers and cipher. It then loads the score config from a URL, the preferences cache or a
 * built-in default, and only after that does initReport, on the UI thread of an Activity, load
 * cached flags, get a device id, send the open and d1 events and start the timed loop. event holds
 * batches back until the score map is filled, and saves them to preferences when no device id
 * exists yet or the send fails. Scores add up toward a one-time kbi event, and one_time events are
 * dropped from the maps once sent; onDestroy shuts down the executor and handler and clears
 * hasInit, which turns later calls into logged no-ops.
 */
package com.velbetor.tfsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class TFSdkInnerNew {
    /**
     * Type value that marks an event to be scored and sent only once; compared in
     * readScoreInfoToMap and recordKbiAndOneTimeType.
     */
    private static final CharSequence EVENT_TYPE_ONE_TIME = "one_time";
    private final Map<String, String> headerMap = new HashMap<>();
    /**
     * Fallback config, used when no config URL is set or the fetched one fails to parse: each
     * event name maps to a type, a score and a disabled flag, and readScoreInfoToMap reads only
     * type and score.
     */
    private final String defaultConfigInfo = "{\"open\": {\"type\": \"every_time\", \"score\": 0, \"disabled\": false}, \"login\": {\"type\": \"every_time\", \"score\": 0, \"disabled\": true}, \"create_account\": {\"type\": \"one_time\", \"score\": 0, \"disabled\": true}, \"create_role\": {\"type\": \"one_time\", \"score\": 0, \"disabled\": true}, \"enter_game\": {\"type\": \"every_time\", \"score\": 0, \"disabled\": true}, \"post_pay\": {\"type\": \"every_time\", \"score\": 0, \"disabled\": true}, \"pay\": {\"type\": \"every_time\", \"score\": 0, \"disabled\": true}, \"bind_mobile\": {\"type\": \"one_time\", \"score\": 0, \"disabled\": true}, \"bind_idcard\": {\"type\": \"one_time\", \"score\": 0, \"disabled\": true}, \"d1\": {\"type\": \"one_time\", \"score\": 0, \"disabled\": true}, \"online\": {\"type\": \"every_time\", \"score\": 0, \"disabled\": false}, \"upgrade\": {\"type\": \"every_time\", \"score\": 0, \"disabled\": false}}";
    /**
     * Both maps are filled by readScoreInfoToMap; an empty score map means the config has not
     * loaded yet, which makes event hold its input back.
     */
    private final Map<String, String> eventToTypeMap = new HashMap<>();
    private final Map<String, Integer> eventToScoreMap = new HashMap<>();
    /**
     * Events received before the score config loads; they are drained into the next batch once the
     * score map is non-empty.
     */
    private final List<TFEventBeanNew> tempEventList = new ArrayList<>();
    /**
     * Set by eventFromCp and read each time the timed loop fires; null makes the loop skip the
     * send but keep its timing.
     */
    private String cpCurrEventType;
    private Handler cpEventHandler;
    private Context mContext;
    private boolean hasInit;
    private ExecutorService eventExecutor;
    private String mServerDeviceId;
    private TFSdkInitParamsNew tfSdkInitParamsNew;
    /**
     * In-memory copy of the preference saying kbi was already sent; loaded in initReport and set
     * true at the 100-point threshold.
     */
    private boolean isAlreadyReportKbi;
    /**
     * Read from preferences in initReport and written as index into every event object.
     */
    private int openCount;
    private String userId;
    private TFSdkDesUtilNew tfSdkDesUtilNew;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Returns early without setting hasInit if the context is null or base_url is empty, so every
     * later public call only logs. Otherwise it records the parameters, user agent and launch
     * refer value before starting the config load that leads to initReport.
     */
    public void init(final Context context, TFSdkInitParamsNew tfSdkInitParamsNew) {
        TFLogUtilNew.log("start init tfsdk");
        if (context == null || TextUtils.isEmpty(tfSdkInitParamsNew.getBase_url())) {
            TFLogUtilNew.log("context is null or miss base_url");
            return;
        }
        mContext = context;
        // Clears any user id set before init.
        userId = "";
        this.tfSdkInitParamsNew = tfSdkInitParamsNew;

        // A throwaway WebView supplies the default user agent string; WebView must be created on
        // the UI thread, so init has to be called there.
        this.tfSdkInitParamsNew.setUa(new WebView(context).getSettings().getUserAgentString());
        // Only an Activity carries a launch Intent; a refer query parameter in its data URI, as in
        // ...?refer=abc, replaces the params' refer, and an empty one leaves it as it was.
        if (context instanceof Activity) {
            Intent intent = ((Activity) context).getIntent();
            if (intent != null) {
                Uri intentData = intent.getData();
                if (intentData != null) {
                    String refer = intentData.getQueryParameter("refer");
                    if (!TextUtils.isEmpty(refer)) {
                        this.tfSdkInitParamsNew.setRefer(refer);
                    }
                }
            }
        }

        setHead();
        setEncrypt();
        // Three worker threads run the register, config fetch and event POST requests; onDestroy
        // shuts this pool down and sets it to null.
        eventExecutor = Executors.newFixedThreadPool(3);
        // Set before getConfigInfo because runOnUiThread runs the initReport body at once when
        // already on the UI thread, and that body and event both check hasInit.
        hasInit = true;
        getConfigInfo(context);
    }

    /**
     * Nothing here runs unless the context is an Activity, nor once onDestroy has run. Posting to
     * the UI thread is needed because getConfigInfo may call this from an executor thread.
     */
    private void initReport(Context context) {
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!hasInit) {
                        return;
                    }
                    getIsReportKbiFromCache();
                    getOpenCount();
                    register(context);
                    onResume(context);
                    cpEventLoop();
                }
            });
        }
    }

    private void getIsReportKbiFromCache() {
        isAlreadyReportKbi = TFSPUtilNew.getIsReportKbi(mContext);
    }

    private void getOpenCount() {
        openCount = TFSPUtilNew.getOpenCount(mContext);
    }

    /**
     * These three values are copied into every event POST's header map, next to sign.
     */
    private void setHead() {
        headerMap.put("appId", tfSdkInitParamsNew.getApp_id());
        headerMap.put("packageName", tfSdkInitParamsNew.getPackage_name());
        headerMap.put("companyId", tfSdkInitParamsNew.getCompany_id());
    }

    /**
     * If the DES util can't be built from key_sed, tfSdkDesUtilNew stays null; event then fails at
     * encrypt, and its catch saves the batch to preferences instead of sending it.
     */
    private void setEncrypt() {
        try {
            tfSdkDesUtilNew = new TFSdkDesUtilNew(tfSdkInitParamsNew.getKey_sed());
        } catch (Exception e) {
            TFLogUtilNew.log("init EncryptUtil failed:" + e.getMessage());
        }
    }

    /**
     * A cached device id of at least 10 characters is used at once; otherwise one is fetched from
     * the server on the executor. The open event and the d1 check run only after mServerDeviceId
     * is set, and a failed fetch sends neither.
     */
    private void register(final Context context) {
        String localDeviceId = TFSPUtilNew.getDeviceId(context);
        if (TextUtils.isEmpty(localDeviceId) || localDeviceId.length() < 10) {
            eventExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    Map<String, String> map = new HashMap<>();
                    map.put("app_id", tfSdkInitParamsNew.getApp_id());
                    map.put("package_name", tfSdkInitParamsNew.getPackage_name());
                    map.put("company_id", tfSdkInitParamsNew.getCompany_id());
                    map.put("oaid", tfSdkInitParamsNew.getOaid());
                    map.put("imei", TFSdkUtilNew.getIMEI(mContext));

                    // Parameters follow HashMap key order, so their order in the URL is not fixed;
                    // each value is appended as it is.
                    String finalUrl = tfSdkInitParamsNew.getBase_url() + "/sdk/regirest";
                    boolean isFirst = true;
                    for (String item : map.keySet()) {
                        if (isFirst) {
                            isFirst = false;
                            finalUrl += "?" + item + "=" + map.get(item);
                        } else {
                            finalUrl += "&" + item + "=" + map.get(item);
                        }
                    }
                    String httpResult = TFSdkNetworkUtilsNew.httpGetRequestSync(finalUrl);
                    try {
                        // A response that is not JSON or has no device_id string throws
                        // JSONException and leaves the device id unset, so events are saved to
                        // preferences instead of sent.
                        JSONObject jsonObject = new JSONObject(httpResult);
                        mServerDeviceId = jsonObject.getString("device_id");
                        TFSPUtilNew.saveDeviceId(mContext, mServerDeviceId);
                        TFLogUtilNew.log("Get device_id from server: " + mServerDeviceId);
                        // Runs on the executor thread; event is synchronized, so this does not
                        // interleave with calls from the UI thread.
                        TFSdkManagerNew.event("open", "", "");
                        doReportD1();
                    } catch (JSONException e) {
                        TFLogUtilNew.log("Get device_id from server fail: " + e.getMessage());
                    }
                }
            });
        } else {
            mServerDeviceId = localDeviceId;
            TFSdkManagerNew.event("open", "", "");
            doReportD1();
        }
    }

    /**
     * Takes the config from one of three sources: the default when no URL is set, the preferences
     * cache when it holds a non-empty value, or a fetch on the executor. Every path calls
     * initReport after the maps are filled, and once a fetched config is cached this method does
     * not fetch again.
     */
    private void getConfigInfo(final Context context) {
        final String scoreConfigUrl = tfSdkInitParamsNew.getScoreConfigUrl();
        if (TextUtils.isEmpty(scoreConfigUrl)) {
            TFLogUtilNew.log("configUrl is null, use default");
            readScoreInfoToMap(defaultConfigInfo);
            initReport(context);
        } else {
            String scoreConfig = TFSPUtilNew.getScoreConfig(mContext);
            if ("".equals(scoreConfig)) {
                eventExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        String httpResult = TFSdkNetworkUtilsNew.httpGetRequestSync(scoreConfigUrl);
                        try {
                            // validates the response before it is parsed and cached
                            new JSONObject(httpResult);
                            readScoreInfoToMap(httpResult);
                            // Cached only after parsing succeeds, so a non-JSON response is never
                            // stored.
                            TFSPUtilNew.saveScoreConfig(mContext, httpResult);
                            TFLogUtilNew.log("Get configUrl success: " + httpResult);
                        } catch (JSONException e) {
                            TFLogUtilNew.log("Get configUrl fail: " + e.getMessage());
                            readScoreInfoToMap(defaultConfigInfo);
                        } finally {
                            // In finally, so reporting starts even after a failed fetch, with the
                            // default config loaded.
                            initReport(context);
                        }
                    }
                });
            } else {
                TFLogUtilNew.log("use cache score config");
                readScoreInfoToMap(scoreConfig);
                initReport(context);
            }
        }
    }

    /**
     * Synchronized with event, which reads these maps. A one_time event already flagged true under
     * its name in the type report status preferences is skipped; for example, a create_role
     * flagged there goes into neither map and never scores again across launches. A JSONException
     * stops the loop and keeps whatever entries were added before it.
     */
    private synchronized void readScoreInfoToMap(String configInfo) {
        try {
            JSONObject jsonObject = new JSONObject(configInfo);
            Iterator<String> keys = jsonObject.keys();
            SharedPreferences reportStatusSp = TFSPUtilNew.getTypeReportStatusSp(mContext);
            while (keys.hasNext()) {
                String eventType = keys.next();
                JSONObject eventConfig = jsonObject.getJSONObject(eventType);
                String type = eventConfig.getString("type");
                int score = eventConfig.getInt("score");
                TFLogUtilNew.log("解析--" + eventType + "=" + score);
                boolean isReport = reportStatusSp.getBoolean(eventType, false);
                if (isReport && TextUtils.equals(type, EVENT_TYPE_ONE_TIME)) {
                    TFLogUtilNew.log("类型" + eventType + "上报过了，不累计");
                    continue;
                }
                eventToScoreMap.put(eventType, score);
                eventToTypeMap.put(eventType, type);
            }
        } catch (JSONException e) {

        }
    }

    /**
     * Wraps the bean in a mutable ArrayList because the list version appends held-back events to
     * it.
     */
    public void event(TFEventBeanNew bean) {
        if (bean != null) {
            TFLogUtilNew.log("single type:" + bean.getEventType());
            List<TFEventBeanNew> list = new ArrayList<>();
            list.add(bean);
            event(list);
        }
    }

    /**
     * Runs under the instance lock, so calls from the UI thread, executor tasks and network
     * callbacks happen one at a time. The batch becomes a JSON array that is either saved to
     * preferences when there is no device id, or merged with the saved array, given shared fields,
     * encrypted, signed and posted on the executor.
     */
    public synchronized void event(List<TFEventBeanNew> eventList) {
        if (hasInit) {
            // An empty score map means the config is not loaded; the batch waits in tempEventList
            // and joins the next call after the load.
            if (eventToScoreMap.size() == 0) {
                tempEventList.addAll(eventList);
                return;
            } else {
                eventList.addAll(tempEventList);
                tempEventList.clear();
            }
            //1、转换数据格式
            final StringBuilder sb = new StringBuilder();
            // Builds the action query value, e.g. open,d1 for a two-event batch; it lists only
            // this call's events, not the saved ones merged below.
            for (TFEventBeanNew item : eventList) {
                if (sb.length() != 0) {
                    sb.append(",");
                }
                sb.append(item.getEventType());
            }
            try {
                // Also updates scores and one_time flags for each event, which can send kbi
                // through a nested event call before this batch is posted; null means an event
                // failed to convert.
                final JSONArray eventArray = getEventArrayWithPrivateValue(eventList);
                if (eventArray != null) {
                    String deviceId = getDeviceId();
                    if (TextUtils.isEmpty(deviceId)) {
                        TFSPUtilNew.saveTempEventArray(mContext, eventArray);
                    } else {
                        JSONArray tempEventArray;
                        // Events saved by an earlier call that had no device id or whose send
                        // failed are appended to this batch.
                        String tempEventArrayStr = TFSPUtilNew.getTempEventArray(mContext);
                        if (!"".equals(tempEventArrayStr)) {
                            tempEventArray = new JSONArray(tempEventArrayStr);
                            for (int i = 0; i < tempEventArray.length(); i++) {
                                eventArray.put(tempEventArray.get(i));
                            }
                        }
                        //2、加入公共参数
                        combinePublicValueToArray(eventArray);
                        String noEncryptStr = eventArray.toString();
                        TFLogUtilNew.log(noEncryptStr);
                        //加密
                        try {
                            final String encryptStr = tfSdkDesUtilNew.encrypt(noEncryptStr);
                            //加签
                            final Map<String, String> map = new HashMap<>();
                            // sign is the MD5 hex of the encrypted body with sign_key appended.
                            String md5Hex = TFSdkUtilNew.getMD5Hex(encryptStr + tfSdkInitParamsNew.getSign_key());
                            map.put("sign", md5Hex);
                            map.putAll(headerMap);
                            final String requestUrl = tfSdkInitParamsNew.getBase_url() + "/sdk/v2/event?action=" + sb.toString() + "&di=" + getDeviceId();
                            //发送请求
                            eventExecutor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    String httpResult = TFSdkNetworkUtilsNew.httpPostRequest(requestUrl, map, encryptStr);
                                    if (!"success".equals(httpResult)) {
                                        TFSPUtilNew.saveTempEventArray(mContext, eventArray);
                                    }
                                }
                            });
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            TFSPUtilNew.saveTempEventArray(mContext, eventArray);
                        }
                    }
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
                TFLogUtilNew.log("构建事件对象失败");
            }
        } else {
            TFLogUtilNew.log("not init tfsdk");
        }
    }

    /**
     * Returns null if any event fails to become JSON; by then recordKbiAndOneTimeType has already
     * run for the events before it.
     */
    private JSONArray getEventArrayWithPrivateValue(List<TFEventBeanNew> eventList) {
        JSONArray jsonArray = new JSONArray();
        try {
            for (TFEventBeanNew item : eventList) {
                String eventType = item.getEventType();
                recordKbiAndOneTimeType(eventType);
                JSONObject jsonObject = getPrivateValueObject(item);
                jsonArray.put(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            jsonArray = null;
        }
        return jsonArray;
    }

    /**
     * Fields tied to a single event; index is the open count read at startup.
     */
    private JSONObject getPrivateValueObject(TFEventBeanNew item) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("action_name", item.getEventType());
        jsonObject.put("log_time", item.getFormatTime());
        jsonObject.put("value", item.getCommonValue());
        jsonObject.put("unique", item.getUniqueId());
        jsonObject.put("t", item.getStampTime());
        jsonObject.put("index", openCount);
        return jsonObject;
    }

    /**
     * Adds the shared fields to each object in place, saved ones included.
     */
    private void combinePublicValueToArray(JSONArray jsonArray) throws JSONException {
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            jsonObject.put("oaid", tfSdkInitParamsNew.getOaid());
            jsonObject.put("user_id", userId);
            jsonObject.put("imei", TFSdkUtilNew.getIMEI(mContext));
            jsonObject.put("device_id", getDeviceId());
            jsonObject.put("ua", tfSdkInitParamsNew.getUa());
            jsonObject.put("refer", tfSdkInitParamsNew.getRefer());
        }
    }

    /**
     * Two bookkeeping steps share one editor that is committed at the end. Until kbi is sent, each
     * scored event adds to the stored total; at 100 or more the kbi flag is saved and a kbi event
     * goes through event, which the reentrant lock lets run at once and which skips scoring
     * because the flag is now set. A one_time event is then removed from both maps and flagged.
     */
    private void recordKbiAndOneTimeType(String eventType) {
        SharedPreferences sp = TFSPUtilNew.getTypeReportStatusSp(mContext);
        SharedPreferences.Editor edit = sp.edit();
        //kbi去重
        if (!isAlreadyReportKbi) {
            int totalScore = TFSPUtilNew.getTotalScore(sp);
            TFLogUtilNew.log("当前总分: " + totalScore);
            // Only events in the score map count; e.g. a stored total of 90 plus a score of 15
            // gives 105, which sends kbi and leaves the stored total at 90, while 90 plus 5 saves
            // 95.
            if (eventToScoreMap.containsKey(eventType)) {
                // A configured type equal to online weighs the score five times; a score of 4 adds
                // 20.
                if (TextUtils.equals(eventToTypeMap.get(eventType), "online")) {
                    totalScore = totalScore + 5 * (eventToScoreMap.get(eventType));
                } else {
                    totalScore = totalScore + (eventToScoreMap.get(eventType));
                }
                //判断有没有超过100分
                if (totalScore >= 100) {
                    //上报kbi事件
                    isAlreadyReportKbi = true;
                    TFSPUtilNew.saveIsReportKbi(edit, true);
                    List<TFEventBeanNew> list = new ArrayList<>();
                    TFEventBeanNew bean = new TFEventBeanNew("kbi");
                    list.add(bean);
                    event(list);
                } else {
                    TFSPUtilNew.saveTotalScore(edit, totalScore);
                }
            }
        }
        //one_time类型类型事件去重
        if (eventToTypeMap.containsKey(eventType)) {
            if (TextUtils.equals(EVENT_TYPE_ONE_TIME, eventToTypeMap.get(eventType))) {
                TFLogUtilNew.log("此类型上报一次,移除：" + eventType);
                eventToTypeMap.remove(eventType);
                eventToScoreMap.remove(eventType);
                TFSPUtilNew.saveOneTimeType(edit, eventType, true);
            }
        }
        // 提交所有编辑操作
        edit.commit();
    }

    /**
     * Does nothing before init, without a key or user id, or once the saved flag says the result
     * was sent. Otherwise it queries the service with oid as userType_userId, e.g. guest_42, and
     * sends a bind_idcard event whose value is 1 when the birthday is at least 18 years back and 0
     * otherwise.
     */
    public void reportVerifyName(final Context context, String userId, String userType, String verifyNameKey) {
        if (!hasInit || TextUtils.isEmpty(verifyNameKey) || TextUtils.isEmpty(userId)) {
            TFLogUtilNew.log("没实名参数，不上报");
            return;
        }

        if (TFSPUtilNew.getIsReportVerifyName(context)) {
            return;
        }
        String verifyUrl = "https://cid.verify-service.example/api/v2/default/cid?oid=" + userType + "_" + userId + "&key=" + verifyNameKey;
        TFLogUtilNew.log("reportVerifyName oid=" + userType + "_" + userId);
        TFSdkNetworkUtilsNew.httpGetRequestAsync(verifyUrl, new TFSdkNetworkUtilsNew.HttpCallbackListener() {
            @Override
            public void onFinish(String response) {
                TFLogUtilNew.log("获取用户信息结果:" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    jsonObject.getString("msg");
                    if (code == 200) {
                        // Parses data again from its string form, giving a separate copy.
                        JSONObject data = new JSONObject(String.valueOf(jsonObject.getJSONObject("data")));
                        String birthday = data.getString("ymd");
                        TFLogUtilNew.log("birthday:" + birthday);
                        if (birthday.length() == 8) {
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
                            // Both dates as yyyyMMdd numbers: 18 full years apart is a difference
                            // of at least 180000, so a birthday still to come this year counts.
                            int nowDate = Integer.parseInt(simpleDateFormat.format(new Date()));
                            int birthdayDate = Integer.parseInt(birthday);
                            // Only a finishing Activity stops the report. The flag is saved only on
                            // code 200 with an 8-character date, and after it is saved the service
                            // is never asked again.
                            if (context != null && !(context instanceof Activity && ((Activity) context).isFinishing())) {
                                TFSPUtilNew.saveReportVerifyName(context);
                                TFEventBeanNew bean = new TFEventBeanNew("bind_idcard");
                                if (nowDate - birthdayDate >= 180000) {
                                    bean.setCommonValue("1");
                                } else {
                                    bean.setCommonValue("0");
                                }
                                TFSdkInnerNew.this.event(bean);
                            }
                        }
                    }
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onError(String message) {
            }
        });
    }

    /**
     * Called from register once a device id is known, so it runs on each launch that reaches
     * initReport.
     */
    private void doReportD1() {
        int firstOpenDay = TFSPUtilNew.getReportD1Value(mContext);
        if (firstOpenDay == -1) {
            TFLogUtilNew.log("次日留存上报过了");
            return;
        }
        // The formatted time is only logged.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date now = new Date();
        String currentTime = format.format(now);
        TFLogUtilNew.log(currentTime);
        // Days since 1970-01-01 in the local time zone, so the day after a month's last day is one
        // more, and the same day of a later month is not.
        int currentDay = (int) ((now.getTime() + TimeZone.getDefault().getOffset(now.getTime())) / (24 * 60 * 60 * 1000L));
        TFLogUtilNew.log("当前天=" + currentDay);
        // The stored value is 0 before the first open, -1 once the check is done, and otherwise
        // the day number of the first open. If the first day is N, an open on day N + 1 sends d1.
        // An open on a later day ends the check with no d1.
        if (firstOpenDay == 0) {
            //第一次登陆游戏
            TFLogUtilNew.log("记录第一次进入时间=" + currentDay);
            TFSPUtilNew.saveReportD1Value(mContext, currentDay);
        } else if (currentDay - firstOpenDay != 0) {
            //判断是不是第二天
            if (currentDay - firstOpenDay == 1) {
                event(new TFEventBeanNew("d1"));
            }
            TFSPUtilNew.saveReportD1Value(mContext, -1);
        }

    }

    /**
     * 供cp上报循环事件: 30s,1min,2min,10min
     *
     * @param eventType 事件类型
     */
    public void eventFromCp(String eventType) {
        // Only stores the type; cpEventLoop sends whatever value is current each time it fires, so
        // a change between firings is picked up.
        cpCurrEventType = eventType;
    }

    /**
     * Sends the event set by eventFromCp at most four times: delays of 30, 60, 120 and 600 seconds
     * between firings put them 30, 90, 210 and 810 seconds after start. arg1 counts firings, and
     * the chain stops when it reaches the array length of 4.
     */
    private void cpEventLoop() {
        int[] timeArray = {30, 60, 120, 600};
        if (cpEventHandler != null) {
            // Clears any earlier chain so a second call does not run two schedules.
            cpEventHandler.removeCallbacksAndMessages(null);
        }
        // The Activity cast holds because initReport runs this only for an Activity context.
        if (mContext == null || ((Activity) mContext).isFinishing()) {
            return;
        }
        cpEventHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                // A finishing Activity ends the chain, since no further message is queued.
                if (mContext == null || ((Activity) mContext).isFinishing()) {
                    return;
                }
                TFLogUtilNew.log("cp send event:" + cpCurrEventType);
                if (cpCurrEventType != null) {
                    event(new TFEventBeanNew(cpCurrEventType));
                }
                Message message = Message.obtain();
                message.arg1 = msg.arg1 + 1;
                if (timeArray.length > message.arg1) {   //arg1:控制执行的次数
                    cpEventHandler.sendMessageDelayed(message, timeArray[message.arg1] * 1000);
                }
            }
        };
        Message message = Message.obtain();
        message.arg1 = 0;
        cpEventHandler.sendMessageDelayed(message, timeArray[message.arg1] * 1000);
    }


    /**
     * Forwards to TFOnlineReportNew only after a successful init; initReport also calls this once
     * at start.
     */
    public void onResume(Context context) {
        if (hasInit) {
            TFOnlineReportNew.getInstance().onResume(context);
        }
    }

    /**
     * Forwards only after a successful init, like onResume.
     */
    public void onStop(Context context) {
        if (hasInit) {
            TFOnlineReportNew.getInstance().onStop(context);
        }
    }

    /**
     * shutdownNow interrupts running requests and drops queued ones. Clearing hasInit makes a
     * pending initReport runnable return and later event calls only log; a later init builds a new
     * executor.
     */
    public void onDestroy() {
        if (eventExecutor != null && !eventExecutor.isShutdown()) {
            eventExecutor.shutdownNow();
            eventExecutor = null;
        }
        if (hasInit) {
            TFOnlineReportNew.getInstance().onDestroy();
        }
        if (cpEventHandler != null) {
            cpEventHandler.removeCallbacksAndMessages(null);
        }
        hasInit = false;
    }

    /**
     * Null until register sets it from the cache or the server.
     */
    private String getDeviceId() {
        return mServerDeviceId;
    }

    /**
     * Eager singleton created when the class loads; the private constructor keeps it the only
     * instance.
     */
    private static final TFSdkInnerNew instance = new TFSdkInnerNew();

    public static TFSdkInnerNew getInstance() {
        return instance;
    }

    private TFSdkInnerNew() {
    }
}
