/*
 * Robolectric tests that drive PoolProxyChannel the way the Pool host does, against a local server
 * from Jobs. Each test checks what a step reports to the host listeners, Sentry, AppLog,
 * GameReportHelper and the server's TF event store. setUp captures Sentry events in a list instead
 * of sending them, builds an Activity, and registers listeners that record host callbacks as
 * strings and login results as objects. Most tests start with logIn, which runs agree and then a
 * full phone-number login through the dialogs, so each test gets a newly registered user.
 * Asynchronous effects are polled with Jobs.waitFor.
 */
package com.sybevio.app.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.google.gson.JsonObject;
import com.sybevio.app.sdk.framework.PoolAgreement;
import com.sybevio.app.sdk.framework.PoolLoginInfo;
import com.sybevio.app.sdk.framework.PoolLoginListener;
import com.sybevio.app.sdk.framework.PoolPayInfo;
import com.sybevio.app.sdk.framework.PoolRoleInfo;
import com.sybevio.app.sdk.framework.PoolSdkConfig;
import com.sybevio.app.sdk.framework.PoolUtils;
import com.zaltaro.nativesdk.data.SdkData;
import com.zaltaro.nativesdk.floatboll.Constant;
import com.zaltaro.nativesdk.floatboll.GKInnerSdk;
import com.zaltaro.nativesdk.floatboll.MyWindowManager;
import com.zaltaro.nativesdk.floatboll.VelbeTorManager;
import com.zaltaro.nativesdk.utils.AccountUtil;
import com.zaltaro.nativesdk.view.ChooseLoginDialog;
import com.zaltaro.nativesdk.view.FastLoginDialog;
import com.zaltaro.nativesdk.view.PayDialog;
import com.zaltaro.nativesdk.view.SdkAgreementDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import io.sentry.Sentry;
import io.sentry.SentryEvent;
import io.sentry.SentryLevel;
import standin.StandInServer;
import support.Jobs;

/** Jobs P1-P8: the channel plug-in driven as the Pool framework drives it. */
@RunWith(RobolectricTestRunner.class)
public class PoolProxyChannelJobsTest {
    /**
     * Backend that the SDK talks to during the tests. tf, events and roles read what it recorded,
     * and it serves SMS codes and the attribution list.
     */
    private final StandInServer server = Jobs.server();
    /**
     * Host callbacks as flat strings, for example "11 初始化成功", "logout" or "payFailed c9 …". Tests
     * assert on exact entries.
     */
    private final List<String> host = new CopyOnWriteArrayList<>();
    private final List<SentryEvent> sentry = new CopyOnWriteArrayList<>();
    /**
     * Each successful host login, in order. logIn waits for the first, and r2 waits for the
     * second.
     */
    private final List<PoolLoginInfo> logins = new CopyOnWriteArrayList<>();
    /**
     * Set by the agreement callback; stays null until the user answers.
     */
    private PoolAgreement.AgreementState agreed;
    private PoolProxyChannel ch;
    private Activity activity;

    @Before
    public void setUp() {
        Sentry.init(o -> {
            o.setDsn("http://key@127.0.0.1:9/1");
            // Returning null from beforeSend makes Sentry drop the event, so reports are only
            // collected in the list, never transmitted.
            o.setBeforeSend((event, hint) -> {
                sentry.add(event);
                return null;
            });
        });
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ch = PoolProxyChannel.getInstance();
        ch.getChannelParams();
        ch.setCallBackListener((code, msg) -> host.add(code + " " + msg));
        ch.setLogoutListener(() -> host.add("logout"));
        ch.setPayListener((custom, msg) -> host.add("payFailed " + custom + " " + msg));
        ch.setLoginListener(new PoolLoginListener() {
            public void onLoginSuccess(PoolLoginInfo info) { logins.add(info); }
            public void onLoginFailed(String msg) { host.add("loginFailed " + msg); }
        });
    }

    @After
    public void tearDown() {
        // The channel is a shared instance obtained through getInstance. Destroying it and the
        // floating-window manager after each test keeps state from leaking into the next one.
        ch.onDestroy(activity);
        VelbeTorManager.onDestroy(activity);
        Sentry.close();
    }

