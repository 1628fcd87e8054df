/*
 * Drives the SDK's web pages and float ball under Robolectric and checks what they report through
 * the listener registered in setUp. setUp saves app and login preferences and calls
 * GKInnerSdk.initCommon, so pages built by startedPage read those values and report into codes and
 * datas. Tests reach page bridges through js, which invokes the injected JavaScript object by
 * reflection, and call the WebViewClient and WebChromeClient directly for URL and file-chooser
 * handling. The float-ball test feeds synthetic touches through touch and advances the main looper
 * with Jobs.idleFor to reach the timed fade and tuck.
 */
package com.zaltaro.nativesdk.floatboll;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zaltaro.nativesdk.GKPriAgreement;
import com.zaltaro.nativesdk.data.SdkData;
import com.zaltaro.nativesdk.module.LoginBean;
import com.zaltaro.nativesdk.utils.ResourceUtil;
import com.zaltaro.nativesdk.view.UpgradeAccountAndChangePwdDialog;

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
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;
import support.Jobs;

/** G11-G14, G19: the SDK's web pages (GKInnerSdk, GKWVActivity, agreement page) and the float ball. */
@RunWith(RobolectricTestRunner.class)
public class WebAndFloatJobsTest {

    private static final String PAGES = StandInServer.BASE_URL + "/static/";

    private Activity host;
    /**
     * codes and datas are filled together by the listener, so one index gives a report's code and
     * its Intent.
     */
    private final List<Integer> codes = new ArrayList<>();
    private final List<Intent> datas = new ArrayList<>();
    private final VELBETORListener listener = (code, data) -> {
        codes.add(code);
        datas.add(data);
    };

    @Before
    public void setUp() {
        Jobs.server();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // 与 VelbeTorManager.init 和登录成功时保存的一样
        host.getSharedPreferences("params_info", Context.MODE_PRIVATE).edit().putString("appId", "a1")
                .putString("appKey", "k1").putString("styleName", "blue").putString("appId_kefu", "kf1")
                .putString("openId", "77").putString("loginKey", "lk77").commit();
        // Registers listener as the receiver of page results in these tests.
        GKInnerSdk.initCommon(host, GKInnerSdk.INIT_SUCCESS_CODE, listener);
    }

    @After
    public void tearDown() {
        VelbeTorManager.onDestroy(host);
    }

    @Test
    public void g11_userCenterPageReportsItsResults() throws Exception {
        VelbeTorManager.openUserCenter(host);
        GKInnerSdk page = startedPage();
        WebView web = web(page.getWindow().getDecorView());
        String url = shadowOf(web).getLastLoadedUrl();
        // The query comes from the saved preferences: style blue picks the folder, then app id,
        // app key, open id and login key follow.
        assertTrue(url, url.startsWith(PAGES + "blue/user/index.html?action=user&app_id=a1&app_key=k1"
                + "&open_id=77&login_key=lk77"));
        // 桥的跳转只听 SDK 自己的页面
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The bridge jump is tried once while the SDK's own page is current and once after a
        // foreign page starts; only the first opens an activity, so exactly one intent is queued.
        for (String at : new String[]{url, "https://example.com/"}) {
            client.onPageStarted(web, at, null);
            js(web, "android", "jumpActivityByUri", "weixin://dl/business");
        }
        assertEquals("weixin://dl/business", shadowOf(page).getNextStartedActivity().getDataString());
        assertNull(shadowOf(page).getNextStartedActivity());

        // Message type 801 with state 1 is reported as code 604.
        js(web, "android", "sdkMessageHandler", "{\"type\":801,\"data\":{\"state\":1}}");
        assertEquals(604, lastCode());
        // Back closes the page with EXIT_ACTION_CODE and puts the page's own action code, here the
        // user centre's, in the data.
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(GKInnerSdk.EXIT_ACTION_CODE, lastCode());
        assertEquals(GKInnerSdk.CENTER_ACTION_CODE, lastData().getIntExtra("action_code", 0));
        assertTrue(page.isFinishing());

        Constant.isShowKefu = false;
        assertTrue(client.shouldOverrideUrlLoading(web, "sdk://exit?action=login&kefu=1&open_id=9&login_key=k9"));
        assertEquals(GKInnerSdk.LOGIN_ACTION_CODE, lastCode());
        assertEquals("k9", lastData().getStringExtra("login_key"));
        assertTrue(Constant.isShowKefu);

        VelbeTorManager.isShowLoginView = false;
        // changeAccount also sets isShowLoginView and fills the kefu app id from the saved
        // appId_kefu value.
        client.shouldOverrideUrlLoading(web, "sdk://exit?action=user&type=changeAccount");
        assertEquals(GKInnerSdk.CHANGE_ACCOUNT_ACTION_CODE, lastCode());
        assertTrue(VelbeTorManager.isShowLoginView);
        assertEquals("kf1", SdkData.getInstance().getKeFuInfoParams().getApp_id());

        // highAccount and changePassword each report their own code and open the same dialog
        // class, told apart by the title resource.
        client.shouldOverrideUrlLoading(web, "sdk://exit?action=user&type=highAccount");
        assertEquals(GKInnerSdk.UPGRADE_ACCOUNT_ACTION_CODE, lastCode());
        assertUpgradeDialog("sdk_upgrade_account");
        client.shouldOverrideUrlLoading(web, "sdk://exit?action=user&type=changePassword");
        assertEquals(GKInnerSdk.CHANGE_PASSWORD_ACTION_CODE, lastCode());
        assertUpgradeDialog("sdk_change_password");
    }

