/*
 * Drives the login SDK through VelbeTorManager under Robolectric against the HTTP server from
 * Jobs.server(). setUp sets the server's switch fields, and tests change them to pick the server's
 * replies. Tests find the newest showing dialog of a given class, then click or type into its
 * views by resource id name. They check the callbacks collected in inits and logins, the latest
 * toast, values saved by AccountUtil and TokenUtil, and how often a request path appears in LogDog
 * log lines. tearDown destroys the SDK and resets the report listener, the JVerificationInterface
 * switches and the protocol-agree flag, so one test's settings do not carry into the next.
 */
package com.zaltaro.nativesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.zaltaro.nativesdk.floatboll.Constant;
import com.zaltaro.nativesdk.floatboll.GKInnerSdk;
import com.zaltaro.nativesdk.floatboll.MyWindowManager;
import com.zaltaro.nativesdk.floatboll.VelbeTorManager;
import com.zaltaro.nativesdk.module.LoginBean;
import com.zaltaro.nativesdk.utils.AccountUtil;
import com.zaltaro.nativesdk.utils.ResourceUtil;
import com.zaltaro.nativesdk.utils.TokenUtil;
import com.zaltaro.nativesdk.view.ChooseLoginDialog;
import com.zaltaro.nativesdk.view.FastLoginDialog;
import com.zaltaro.nativesdk.view.LoginDialog;
import com.zaltaro.nativesdk.view.PhoneLoginDialog;
import com.zaltaro.nativesdk.view.RegisterDialog;
import com.zaltaro.nativesdk.view.SdkAgreementContentDialog;
import com.zaltaro.nativesdk.view.SdkAgreementDialog;
import com.zaltaro.nativesdk.view.UpgradeAccountAndChangePwdDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import cn.jiguang.verifysdk.api.JVerificationInterface;
import standin.StandInServer;
import support.Jobs;

