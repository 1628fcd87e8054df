/*
 * A Robolectric test plays the host side against the channel plug-in. It registers listeners that
 * only print, reads the channel params and calls onCreate. It then asks for the privacy agreement
 * and waits for AGREE, calls login and prints the class of the last dialog shown. main runs the
 * test through JUnitCore, prints each failure's trace and exits with 0 on success or 1 otherwise.
 */
package example;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.sybevio.app.sdk.PoolProxyChannel;
import com.sybevio.app.sdk.framework.PoolAgreement;
import com.sybevio.app.sdk.framework.PoolLoginInfo;
import com.sybevio.app.sdk.framework.PoolLoginListener;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** The Pool framework's part: loads the channel plug-in, initialises it and asks for a login. */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {
    /**
     * The agreement callback writes this flag and the wait loop reads it; volatile makes the write
     * visible even if the callback runs on another thread.
     */
    private static volatile boolean agreed;

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(ExampleHost.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void host() throws Exception {
        // The server asks no privacy agreement of this player, so init answers AGREE at once.
        standin.StandInServer.start().showAgreement = 0;
        // setup drives the activity through create, start and resume before it is handed to the
        // channel.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PoolProxyChannel channel = PoolProxyChannel.getInstance();
        channel.setCallBackListener((code, msg) -> System.out.println("host callback " + code + " " + msg));
        channel.setLogoutListener(() -> System.out.println("host logout"));
        channel.setPayListener((custom, msg) -> System.out.println("host pay failed " + custom + " " + msg));
        channel.setLoginListener(new PoolLoginListener() {
            public void onLoginSuccess(PoolLoginInfo info) { System.out.println("host login " + info.getOpenID()); }
            public void onLoginFailed(String msg) { System.out.println("host login failed " + msg); }
        });
        channel.getChannelParams();
        channel.onCreate(activity);
        channel.agreementHandler(activity, (state, data) -> {
            System.out.println("agreement " + state); agreed = state == PoolAgreement.AgreementState.AGREE;
        });
        // Runs up to 200 rounds of idle, each with a 50 ms sleep, so about 10 seconds, and stops
        // as soon as agreed is set. login is called next even if agreed never became true.
        for (int i = 0; i < 200 && !agreed; i++) idle();
        channel.login(activity, "custom");
        // A fixed 40 rounds, about 2 seconds, give the login flow time to post its UI before the
        // dialog check.
        for (int i = 0; i < 40; i++) idle();
        // Robolectric records the most recent dialog shown, and null is printed if none was.
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("dialog " + (dialog == null ? null : dialog.getClass().getSimpleName()));
    }

    private static void idle() throws InterruptedException {
        // idle runs only the tasks already queued on the main looper. The sleep lets work on other
        // threads post more tasks before the next round.
        Shadows.shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50);
    }
}