    @Test
    public void p1_onCreateInitsAppLogTfAndTellsHost() {
        ch.onCreate(activity);
        assertTrue(host.contains("11 初始化成功"));
        assertEquals("tt", PoolSdkConfig.getConfigByKey("c1"));
        assertEquals("hb001", PoolSdkConfig.getConfigByKey("c2"));
        assertEquals("tt", AppLog.getInitConfig().getChannel());
        assertEquals("300001", AppLog.getInitConfig().getAid());
        // TF events arrive asynchronously, so the single open event is polled for rather than
        // asserted at once.
        Jobs.waitFor("TF open", () -> tf("open", null) == 1);
    }

    @Test
    public void p2_agreementHandlerInitsGkThenAgrees() {
        agree();
        assertEquals("0", AccountUtil.getIsPrivateProtocolAgree(activity));
    }

    @Test
    public void p3_loginChecksThenTellsHostTfAndAppLog() {
        int regs = GameReportHelper.getRegisters().size();
        String id = logIn();
        assertEquals("cp", logins.get(0).getCustom());
        assertEquals(id, AppLog.getUserUniqueID());
        // A new phone user adds exactly one registration record to GameReportHelper.
        assertEquals(regs + 1, GameReportHelper.getRegisters().size());
        assertNotNull(MyWindowManager.getIv_float());
        Jobs.waitFor("TF login events", () -> tf("login", "open") == 1 && tf("create_account", id) == 1
                && tf("bind_mobile", null) == 1);
        // The newest Sentry report of type login_check must contain |success| in its message.
        assertTrue(lastSentry("login_check").getMessage().getFormatted().contains("|success|"));
    }

    @Test
    public void p4_payCreatesOrderThenGkPayAndReports() {
        logIn();
        PoolPayInfo info = payInfo("6");
        // The exchange is not used: an empty one does not stop the pay call.
        info.setExchange("");
        ch.pay(activity, info);
        Jobs.waitFor("pay dialog", () -> ShadowDialog.getLatestDialog() instanceof PayDialog);
        assertEquals("6元", Jobs.<TextView>view(ShadowDialog.getLatestDialog(), "tv_pay_amount").getText().toString());
        String last = AppLog.getEvents().get(AppLog.getEvents().size() - 1);
        // The latest AppLog event must be the payment submission, with amount 6 as a JSON number.
        assertTrue(last, last.startsWith("submit_payment ") && last.contains("\"amount\":6"));
        Jobs.waitFor("TF post_pay", () -> tf("post_pay", "6") == 1);

        // A non-numeric amount fails before any wait. The host gets payFailed with custom c9 and
        // the error text, and Sentry gets an ERROR report of type Create_Order.
        ch.pay(activity, payInfo("六元"));
        assertTrue(host.toString(), host.contains("payFailed c9 下单失败：金额错误 六元"));
        SentryEvent e = lastSentry("Create_Order");
        assertEquals(SentryLevel.ERROR, e.getLevel());
        assertTrue(e.getMessage().getFormatted().endsWith("|下单失败：金额错误 六元"));
    }

    @Test
    public void p5_paySuccessPushSendsTfPayAndAttributedPurchase() {
        logIn();
        // Adds this device's oaid to the server's attributed devices before the push.
        server.addAttributedDevice(PoolUtils.getOaid(activity));
        List<String> buys = GameReportHelper.getPurchases();
        int n = buys.size();
        String order = "SO" + System.nanoTime();
        // A game_amount of 70 must appear as 7, both at the end of the purchase record and as the
        // TF pay value.
        push(order, "70");
        Jobs.waitFor("purchase", () -> buys.size() > n);
        assertTrue(buys.get(n), buys.get(n).endsWith(" true 7"));
        Jobs.waitFor("TF pay", () -> events("pay", "7").stream().anyMatch(ev -> order.equals(str(ev, "unique"))));
    }