/** G2-G8, G18: init and the login dialogs, driven through VelbeTorManager against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    private final StandInServer server = Jobs.server();
    /**
     * logins gets each LoginBean passed to the login callback; inits gets the Intent of each
     * INIT_SUCCESS callback, which can be null (see g2).
     */
    private final List<LoginBean> logins = new ArrayList<>();
    private final List<Intent> inits = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() {
        // Defaults for every test: agreement required, no forced real-name check, float button and
        // kefu switched on.
        server.showAgreement = 1;
        server.forceAuth = 0;
        server.floatButton = 1;
        server.kefuSwitch = "1";
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        VelbeTorManager.onDestroy(activity);
        VelbeTorManager.setReportListener(null);
        JVerificationInterface.setVerifyEnable(false);
        JVerificationInterface.setUserCancel(false);
        GKNativeSdk.getInstance().setProtocolAgree(false);
    }

    @Test
    public void g2_initAsksPrivacyAgreementOnceThenSkipsCheck() {
        init();
        // The agreement dialog appears only after the server answers, so the test polls for it.
        SdkAgreementDialog agreement = waitShown(SdkAgreementDialog.class);
        // No INIT_SUCCESS may arrive before the user agrees.
        assertTrue(inits.isEmpty());
        click(agreement, "bt_agree");
        assertEquals(1, inits.size());
        assertEquals(1, inits.get(0).getIntExtra("state", 0));
        assertEquals("0", AccountUtil.getIsPrivateProtocolAgree(activity));

        // 已同意：不再请求，立即 INIT_SUCCESS
        int checks = requests("/sdk/login/json?");
        init();
        assertEquals(2, inits.size());
        // The immediate INIT_SUCCESS on the second init carries no Intent.
        assertNull(inits.get(1));
        assertEquals(checks, requests("/sdk/login/json?"));
    }

    @Test
    public void g3_accountLoginRunsAfterLoginWork() throws Exception {
        // nanoTime makes the name unique, so repeated runs against the same server do not collide.
        String name = "acc" + System.nanoTime();
        register(name);
        // Cleared first, so the true value checked after login proves that the login reply set it.
        Constant.isShowKefu = false;
        VelbeTorManager.login(activity, logins::add);
        click(shown(ChooseLoginDialog.class), "bt_account_login");
        LoginDialog dialog = shown(LoginDialog.class);
        type(dialog, "et_login_count", name);
        type(dialog, "et_login_pwd", "pw1234");
        // Ticks the protocol box; rules_loginGatesAndFailureReply shows that login is blocked
        // without it.
        click(dialog, "cb_protocol");
        click(dialog, "login_now");
        Jobs.waitFor("loginSuccess", () -> logins.size() == 1);

        LoginBean.MsgBean msg = logins.get(0).getMsg();
        assertEquals(name, msg.getUsername());
        // No loginResult log line may contain the login_key.
        assertTrue(ShadowLog.getLogsForTag("LogDog").stream()
                .noneMatch(l -> l.msg.startsWith("loginResult") && l.msg.contains(msg.getLogin_key())));
        assertEquals(msg.getLogin_key(), TokenUtil.getLoginKey(activity));
        assertEquals("" + msg.getOpen_id(), TokenUtil.getOpenId(activity));
        assertEquals(name, AccountUtil.getCurrentAccount(activity));
        assertTrue(Constant.isShowKefu);
        assertNotNull(MyWindowManager.getIv_float());
        assertFalse(dialog.isShowing());

        // 服务器关掉悬浮球和客服：再登录后都没有
        server.floatButton = 0;
        server.kefuSwitch = "0";
        VelbeTorManager.login(activity, logins::add);
        // The login_key saved by the first login means the fast-login dialog opens instead of the
        // chooser.
        click(shown(FastLoginDialog.class), "bt_fast_login");
        Jobs.waitFor("second loginSuccess", () -> logins.size() == 2);
        assertFalse(Constant.isShowKefu);
        assertNull(MyWindowManager.getIv_float());
    }

    @Test
    public void g4_phoneLoginSendsCodeCountsDownAndLogsInWithType5() {
        VelbeTorManager.login(activity, logins::add);
        click(shown(ChooseLoginDialog.class), "bt_phone_login");
        PhoneLoginDialog dialog = shown(PhoneLoginDialog.class);
        // "139" plus the last 8 digits of nanoTime, zero-padded, gives 11 digits; for example a
        // remainder of 12345 gives 13900012345.
        String mobile = String.format("139%08d", System.nanoTime() % 100000000L);
        type(dialog, "et_login_count", mobile);

        // 未勾选协议：只提示，不发请求
        click(dialog, "tv_send_phone");
        assertEquals(string("sdk_please_agree_agreement"), ShadowToast.getTextOfLatestToast());
        assertEquals(0, requests("/sms_validate_code?"));

        click(dialog, "cb_protocol");
        TextView send = Jobs.view(dialog, "tv_send_phone");
        send.performClick();
        // Sending disables the button, and the server then holds a code for that mobile.
        Jobs.waitFor("code sent", () -> !send.isEnabled());
        assertNotNull(server.lastCode(mobile));
        // 60 秒倒计时（对话框的帧会推动时钟，所以按差值看），结束后可再发送
        int left = Integer.parseInt(send.getText().toString().replace("s后重试", ""));
        assertTrue(left > 57);
        // One second later the count is one lower; after 59 s more (60 in total) the button shows
        // its normal text again and is enabled.
        Jobs.idleFor(1000);
        assertEquals((left - 1) + "s后重试", send.getText().toString());
        Jobs.idleFor(59000);
        assertEquals("发送验证码", send.getText().toString());
        assertTrue(send.isEnabled());

        type(dialog, "et_verify_code", server.lastCode(mobile));
        click(dialog, "login_now");
        Jobs.waitFor("loginSuccess", () -> logins.size() == 1);
        assertEquals(mobile, logins.get(0).getMsg().getUsername());
        // A phone login returns bind_statu 2.
        assertEquals(2, logins.get(0).getMsg().getBind_statu());
    }

    @Test
    public void g5_quickRegistrationShowsAccountAndRegistersAfter6s() {
        // 6 秒内返回：不注册
        VelbeTorManager.login(activity, logins::add);
        click(shown(ChooseLoginDialog.class), "bt_quick_register");
        click(shown(RegisterDialog.class), "iv_back");
        Jobs.idleFor(6000);
        assertEquals(0, requests("/sdk/register?"));

        VelbeTorManager.login(activity, logins::add);
        click(shown(ChooseLoginDialog.class), "bt_quick_register");
        RegisterDialog dialog = shown(RegisterDialog.class);
        // The account and password are generated and saved before registration, and the dialog
        // shows exactly those saved values.
        String account = AccountUtil.getCurrentAccount(activity);
        assertTrue(account.startsWith("gk"));
        assertEquals(account, text(dialog, "tv_register_count"));
        assertEquals(AccountUtil.getPasswordByAccount(activity, account), text(dialog, "tv_register_pwd"));

        // At 5 s the countdown reads 1 and nothing is sent yet; at 6 s registration runs and leads
        // straight to a login callback.
        Jobs.idleFor(5000);
        assertEquals("1", text(dialog, "tv_second"));
        assertEquals(0, requests("/sdk/register?"));
        Jobs.idleFor(1000);
        Jobs.waitFor("loginSuccess", () -> logins.size() == 1);
        assertEquals(account, logins.get(0).getMsg().getUsername());
    }

    @Test
    public void g6_storedLoginKeyGivesFastLoginAndSwitchAccountGivesChooseLogin() {
        // 手机号登录保存的 login_key：快速登录显示的就是这个手机号用户
        AccountUtil.saveAccount(activity, "other" + System.nanoTime(), "pw1234");
        VelbeTorManager.login(activity, logins::add);
        click(shown(ChooseLoginDialog.class), "bt_phone_login");
        PhoneLoginDialog phone = shown(PhoneLoginDialog.class);
        String mobile = String.format("138%08d", System.nanoTime() % 100000000L);
        type(phone, "et_login_count", mobile);
        click(phone, "cb_protocol");
        click(phone, "tv_send_phone");
        Jobs.waitFor("code sent", () -> server.lastCode(mobile) != null);
        type(phone, "et_verify_code", server.lastCode(mobile));
        click(phone, "login_now");
        Jobs.waitFor("phone login", () -> logins.size() == 1);

        VelbeTorManager.login(activity, logins::add);
        FastLoginDialog fast = shown(FastLoginDialog.class);
        assertEquals(mobile, text(fast, "tv_fast_account"));
        click(fast, "bt_switch_account");
        assertFalse(fast.isShowing());
        assertNotNull(shown(ChooseLoginDialog.class));

        // 切换账号只影响那一次；再登录又是快速登录
        VelbeTorManager.login(activity, logins::add);
        click(shown(FastLoginDialog.class), "bt_fast_login");
        Jobs.waitFor("loginSuccess", () -> logins.size() == 2);
        // The same open_id proves that fast login signed in the phone user again.
        assertEquals(logins.get(0).getMsg().getOpen_id(), logins.get(1).getMsg().getOpen_id());
    }

    @Test
    public void g7_oneKeyLoginUsesType6AndCancelFallsBackToChooseLogin() {
        List<String> reports = new ArrayList<>();
        // Collects only the event names passed to the report listener.
        VelbeTorManager.setReportListener((event, msg, time) -> reports.add(event));
        JVerificationInterface.setVerifyEnable(true);
        VelbeTorManager.login(activity, logins::add);
        // The enable report is sent at once, inside login, and it is the only report.
        assertEquals(Arrays.asList("jg_one_key_login_enable"), reports);
        Jobs.waitFor("loginSuccess", () -> logins.size() == 1);
        assertEquals(logins.get(0).getMsg().getLogin_key(), TokenUtil.getLoginKey(activity));
        // A successful one-key login never shows the chooser.
        assertNull(shown(ChooseLoginDialog.class));

        // Clearing the login_key stops fast login; then a cancelled one-key flow falls back to the
        // chooser and gives no second callback.
        TokenUtil.saveLoginKey(activity, "");
        JVerificationInterface.setUserCancel(true);
        VelbeTorManager.login(activity, logins::add);
        Jobs.waitFor("choose login", () -> shown(ChooseLoginDialog.class) != null);
        assertEquals(1, logins.size());
    }

    @Test
    public void g8_forcedRealNameBindsCardThenLogsInWithHeartbeat() throws Exception {
        // This switch value makes the server require a real-name check at login.
        server.forceAuth = 2;
        JSONObject user = register("real" + System.nanoTime());
        TokenUtil.saveLoginKey(activity, user.getString("login_key"));
        VelbeTorManager.login(activity, logins::add);
        click(shown(FastLoginDialog.class), "bt_fast_login");
        Jobs.waitFor("real-name dialog", () -> shown(UpgradeAccountAndChangePwdDialog.class) != null);
        UpgradeAccountAndChangePwdDialog realName = shown(UpgradeAccountAndChangePwdDialog.class);
        assertEquals(string("sdk_real_name"), text(realName, "tv_upgrade_title"));
        // The back button is hidden, so the real-name step cannot be skipped.
        assertEquals(View.GONE, Jobs.view(realName, "iv_back").getVisibility());
        // Nothing is reported to the game, and no heartbeat starts, before the card is bound.
        assertTrue(logins.isEmpty());
        assertEquals(0, requests("/sdk/heartbeat?"));

        type(realName, "et_upgrade_first", "张三");
        type(realName, "et_upgrade_second", "110101199001011234");
        click(realName, "bt_upgrade_confirm");
        // 绑定后整个登录重来：又是快速登录
        Jobs.waitFor("login again", () -> shown(FastLoginDialog.class) != null);
        click(shown(FastLoginDialog.class), "bt_fast_login");
        Jobs.waitFor("loginSuccess", () -> logins.size() == 1);
        assertEquals("110101199001011234", logins.get(0).getMsg().getIdentity_card());
        // The heartbeat starts only after login; the log line shows it was answered, and exactly
        // one request was sent.
        Jobs.waitFor("heartbeat answered", () -> ShadowLog.getLogsForTag("LogDog").stream()
                .anyMatch(l -> "anti poll:ok".equals(l.msg)));
        assertEquals(1, requests("/sdk/heartbeat?"));
    }

    @Test
    public void g18_agreementLinksOpenUserAndPrivacyPages() {
        VelbeTorManager.login(activity, logins::add);
        click(shown(ChooseLoginDialog.class), "bt_account_login");
        TextView tip = Jobs.view(shown(LoginDialog.class), "dialog_tv_protocol");
        Spanned text = (Spanned) tip.getText();
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        // Sorting by span start puts the user agreement first and the privacy agreement second,
        // matching urls and titles.
        Arrays.sort(spans, Comparator.comparingInt(text::getSpanStart));
        assertEquals(2, spans.length);

        String[] urls = {Constant.getUserAgreementUrl(activity), Constant.getPrivateAgreementUrl(activity)};
        String[] titles = {"用户协议", "隐私协议"};
        for (int i = 0; i < 2; i++) {
            spans[i].onClick(tip);
            SdkAgreementContentDialog page = shown(SdkAgreementContentDialog.class);
            assertEquals(titles[i], text(page, "sdk_agreement_content_title_tv"));
            WebView webView = Jobs.view(page, "sdk_agreement_content_wv");
            assertEquals(urls[i], shadowOf(webView).getLastLoadedUrl());
            // Confirm closes the page, so the next loop turn finds the new page rather than this
            // one.
            click(page, "sdk_confirm_bt");
        }
        assertTrue(urls[0].endsWith("/static/sdk2_0_0/gk_user_agreement.html"));
    }

    @Test
    public void rules_loginGatesAndFailureReply() throws Exception {
        String name = "bad" + System.nanoTime();
        register(name);
        VelbeTorManager.login(activity, logins::add);
        click(shown(ChooseLoginDialog.class), "bt_account_login");
        LoginDialog dialog = shown(LoginDialog.class);
        type(dialog, "et_login_count", name);
        type(dialog, "et_login_pwd", "wrong");

        // 未勾选协议：提示，不登录
        click(dialog, "login_now");
        assertEquals(string("sdk_please_agree_agreement"), ShadowToast.getTextOfLatestToast());
        assertEquals(0, requests("/sdk/login?"));

        // 密码错误：服务器的提示，不回调游戏，不保存 login_key
        click(dialog, "cb_protocol");
        click(dialog, "login_now");
        // The toast shows the server's error message.
        Jobs.waitFor("error toast", () -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(logins.isEmpty());
        // A failed login saves no key and leaves the dialog open for a retry.
        assertEquals("", TokenUtil.getLoginKey(activity));
        assertTrue(dialog.isShowing());
    }

    @Test
    public void rules_privacyStateRefuseNoAgreementAndClearOnLogin() {
        init();
        // Refusing gives no INIT_SUCCESS and saves no agreement state.
        click(waitShown(SdkAgreementDialog.class), "bt_refuse");
        assertTrue(inits.isEmpty());
        assertEquals("", AccountUtil.getIsPrivateProtocolAgree(activity));

        // 服务器无需协议：保存 "2"，不弹窗
        server.showAgreement = 0;
        init();
        Jobs.waitFor("init success", () -> inits.size() == 1);
        assertEquals("2", AccountUtil.getIsPrivateProtocolAgree(activity));
        assertNull(shown(SdkAgreementDialog.class));

        // 登录回复 show_agreement 1 清掉 "2"，下次初始化重新检查
        server.showAgreement = 1;
        // One-key login completes without any dialog, so the login reply alone must clear the
        // saved state.
        JVerificationInterface.setVerifyEnable(true);
        VelbeTorManager.login(activity, logins::add);
        Jobs.waitFor("loginSuccess", () -> logins.size() == 1);
        assertEquals("", AccountUtil.getIsPrivateProtocolAgree(activity));
    }

    // ---- helpers ----

    private void init() {
        // Only INIT_SUCCESS_CODE callbacks are recorded; all other codes are ignored.
        VelbeTorManager.init(activity, "1001", "key1001", "sdk2_0_0", "kf1001", (code, data) -> {
            if (code == GKInnerSdk.INIT_SUCCESS_CODE) {
                inits.add(data);
            }
        });
    }

    /** 用户直接在服务器注册（测试准备），返回登录信息 */
    private static JSONObject register(String name) throws Exception {
        // A plain form POST straight to the server; getInputStream throws on an error status, and
        // the JSON reply's msg object is returned.
        HttpURLConnection c = (HttpURLConnection) new URL(StandInServer.BASE_URL + "/sdk/register").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("username=" + name + "&password=pw1234").getBytes(StandardCharsets.UTF_8));
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("msg");
    }

    /** SDK 发出的该路径请求数（BaseRequest 在构造时记录最终地址） */
    private static int requests(String path) {
        // Paths end with "?", so "/sdk/login?" does not also count "/sdk/login/json?" lines.
        return (int) ShadowLog.getLogsForTag("LogDog").stream().filter(l -> l.msg.contains(path)).count();
    }

    /**
     * ShadowDialog keeps dismissed dialogs too, so the list is scanned newest first and only one
     * that is still showing is returned; null if there is none.
     */
    private static <T extends Dialog> T shown(Class<T> type) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (type.isInstance(dialogs.get(i)) && dialogs.get(i).isShowing()) {
                return type.cast(dialogs.get(i));
            }
        }
        return null;
    }

    /**
     * Polls until such a dialog shows, then looks it up again to return it.
     */
    private static <T extends Dialog> T waitShown(Class<T> type) {
        Jobs.waitFor(type.getSimpleName(), () -> shown(type) != null);
        return shown(type);
    }

    private static void click(Dialog dialog, String id) {
        // Looks the view up by resource id name and fires its click listener directly.
        Jobs.view(dialog, id).performClick();
    }

    /**
     * Sets the text directly, with no key events.
     */
    private static void type(Dialog dialog, String id, String value) {
        ((TextView) Jobs.view(dialog, id)).setText(value);
    }

    private static String text(Dialog dialog, String id) {
        return ((TextView) Jobs.view(dialog, id)).getText().toString();
    }

    /**
     * Reads a string resource by name, so expected toast and title texts follow the SDK's own
     * resources.
     */
    private String string(String name) {
        return ResourceUtil.getString(activity, name);
    }
}