    @Test
    public void g12_customerServiceCarriesRoleDataAndUploadsImages() throws Exception {
        VelbeTorManager.updateRoleInfo(kefu("p1", "s1"));
        VelbeTorManager.openCustomerService(host);
        GKInnerSdk page = startedPage();
        WebView web = web(page.getWindow().getDecorView());
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith(PAGES + "kefu/index.html?app_id=kf1&"));
        // The player name appears percent-encoded as UTF-8 bytes, and the query ends with
        // mode=native.
        assertTrue(url, url.contains("&player_id=p1&player_name=%E5%8B%87%E8%80%85&"));
        assertTrue(url, url.contains("&server_id=s1&") && url.endsWith("&mode=native"));

        Uri[][] picked = new Uri[1][];
        ValueCallback<Uri[]> callback = value -> picked[0] = value;
        // Returning true means the page keeps the callback; the chooser it opens asks for any
        // image through ACTION_GET_CONTENT.
        assertTrue(shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, null));
        Intent chooser = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.getAction());
        assertEquals("image/*", chooser.getType());
        Uri image = Uri.parse("content://media/external/images/media/5");
        // A RESULT_OK carrying one Uri reaches the callback as a one-element array.
        shadowOf(page).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(image));
        assertArrayEquals(new Uri[]{image}, picked[0]);

        // The bridge starts GKWVActivity, which loads the txkefu page when built from that intent.
        js(web, "android", "jumpToTxCustomerService");
        Intent tx = shadowOf(page).getNextStartedActivity();
        assertEquals(GKWVActivity.class.getName(), tx.getComponent().getClassName());
        GKWVActivity txPage = Robolectric.buildActivity(GKWVActivity.class, tx).setup().get();
        assertEquals(PAGES + "txkefu/index.html", shadowOf(web(txPage.getWindow().getDecorView())).getLastLoadedUrl());
    }

    @Test
    public void g13_retrievePasswordOpensFindPasswordPage() {
        VelbeTorManager.retrievePassword(host);
        String url = shadowOf(web(startedPage().getWindow().getDecorView())).getLastLoadedUrl();
        // Same user page as the centre but with action=find_password, and the query ends with
        // mode=native&event=0.
        assertTrue(url, url.startsWith(PAGES + "blue/user/index.html?action=find_password&app_id=a1&app_key=k1&"));
        assertTrue(url, url.endsWith("&mode=native&event=0"));
    }

    @Test
    public void g14_floatBallMenusDragAndTuck() {
        // With isShowKefu on, the service row shows while server_id is s1 and hides once it is 0;
        // float_button 1 lets createFloat build the ball.
        Constant.isShowKefu = true;
        VelbeTorManager.updateRoleInfo(kefu("p1", "s1"));
        SdkData.getInstance().setLoginBean(login(1));
        MyWindowManager.createFloat(host);
        FloatImageView ball = MyWindowManager.getIv_float();
        assertNotNull(ball);
        // Lets the posted attach run so the ball is in its window before any touch.
        Jobs.idleFor(0);
        assertTrue(ball.isAttachedToWindow());
        int width = host.getResources().getDisplayMetrics().widthPixels;

        // A tap at x 10 opens the menu on the left; while it shows, the ball is fully transparent.
        touch(ball, 10, 100, 10, 100);
        PopupWindow left = latestPopup();
        assertTrue(left.isShowing());
        assertEquals(0f, ball.getAlpha(), 0f);
        assertEquals(View.VISIBLE, menuItem(left, "tv_cs").getVisibility());
        // Choosing the user-centre item closes the menu, restores full alpha and starts
        // GKInnerSdk.
        menuItem(left, "tv_uc").performClick();
        assertFalse(left.isShowing());
        assertEquals(1f, ball.getAlpha(), 0f);
        assertEquals(255, ball.getImageAlpha());
        assertEquals(GKInnerSdk.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        VelbeTorManager.updateRoleInfo(kefu("p1", "0"));
        // A tap near the right edge builds a separate popup; a second tap on the ball closes it
        // again.
        touch(ball, width - 10, 100, width - 10, 100);
        PopupWindow right = latestPopup();
        assertNotSame(left, right);
        assertTrue(right.isShowing());
        assertEquals(View.GONE, menuItem(right, "tv_cs").getVisibility());
        touch(ball, width - 10, 100, width - 10, 100);
        assertFalse(right.isShowing());

        // A drag ending at width − 60, right of centre, snaps the ball flush to the real display
        // edge on release: x = real.x − size.
        touch(ball, width - 10, 100, width - 60, 200);
        Point real = new Point();
        host.getWindowManager().getDefaultDisplay().getRealSize(real);
        assertEquals(real.x - ball.getFloatSize(), floatX(ball));
        // After 3000 ms it is still opaque; by 4100 ms it is at half alpha and tucked 35% off
        // screen, e.g. size 100 gives x = real.x − 65.
        Jobs.idleFor(3000);
        assertEquals(1f, ball.getAlpha(), 0f);
        Jobs.idleFor(1100);
        assertEquals(0.5f, ball.getAlpha(), 0f);
        assertEquals(real.x - (int) (ball.getFloatSize() * 0.65), floatX(ball));

        touch(ball, 10, 100, 10.4f, 100.4f); // 抖动不到一像素也是点击
        assertTrue(left.isShowing());
        // removeFloat also dismisses an open menu, clears the reference and detaches the ball.
        MyWindowManager.removeFloat();
        assertFalse(left.isShowing());
        assertNull(MyWindowManager.getIv_float());
        assertFalse(ball.isAttachedToWindow());
        // With float_button 0 no ball is created.
        SdkData.getInstance().setLoginBean(login(0));
        MyWindowManager.createFloat(host);
        assertNull(MyWindowManager.getIv_float());
    }

    @Test
    public void g19_agreementPageAgreeRefuseAndMessage() throws Exception {
        List<GKPriAgreement.AgreementState> states = new ArrayList<>();
        String url = PAGES + "blue/gk_privacy_agreement.html";
        new GKPriAgreement().showAgreementPage(host, url, (state, data) -> states.add(state));
        WebView web = web(host.getWindow().getDecorView());
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // The WebView sits in an overlay added to the host window; whether that overlay still has
        // a parent shows whether the page is up.
        View overlay = (View) web.getParent();

        // refuse reports REFUSE but leaves the overlay in place; only agree removes it.
        js(web, "poolArgeement", "refuse");
        assertEquals(GKPriAgreement.AgreementState.REFUSE, states.get(states.size() - 1));
        assertNotNull(overlay.getParent());
        js(web, "poolArgeement", "showMsg", "请先阅读协议");
        assertEquals("请先阅读协议", ShadowToast.getTextOfLatestToast());
        js(web, "poolArgeement", "agree");
        assertEquals(GKPriAgreement.AgreementState.AGREE, states.get(states.size() - 1));
        assertNull(overlay.getParent());
    }

    /** 未知动作码报错并关闭；没有参数对的 sdk://exit 只关闭；没有 state 记为未绑定；其他消息原样转发 */
    @Test
    public void rules_innerPageErrorAndEmptyResults() throws Exception {
        // 4242 is no known action code, so the page built next reports ERROR_ACTION_CODE with a
        // fixed message and finishes.
        GKInnerSdk.initCommon(host, 4242, listener);
        GKInnerSdk bad = Robolectric.buildActivity(GKInnerSdk.class, new Intent(host, GKInnerSdk.class)).setup().get();
        assertEquals(GKInnerSdk.ERROR_ACTION_CODE, lastCode());
        assertEquals("error action_code", lastData().getStringExtra("err_msg"));
        assertTrue(bad.isFinishing());

        VelbeTorManager.openUserCenter(host);
        GKInnerSdk page = startedPage();
        WebView web = web(page.getWindow().getDecorView());
        codes.clear();
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "sdk://exit?closed"));
        assertTrue(codes.isEmpty());
        assertTrue(page.isFinishing());
        // An 801 message without state is reported as 605.
        js(web, "android", "sdkMessageHandler", "{\"type\":801,\"data\":{}}");
        assertEquals(605, lastCode());
        // An unknown type is passed on as its own code, with its data object as a JSON string.
        js(web, "android", "sdkMessageHandler", "{\"type\":900,\"data\":{\"a\":1}}");
        assertEquals(900, lastCode());
        assertEquals("{\"a\":1}", lastData().getStringExtra("data"));
    }

    /** 没有角色信息时客服页直接关闭；取消选图时回调收到 null，且只答一次 */
    @Test
    public void rules_customerServiceWithoutRoleOrPicture() {
        // With no role info the customer-service page finishes at once and loads no URL.
        VelbeTorManager.updateRoleInfo(null);
        VelbeTorManager.openCustomerService(host);
        GKInnerSdk empty = startedPage();
        assertTrue(empty.isFinishing());
        assertNull(shadowOf(web(empty.getWindow().getDecorView())).getLastLoadedUrl());

        VelbeTorManager.updateRoleInfo(kefu("p1", "s1"));
        VelbeTorManager.openCustomerService(host);
        GKInnerSdk page = startedPage();
        WebView web = web(page.getWindow().getDecorView());
        List<Uri[]> answers = new ArrayList<>();
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, answers::add, null);
        Intent chooser = shadowOf(page).getNextStartedActivityForResult().intent;
        // A cancel answers the callback with null; the later RESULT_OK gets no second answer, so
        // answers holds one entry.
        shadowOf(page).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        shadowOf(page).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://x/1")));
        assertEquals(1, answers.size());
        assertNull(answers.get(0));
    }

    private GKInnerSdk startedPage() {
        // Takes the next intent host started, checks it targets GKInnerSdk and builds that
        // activity through create, start and resume with the same intent.
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(GKInnerSdk.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(GKInnerSdk.class, started).setup().get();
    }

    private int lastCode() {
        // Throws IndexOutOfBoundsException if no report has arrived yet.
        return codes.get(codes.size() - 1);
    }

    private Intent lastData() {
        return datas.get(datas.size() - 1);
    }

    private void assertUpgradeDialog(String titleName) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UpgradeAccountAndChangePwdDialog);
        assertTrue(dialog.isShowing());
        TextView title = Jobs.view(dialog, "tv_upgrade_title");
        // The title must match the string resource named by titleName.
        assertEquals(ResourceUtil.getString(host, titleName), title.getText().toString());
    }

    private static KeFuRequestParams kefu(String playerId, String serverId) {
        KeFuRequestParams params = new KeFuRequestParams();
        params.setApp_id("kf1");
        params.setPlayer_id(playerId);
        params.setPlayer_name("勇者");
        params.setServer_id(serverId);
        return params;
    }

    /**
     * Only float_button is set; createFloat builds a ball for 1 and none for 0.
     */
    private static LoginBean login(int floatButton) {
        LoginBean.MsgBean msg = new LoginBean.MsgBean();
        msg.setFloat_button(floatButton);
        LoginBean bean = new LoginBean();
        bean.setMsg(msg);
        return bean;
    }

    /** 按下、（移动、）抬起；起止点相同即为点击 */
    private static void touch(View view, float x0, float y0, float x1, float y1) {
        // All events share one down time, with MOVE 10 ms and UP 20 ms after it; MOVE is sent only
        // when the end point differs from the start.
        long t = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        if (x0 != x1 || y0 != y1) {
            view.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x1, y1, 0));
        }
        view.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    private static PopupWindow latestPopup() {
        // Reads the application shadow's record of the last shown PopupWindow.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private View menuItem(PopupWindow menu, String idName) {
        return menu.getContentView().findViewById(ResourceUtil.getViewId(host, idName));
    }

    private static int floatX(View ball) {
        // The ball is placed through WindowManager.LayoutParams, so its x there is its position on
        // screen.
        return ((WindowManager.LayoutParams) ball.getLayoutParams()).x;
    }

    /**
     * Depth-first search that returns the first WebView found, or null when the tree holds none.
     */
    private static WebView web(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = web(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** 像页面脚本那样调用注入的 JavaScript 对象 */
    private static void js(WebView web, String name, String method, String... args) throws Exception {
        Object target = shadowOf(web).getJavascriptInterface(name);
        // The first public method with this name and the given number of string arguments is
        // invoked; setAccessible is needed because the bridge class itself may not be public, and
        // no match ends in AssertionError.
        for (Method m : target.getClass().getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                m.invoke(target, (Object[]) args);
                return;
            }
        }
        throw new AssertionError("no " + name + "." + method);
    }
}