    @Test
    public void p6_roleDataReportsRoleKefuTfAndAppLog() {
        String id = logIn();
        String roleId = "r" + id;
        // Three call types for one role. The server must hold one report for each, and their
        // action types, once sorted, read create, enter, update.
        for (String type : new String[]{"2", "1", "3"}) {
            ch.submitRoleData(activity, role(type, roleId));
        }
        Jobs.waitFor("3 roles", () -> roles(id).size() == 3);
        List<String> actions = roles(id).stream().map(r -> r.get("action_type")).sorted().collect(Collectors.toList());
        assertEquals(Arrays.asList("create", "enter", "update"), actions);
        // role() sets a creation time of 1600000000 seconds. It must reach the server as
        // 1600000000000, which is 1000 times larger.
        assertEquals("1600000000000", roles(id).get(0).get("create_time"));
        assertEquals(roleId, SdkData.getInstance().getKeFuInfoParams().getPlayer_id());
        assertEquals("2001", SdkData.getInstance().getKeFuInfoParams().getApp_id());
        List<String> appLog = AppLog.getEvents();
        // The last two AppLog events must be enterGame and then roleUpgrade, and the latter must
        // carry the role id.
        assertTrue(appLog.get(appLog.size() - 2).startsWith("enterGame {"));
        assertTrue(appLog.get(appLog.size() - 1).startsWith("roleUpgrade {"));
        assertTrue(appLog.get(appLog.size() - 1).contains("\"RoleID\":\"" + roleId + "\""));
        Jobs.waitFor("TF role events", () -> tf("create_role", roleId) == 1 && tf("enter_game", roleId) == 1
                && tf("upgrade", roleId) == 1);

        // A role with no VIP level throws nothing back to the game, and its role report goes out.
        PoolRoleInfo noVip = role("1", roleId);
        noVip.setVipLevel("");
        ch.submitRoleData(activity, noVip);
        Jobs.waitFor("4 roles", () -> roles(id).size() == 4);
    }

    @Test
    public void p7_centerBindStateRealNameAndChangeAccount() {
        logIn();
        ch.openChannelCenter(activity);
        // openChannelCenter starts GKInnerSdk. Robolectric records the intent rather than
        // launching it.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(GKInnerSdk.class.getName(), started.getComponent().getClassName());
        ch.getBindPhoneState(new HashMap<>());
        // The bind state comes back asynchronously as host code 1112 with the JSON {"state":1}.
        Jobs.waitFor("1112", () -> host.contains("1112 {\"state\":1}"));
        assertEquals("0", ch.verifyRealName(activity));

        // The page is built from the recorded intent so its WebView can be driven directly.
        GKInnerSdk page = Robolectric.buildActivity(GKInnerSdk.class, started).setup().get();
        WebView web = webView(page.getWindow().getDecorView());
        // Passing the change-account exit URL to the page's WebViewClient must log out: the host
        // gets logout, the page finishes, and the float icon is removed.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "sdk://exit?action=user&type=changeAccount");
        assertTrue(host.contains("logout"));
        assertTrue(page.isFinishing());
        assertNull(MyWindowManager.getIv_float());
    }

    @Test
    public void p8_trackEventsAndLifecycle() throws Exception {
        logIn();
        ch.trackEvent(activity, "level_up", null);
        SentryEvent e = lastSentry("level_up");
        assertEquals(SentryLevel.INFO, e.getLevel());
        int reports = sentry.size();
        // An empty event name must add no Sentry report.
        ch.trackEvent(activity, "", null);
        assertEquals(reports, sentry.size());

        ch.trackEventToNebula(activity, "cp_evt", null);
        // Lets 30 seconds of scheduled time pass so the periodic CP upload gets a turn before
        // polling.
        Jobs.idleFor(30000);
        Jobs.waitFor("TF CP event", () -> tf("cp_evt", null) == 1);

        ch.onResume(activity);
        assertTrue(AppLog.isResumed());
        ch.onPause(activity);
        assertFalse(AppLog.isResumed());
        ch.onStop(activity);
        ch.onDestroy(activity);
        assertNull(MyWindowManager.getIv_float());
        Jobs.idleFor(60000); // the next CP tick finds TF stopped
        // A real-time pause so that any late upload could arrive. The CP event count must still be
        // 1.
        Thread.sleep(500);
        assertEquals(1, tf("cp_evt", null));
    }

