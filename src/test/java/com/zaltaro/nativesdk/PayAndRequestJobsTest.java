package com.zaltaro.nativesdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.google.gson.Gson;
import com.zaltaro.nativesdk.data.SdkData;
import com.zaltaro.nativesdk.floatboll.*;
import com.zaltaro.nativesdk.module.*;
import com.zaltaro.nativesdk.network.NetworkCallBack;
import com.zaltaro.nativesdk.request.*;
import com.zaltaro.nativesdk.utils.AccountUtil;
import com.zaltaro.nativesdk.utils.BucketUtil;
import com.zaltaro.nativesdk.utils.TokenUtil;
import com.zaltaro.nativesdk.view.BaseDialog;
import com.zaltaro.nativesdk.view.PayDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import io.sentry.Sentry;
import io.sentry.SentryEvent;
import io.sentry.SentryLevel;
import standin.StandInServer;
import support.Jobs;

/** GK jobs G1, G9, G10, G15, G16, G17, G20, G21 and the request/pay rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class PayAndRequestJobsTest {

    /** paySdk ignores calls within 2 s of the last one (a static of the SDK) */
    private static long lastPay;
    /**
     * Handle from Jobs.server(); tests read its kept orders, roles, domain pool and verification
     * codes to check what the SDK sent.
     */
    private StandInServer server;
    private Activity activity;

    /** Records a request's outcome. */
    private static class Reply<T> extends NetworkCallBack<T> {
        /**
         * Both fields are volatile because a callback may run on another thread while Jobs.waitFor
         * polls done() from the test thread.
         */
        volatile T ok;
        volatile String failed;

        public void onSuccess(T t) { ok = t; }

        public void onFailed(String msg) { failed = msg; }

        /**
         * True once either callback has run; send and the failing-login check both poll this.
         */
        boolean done() { return ok != null || failed != null; }
    }

    @Before
    public void setUp() {
        server = Jobs.server();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Sentry.close undoes the init done by startSentry in the tests that call it.
        VelbeTorManager.onDestroy(activity);
        Sentry.close();
    }

    /**
     * Builds a map from alternating keys and values, e.g. map("a", "1", "b", "2") gives {a=1,
     * b=2}; an odd count throws ArrayIndexOutOfBoundsException on the last key, and a repeated key
     * keeps its last value.
     */
    private static Map<String, String> map(String... kv) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put(kv[i], kv[i + 1]);
        }
        return map;
    }

    /** Sends a request and waits for its reply. */
    private static <T> Reply<T> send(Consumer<Reply<T>> request) {
        // The request must call back into this same Reply, since its done() is what waitFor
        // watches.
        Reply<T> reply = new Reply<>();
        request.accept(reply);
        Jobs.waitFor("reply", reply::done);
        return reply;
    }

    /** Keeps the login as VelbeTorManager.login does. */
    private LoginBean keep(LoginBean bean) {
        assertNotNull(bean);
        // Writes the key and open id both through TokenUtil and into the params_info preferences;
        // commit() writes synchronously, so the next request built in the test already reads the
        // new login.
        TokenUtil.saveLoginKey(activity, bean.getMsg().getLogin_key());
        TokenUtil.saveOpenId(activity, String.valueOf(bean.getMsg().getOpen_id()));
        activity.getSharedPreferences("params_info", 0).edit().putString("openId", "" + bean.getMsg().getOpen_id())
                .putString("loginKey", bean.getMsg().getLogin_key()).commit();
        return bean;
    }

    /** A new account registered on the server and kept as the login. */
    private LoginBean registerAndKeep() {
        // System.nanoTime() keeps the user name unique, since all tests register on the same
        // server.
        return keep(send((Reply<LoginBean> r) -> new RegisterRequest(activity,
                map("username", "tb1" + System.nanoTime(), "password", "pw123456"), r).requestGo()).ok);
    }

    /** The role the server kept with this role_id. */
    private Map<String, String> role(String roleId) {
        // The role report arrives asynchronously, so wait until the server lists this role_id; the
        // findFirst().get() below then cannot be empty.
        Jobs.waitFor("role kept", () -> server.roles().stream().anyMatch(r -> roleId.equals(r.get("role_id"))));
        return server.roles().stream().filter(r -> roleId.equals(r.get("role_id"))).findFirst().get();
    }

    private List<SentryEvent> startSentry() {
        List<SentryEvent> captured = new CopyOnWriteArrayList<>();
        Sentry.init(options -> {
            // beforeSend records each event and returns null, which makes Sentry drop it, so
            // nothing reaches this DSN and tests read the captured list instead.
            options.setDsn("http://key@127.0.0.1:9/1");
            options.setBeforeSend((event, hint) -> {
                captured.add(event);
                return null;
            });
        });
        return captured;
    }

    /** Sleeps past the SDK's 2 s pay throttle. */
    private static void payGap() throws InterruptedException {
        // Example: last pay at 10 000 ms and now 11 000 ms gives 10 000 + 2 100 − 11 000 = 1 100
        // ms of sleep; the extra 100 ms is margin over the 2 s throttle. lastPay starts at 0, so
        // the first pay never sleeps.
        long wait = lastPay + 2100 - System.currentTimeMillis();
        if (wait > 0) {
            Thread.sleep(wait);
        }
    }

    private static PayDialog shownPayDialog() {
        // The dialog can appear only after the channel list comes back, so wait until the latest
        // dialog is a showing PayDialog.
        Jobs.waitFor("pay dialog", () -> ShadowDialog.getLatestDialog() instanceof PayDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return (PayDialog) ShadowDialog.getLatestDialog();
    }

    private boolean rowChecked(ListView list, int row) {
        int id = activity.getResources().getIdentifier("cb_pay_type", "id", activity.getPackageName());
        // getView with a null convertView builds a fresh row from the adapter, so the checkbox
        // shows the adapter's current choice.
        return ((CheckBox) list.getAdapter().getView(row, null, list).findViewById(id)).isChecked();
    }

    /** Opens the pay dialog with VelbeTorManager.pay, picks a channel row and pays; returns the new order. */
    private Map<String, String> payWith(int row) throws InterruptedException {
        payGap();
        VelbeTorManager.pay(activity, "s1", "S1", "hero", 6, "cb" + row, null);
        lastPay = System.currentTimeMillis();
        PayDialog dialog = shownPayDialog();
        ListView list = Jobs.view(dialog, "lv_pay");
        // Three channels are listed with the first preselected; a click moves the single check, so
        // row 0 stays checked only when row is 0.
        assertEquals(3, list.getAdapter().getCount());
        assertTrue(rowChecked(list, 0));
        list.performItemClick(null, row, 0);
        assertEquals(row == 0, rowChecked(list, 0));
        assertTrue(rowChecked(list, row));
        // Exactly one new order must appear, and that newest order is what this helper returns.
        int before = server.orders().size();
        Jobs.view(dialog, "bt_pay").performClick();
        // The dialog closing is the sign that the pay request has come back.
        Jobs.waitFor("dialogs dismissed", () -> !dialog.isShowing());
        List<Map<String, String>> orders = server.orders();
        assertEquals(before + 1, orders.size());
        return orders.get(orders.size() - 1);
    }

    @Test
    public void g1_applicationCreateFailsOverToDomainPool() {
        Application app = RuntimeEnvironment.getApplication();
        // Saves an address nothing listens on, so applicationCreate's request to it fails and the
        // SDK must switch to the pool.
        Constant.setServerUrl2Sp(app, "127.0.0.1:1");
        VelbeTorManager.applicationCreate(app);
        String host = server.domainPool.get(0);
        Jobs.waitFor("failover", () -> host.equals(Constant.getServerUrlBySp(app)));
        assertEquals("https://" + host, Constant.getServerUrl(app));
        // requests now go to the pool's host over HTTPS and are answered
        assertNotNull(registerAndKeep());
    }

    @Test
    public void g9_payShowsChannelsAndRoutesByScheme() throws Exception {
        String openId = String.valueOf(registerAndKeep().getMsg().getOpen_id());
        Map<String, String> web = payWith(0);
        assertEquals(openId, web.get("open_id"));
        assertEquals("60", web.get("game_amount"));
        assertEquals("cb0", web.get("callback"));
        // Row 0 opens GKInnerSdk with the pay action code and the server's pay page for this order
        // id.
        Intent inner = shadowOf(activity).getNextStartedActivity();
        assertEquals(GKInnerSdk.class.getName(), inner.getComponent().getClassName());
        assertEquals(GKInnerSdk.PAY_ACTION_CODE, inner.getIntExtra("code", 0));
        assertEquals(StandInServer.BASE_URL + "/static/pay.html?order=" + web.get("id"), inner.getStringExtra("url"));

        Map<String, String> alipay = payWith(1);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("alipays://platformapi/startapp?order=" + alipay.get("id"), view.getDataString());

        payWith(2);
        // Row 2 starts no activity and shows the fixed toast text instead.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("请先安装微信再操作", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void g10_pollingReportsPaidOrders() throws Exception {
        registerAndKeep();
        // Creates the order straight through GetPayUrlRequest, so the pay dialog and its 2 s
        // throttle are not involved.
        assertNotNull(send((Reply<GetPayUrlBean> r) -> new GetPayUrlRequest(activity, map("serverid", "s1",
                "callback", "cb", "role_name", "hero", "pay_channel_id", "1", "game_amount", "60", "money", "6"),
                r).requestGo()).ok);
        List<Map<String, String>> orders = server.orders();
        String orderId = orders.get(orders.size() - 1).get("id");
        // Marks the newest order paid so the poll has a paid trade to report.
        assertTrue(server.markPaid(orderId));
        AtomicReference<String> result = new AtomicReference<>();
        CountDownLatch latch = new CountDownLatch(1);
        PayConfirmPolling.polling(activity, s -> {
            result.set(s);
            latch.countDown();
        });
        // the first request goes out after 60 s
        assertTrue("paySuccess", latch.await(75, TimeUnit.SECONDS));
        // The callback string is the server's JSON reply; its first model_list entry must be this
        // order with game_amount 60.
        JSONObject trade = new JSONObject(result.get()).getJSONArray("model_list").getJSONObject(0);
        assertEquals(orderId, trade.getString("id"));
        assertEquals("60", trade.getString("game_amount"));
    }

    @Test
    public void g15_roleDataReachesServerAndRoleInfoIsKept() {
        String roleId = "r" + System.nanoTime();
        Map<String, String> want = map("action_type", "create", "create_time", "1700000000000", "open_id", "42",
                "role_id", roleId, "role_level", "7", "role_name", "hero", "server_id", "s1", "server_name", "S1",
                "vip_level", "3");
        // Round-trips the map through Gson so the RoleBean fields get exactly these string values
        // without calling each setter.
        RoleBean role = new Gson().fromJson(new Gson().toJson(want), RoleBean.class);
        VelbeTorManager.submitRoleData(activity, role);
        // submitRoleData keeps the very object in SdkData, which assertSame checks.
        assertSame(role, SdkData.getInstance().getRoleBean());
        Map<String, String> got = role(roleId);
        // Each field sent must come back unchanged from the server's record; the key is the
        // assertion message so a failure names the field.
        for (String key : want.keySet()) {
            assertEquals(key, want.get(key), got.get(key));
        }
        KeFuRequestParams kefu = new KeFuRequestParams();
        kefu.setPlayer_id(roleId);
        VelbeTorManager.updateRoleInfo(kefu);
        assertSame(kefu, SdkData.getInstance().getKeFuInfoParams());
    }

    @Test
    public void g16_bindPhoneStateReports604Or605() {
        List<Integer> codes = new CopyOnWriteArrayList<>();
        AccountUtil.saveIsPrivateProtocolAgree(activity, "2");
        // The agreement flag is saved before initSdk; the expected code list shows initSdk
        // reporting INIT_SUCCESS_CODE first.
        GKNativeSdk.getInstance().initSdk(activity, "app1", "key1", "sdk2_0_0", (code, data) -> codes.add(code));
        // The remainder has at most eight digits, e.g. a nanoTime ending in 56789012 gives
        // 13956789012.
        String mobile = "139" + (System.nanoTime() % 100000000L);
        send((Reply<SingleMsgBean> r) -> new SendVerifyRequest(activity, map("mobile", mobile), r).requestGo());
        // Login type 5 with the code the server issued for this mobile gives an account with a
        // phone, so the next state check reports 604.
        keep(send((Reply<LoginBean> r) -> new LoginRequest(activity,
                map("type", "5", "mobile", mobile, "vcode", server.lastCode(mobile)), r).requestGo()).ok);
        VelbeTorManager.getBindPhoneState(activity);
        Jobs.waitFor("604", () -> codes.size() == 2);
        // A plain registered account has no phone, so the next check reports 605.
        registerAndKeep();
        VelbeTorManager.getBindPhoneState(activity);
        Jobs.waitFor("605", () -> codes.size() == 3);
        assertEquals(Arrays.asList(GKInnerSdk.INIT_SUCCESS_CODE, 604, 605), codes);
    }

    @Test
    public void g17_requestLayerParamsErrorsAndProgressBar() {
        AccountUtil.saveIsPrivateProtocolAgree(activity, "2");
        GKNativeSdk.getInstance().initSdk(activity, "app17", "key17", "sdk2_0_0", (code, data) -> { });
        LoginBean login = registerAndKeep();
        // what the server received: caller's values plus the fixed ones; the URL query carries the login
        String roleId = "p" + System.nanoTime();
        // The caller passes format=xml, yet the server receives json, so the fixed parameters win;
        // with a null callback the test reads the outcome from the server.
        new RoleReportRequest(activity, map("role_id", roleId, "format", "xml"), null).requestGo();
        Map<String, String> got = role(roleId);
        assertEquals("app17", got.get("app_id"));
        assertEquals("json", got.get("format"));
        assertEquals(BucketUtil.getCustomDeviceId(activity), got.get("mk"));
        assertEquals(login.getMsg().getLogin_key(), got.get("login_key"));
        assertEquals("" + login.getMsg().getOpen_id(), got.get("open_id"));
        // _t is in seconds; the 30 s window keeps the check stable on a slow run.
        assertTrue(Math.abs(Long.parseLong(got.get("_t")) - System.currentTimeMillis() / 1000L) < 30);

        // a failing reply: progress bar while pending, then the server's msg as toast and onFailed
        Reply<LoginBean> wrong = new Reply<>();
        new LoginRequest(activity, map("username", "nobody" + System.nanoTime(), "password", "x"), wrong).requestGo();
        // requestGo shows the progress dialog before it returns, so it is already the latest
        // dialog here.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        Jobs.waitFor("reply", wrong::done);
        assertEquals("账号或密码错误", wrong.failed);
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(progress.isShowing());

        // an unreachable server
        Constant.setServerUrl2Sp(activity, "127.0.0.1:1");
        assertEquals("请检查网络连接", send((Reply<LoginBean> r) -> new LoginRequest(activity,
                map("username", "a", "password", "b"), r).requestGo()).failed);
        assertEquals("请检查网络连接", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void g20_sentryReportsErrorAndInfo() {
        List<SentryEvent> captured = startSentry();
        // The first argument is the tag key and the fourth its value; the message joins the third
        // and fifth with a bar, e.g. pkg and boom give pkg|boom.
        SentryReport.reportErrorRequestToSentry("native", "app", "pkg", "request", "boom");
        SentryReport.reportInfoRequestToSentry("native", "app", "pkg2", "login", "hello");
        // Both events are captured synchronously and in call order, which the indexed reads below
        // rely on.
        assertEquals(2, captured.size());
        SentryEvent error = captured.get(0);
        assertEquals(SentryLevel.ERROR, error.getLevel());
        assertEquals("request", error.getTag("native"));
        assertEquals("pkg|boom", error.getMessage().getFormatted());
        SentryEvent info = captured.get(1);
        assertEquals(SentryLevel.INFO, info.getLevel());
        assertEquals("login", info.getTag("native"));
        assertEquals("pkg2|hello", info.getMessage().getFormatted());
    }

    @Test
    public void g21_dialogCacheAndTeardown() {
        // A second request for the same type returns the cached dialog.
        BaseDialog login = DialogFactory.getDialogByType(activity, DialogFactory.TYPE_LOGIN);
        assertSame(login, DialogFactory.getDialogByType(activity, DialogFactory.TYPE_LOGIN));
        login.show();
        EditText account = Jobs.view(login, "et_login_count");
        account.setText("someone");
        MyWindowManager.createFloat(activity);
        assertNotNull(MyWindowManager.getIv_float());

        // onDestroy dismisses the dialog, clears its input, removes the float ball and empties the
        // cache, so the next request builds a new dialog.
        VelbeTorManager.onDestroy(activity);
        assertFalse(login.isShowing());
        assertEquals("", account.getText().toString());
        assertNull(MyWindowManager.getIv_float());
        assertNotSame(login, DialogFactory.getDialogByType(activity, DialogFactory.TYPE_LOGIN));
    }

    @Test
    public void payAmountIsWholeYuanTimesTenAndCallsWithin2sAreIgnored() throws Exception {
        registerAndKeep();
        PayParams params = new PayParams();
        // 6.99 shows as 6元 and is sent as game_amount 60 with money 6: the whole-yuan part is kept
        // and multiplied by ten.
        params.setAmount("6.99");
        params.setServer_id("s1");
        params.setRoleName("hero");
        params.setQueryId("q");
        payGap();
        GKNativeSdk.getInstance().paySdk(activity, params);
        lastPay = System.currentTimeMillis();
        PayDialog dialog = shownPayDialog();
        assertEquals("6元", ((TextView) Jobs.view(dialog, "tv_pay_amount")).getText().toString());
        // a second call within 2 s sends nothing (no progress bar)
        GKNativeSdk.getInstance().paySdk(activity, params);
        assertSame(dialog, ShadowDialog.getLatestDialog());
        Jobs.view(dialog, "bt_pay").performClick();
        Jobs.waitFor("paid", () -> !dialog.isShowing());
        Map<String, String> order = server.orders().get(server.orders().size() - 1);
        assertEquals("60", order.get("game_amount"));
        assertEquals("6", order.get("money"));
    }

    @Test
    public void failuresReportToSentryByPathLongestFirst() {
        List<SentryEvent> captured = startSentry();
        String notLogin = "登录已失效，请重新登录";
        // Each request carries a login key the server rejects, so each fails with the server's
        // not-logged-in text.
        send((Reply<LoginBean> r) -> new FastLoginRequest(activity, map("login_key", "nope"), false, r).requestGo());
        send((Reply<PayTypeBean> r) -> new PayTypeRequest(activity, map("amount", "60"), r).requestGo());
        send((Reply<GetPayUrlBean> r) -> new GetPayUrlRequest(activity, map("pay_channel_id", "1"), r).requestGo());
        // the heartbeat's path is not one that is reported
        send((Reply<SingleMsgBean> r) -> new AntiPollRequest(activity, map("login_key", "nope"), r).requestGo());
        // Events arrive in request order, so the three reported requests give, in turn,
        // login_json, pay_json and pay, each between bars after an empty first part.
        List<String> messages = new ArrayList<>();
        for (SentryEvent event : captured) {
            assertEquals("request", event.getTag("native"));
            messages.add(event.getMessage().getFormatted());
        }
        assertEquals(Arrays.asList("|login_json|" + notLogin, "|pay_json|" + notLogin, "|pay|" + notLogin), messages);
    }

    @Test
    public void repliesWithoutCodeOrHttpFailuresGiveFixedTexts() throws Exception {
        // parseNetworkResponse is not public, so it is reached through reflection with
        // setAccessible.
        Method parse = Class.forName("com.zaltaro.nativesdk.request.BaseRequest")
                .getDeclaredMethod("parseNetworkResponse", NetworkResponse.class);
        parse.setAccessible(true);
        Reply<LoginBean> reply = new Reply<>();
        LoginRequest request = new LoginRequest(activity, map(), reply);
        Response<?> response = (Response<?>) parse.invoke(request,
                new NetworkResponse("{\"msg\":\"no code\"}".getBytes(StandardCharsets.UTF_8)));
        assertFalse(response.isSuccess());
        // deliverError is the step Volley would take next; it hands the fixed parse-failure text
        // to onFailed and a toast.
        request.deliverError(response.error);
        assertEquals("数据解析失败", reply.failed);
        assertEquals("数据解析失败", ShadowToast.getTextOfLatestToast());
        // a JSON reply that names no charset is read as UTF-8
        response = (Response<?>) parse.invoke(request, new NetworkResponse(200, "{\"code\":1,\"msg\":\"账号或密码错误\"}"
                .getBytes(StandardCharsets.UTF_8), map("Content-Type", "application/json"), false));
        // Code 1 with a msg gives an error carrying the server's msg unchanged, which only holds
        // if the body is decoded as UTF-8.
        assertEquals("账号或密码错误", response.error.getMessage());
        // any other failure (a timeout, an HTTP error status)
        request.deliverError(new TimeoutError());
        assertEquals("请求链接或参数有误", reply.failed);
    }
}