    /** reportPay's strict minimum (6); a failed attribution check reports directly. */
    @Test
    public void r1_purchaseOnlyAboveMinimumAndDirectWhenCheckFails() {
        logIn();
        List<String> buys = GameReportHelper.getPurchases();
        int n = buys.size();
        Constant.setServerUrl2Sp(activity, "127.0.0.1:9"); // the attribution check can't be reached
        push("SOa" + System.nanoTime(), "80");
        Jobs.waitFor("direct purchase", () -> buys.size() > n);
        // Cleared again before the attributed round.
        Constant.setServerUrl2Sp(activity, "");
        server.addAttributedDevice(PoolUtils.getOaid(activity));
        // Two orders in one push. The amount 60 comes to 6, which is not above the minimum, so it
        // adds no purchase. The amount 70 adds one. That makes exactly two purchases overall: 8,
        // then 7.
        push("SOb" + System.nanoTime(), "60", "SOc" + System.nanoTime(), "70");
        Jobs.waitFor("attributed purchase", () -> buys.size() > n + 1);
        assertEquals(n + 2, buys.size());
        assertTrue(buys.get(n).endsWith(" 8"));
        assertTrue(buys.get(n + 1).endsWith(" 7"));
    }

    /** Register, create_account and bind_mobile go once per open id; a second login only logs in. */
    @Test
    public void r2_registerAndBindMobileOncePerOpenId() throws Exception {
        String id = logIn();
        int regs = GameReportHelper.getRegisters().size();
        ch.login(activity, "cp2");
        // With a saved session, login opens the fast-login dialog instead of choose-login.
        Jobs.waitFor("fast login", () -> ShadowDialog.getLatestDialog() instanceof FastLoginDialog);
        Jobs.view(ShadowDialog.getLatestDialog(), "bt_fast_login").performClick();
        Jobs.waitFor("second login", () -> logins.size() == 2);
        assertEquals(id, logins.get(1).getOpenID());
        // Logging in again with the same open id must add no registration.
        assertEquals(regs, GameReportHelper.getRegisters().size());
        Jobs.waitFor("TF second login", () -> tf("login", "open") == 2);
        // Gives any duplicate create_account or bind_mobile event time to arrive before checking
        // that each is still counted once.
        Thread.sleep(500);
        assertEquals(1, tf("create_account", id));
        assertEquals(1, tf("bind_mobile", null));
    }

    /** onCreate, then the agreement dialog's agree button -> AGREE to the host. */
    private void agree() {
        ch.onCreate(activity);
        // Only the state is kept; the data argument is ignored.
        ch.agreementHandler(activity, (state, data) -> agreed = state);
        Jobs.waitFor("agreement dialog", () -> ShadowDialog.getLatestDialog() instanceof SdkAgreementDialog);
        // No choice has been reported before the agree button is clicked.
        assertNull(agreed);
        Jobs.view(ShadowDialog.getLatestDialog(), "bt_agree").performClick();
        Jobs.waitFor("AGREE", () -> agreed == PoolAgreement.AgreementState.AGREE);
    }

    /** A new phone user logs in through choose-login and the phone dialog; returns the open id. */
    private String logIn() {
        agree();
        ch.login(activity, "cp");
        Jobs.waitFor("choose login", () -> ShadowDialog.getLatestDialog() instanceof ChooseLoginDialog);
        Jobs.view(ShadowDialog.getLatestDialog(), "bt_phone_login").performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // An 11-digit number: 138 followed by the last 8 decimal digits of nanoTime, zero-padded.
        // For example, nanoTime 912345678901 gives 45678901, so the number is 13845678901.
        String mobile = "138" + String.format("%08d", System.nanoTime() % 100000000L);
        Jobs.<EditText>view(d, "et_login_count").setText(mobile);
        // Ticked directly so the phone dialog's agreement check passes.
        Jobs.<CheckBox>view(d, "cb_protocol").setChecked(true);
        Jobs.view(d, "tv_send_phone").performClick();
        // The server records the code it sent to this number, and the test then types that code
        // into the verify field.
        Jobs.waitFor("sms code", () -> server.lastCode(mobile) != null);
        Jobs.<EditText>view(d, "et_verify_code").setText(server.lastCode(mobile));
        Jobs.view(d, "login_now").performClick();
        Jobs.waitFor("host login", () -> logins.size() == 1);
        return logins.get(0).getOpenID();
    }

    /**
     * Arguments come in id and amount pairs; an odd count throws ArrayIndexOutOfBoundsException on
     * the last id. For example, push("A","60","B","70") sends
     * {"model_list":[{"id":"A","game_amount":"60"},{"id":"B","game_amount":"70"}]}.
     */
    private void push(String... idAmount) {
        StringBuilder list = new StringBuilder();
        for (int i = 0; i < idAmount.length; i += 2) {
            list.append(i == 0 ? "" : ",").append("{\"id\":\"").append(idAmount[i])
                    .append("\",\"game_amount\":\"").append(idAmount[i + 1]).append("\"}");
        }
        // Calls the pay listener directly with the JSON a pay-success push carries.
        VelbeTorManager.mListener.paySuccess("{\"model_list\":[" + list + "]}");
    }

    private PoolPayInfo payInfo(String amount) {
        PoolPayInfo info = new PoolPayInfo();
        info.setAmount(amount);
        info.setServerID("7");
        info.setServerName("s7");
        info.setRoleName("hero");
        // Exchange defaults to 10; p4 blanks it on the first order.
        info.setExchange("10");
        info.setCustom("c9");
        return info;
    }

    private PoolRoleInfo role(String callType, String roleId) {
        PoolRoleInfo r = new PoolRoleInfo();
        r.setCallType(callType);
        r.setRoleID(roleId);
        r.setRoleName("hero");
        r.setRoleLevel("3");
        r.setServerID("7");
        r.setServerName("s7");
        r.setVipLevel("1");
        r.setDiamond("50");
        // Creation time is given in seconds; p6 expects milliseconds at the server.
        r.setRoleCTime(1600000000L);
        return r;
    }

    /** TF events of this test's device (its oaid) with that name, and value when given. */
    private List<JsonObject> events(String action, String value) {
        String oaid = PoolUtils.getOaid(activity);
        List<JsonObject> out = new ArrayList<>();
        // A null value matches any value. str returns null for missing or JSON-null fields, and
        // null never equals the action name or the oaid.
        for (JsonObject e : server.events()) {
            if (action.equals(str(e, "action_name")) && oaid.equals(str(e, "oaid"))
                    && (value == null || value.equals(str(e, "value")))) {
                out.add(e);
            }
        }
        return out;
    }

    private int tf(String action, String value) {
        return events(action, value).size();
    }

    private static String str(JsonObject e, String key) {
        return e.has(key) && !e.get(key).isJsonNull() ? e.get(key).getAsString() : null;
    }

    private List<Map<String, String>> roles(String openId) {
        // Role reports for that open id, in the order server.roles() lists them.
        return server.roles().stream().filter(r -> openId.equals(r.get("open_id"))).collect(Collectors.toList());
    }

    private SentryEvent lastSentry(String type) {
        // Scans from the newest report backward, matching the report's tag against type. If
        // nothing matches, the test fails.
        for (int i = sentry.size() - 1; i >= 0; i--) {
            if (type.equals(sentry.get(i).getTag("toutiao"))) {
                return sentry.get(i);
            }
        }
        throw new AssertionError("no Sentry report " + type);
    }

    private static WebView webView(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        // Depth-first search. The loop condition also ends at leaves that are not a ViewGroup,
        // which then return null.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView w = webView(((ViewGroup) v).getChildAt(i));
            if (w != null) {
                return w;
            }
        }
        return null;
    }
}
