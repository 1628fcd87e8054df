/*
 * Runs the TF SDK facade TFSdkManagerNew end to end under Robolectric against the in-process HTTP
 * server from Jobs.server(). Each test starts it with init, then checks two things: the events the
 * server recorded (JSON objects keyed by action_name) and the values the SDK saved in
 * SharedPreferences, read through TFSPUtilNew. Jobs.waitFor polls until a condition holds, and
 * Jobs.idleFor moves the scheduler clock forward to reach the timed rules. setUp clears the
 * recorded events and builds a fresh activity. tearDown destroys the SDK and puts the static
 * report period and the server's score config back, so tests do not affect each other.
 */
package com.velbetor.tfsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;

import java.io.InputStream;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;
import support.Jobs;

/** TF SDK jobs T1-T6 through TFSdkManagerNew against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class TFSdkJobsTest {

    private static final String URL = StandInServer.BASE_URL;
    /**
     * Read once at class load, so tests that overwrite server.scoreConfig can compare against this
     * value and restore it.
     */
    private static final String CONFIG = Jobs.server().scoreConfig;
    /**
     * The valid key from the properties file; t2 passes a different key so the server rejects the
     * first batch.
     */
    private static final String SIGN_KEY = hostSetting("TF_SignKey");

    private final StandInServer server = Jobs.server();
    private Activity activity;

    @Before
    public void setUp() {
        // The server and its event list are shared by all tests; clearing them here makes count()
        // and last() see only this test's events.
        server.events().clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        TFSdkManagerNew.onDestroy();
        // TIME_DELAY is static, and t3 and t6 cut it to 200 ms; without this reset, later tests
        // would inherit the short period.
        TFOnlineReportNew.TIME_DELAY = 5 * 60 * 1000;
        server.scoreConfig = CONFIG;
    }

    @Test
    public void t1_initRegistersDeviceCachesConfigAndSendsOpen() {
        init(SIGN_KEY);
        // The D1 value stays 0 until init stores the day of first open, so both conditions
        // together mean init has finished.
        Jobs.waitFor("open and d1 day", () -> count("open") == 1 && TFSPUtilNew.getReportD1Value(activity) != 0);
        String deviceId = TFSPUtilNew.getDeviceId(activity);
        // The id itself is the failure message, so a short id shows up in the report.
        assertTrue(deviceId, deviceId.length() >= 10);
        assertEquals(deviceId, last("open").get("device_id").getAsString());
        assertEquals(CONFIG, TFSPUtilNew.getScoreConfig(activity));
        // The D1 value is stored as an epoch day, so it must equal today's LocalDate.toEpochDay().
        assertEquals(LocalDate.now().toEpochDay(), TFSPUtilNew.getReportD1Value(activity));

        // A stored id is used as it is: no registration. First opened yesterday, even in another
        // month: this open sends d1 and ends the check.
        TFSdkManagerNew.onDestroy();
        TFSPUtilNew.saveDeviceId(activity, "stored-device-0001");
        TFSPUtilNew.saveReportD1Value(activity, (int) LocalDate.now().toEpochDay() - 1);
        init(SIGN_KEY);
        waitEvents("open", 2);
        assertEquals("stored-device-0001", last("open").get("device_id").getAsString());
        waitEvents("d1", 1);
        assertEquals(-1, TFSPUtilNew.getReportD1Value(activity));
    }

    @Test
    public void t2_failedBatchIsKeptAndSentOnceAndScoresGiveKbiOnce() throws Exception {
        init("wrong-sign-key");
        TFSdkManagerNew.event("login", "", "");
        // The server answers "sign error": the batch (login and open) is kept in the SDK's store.
        SharedPreferences store = activity.getSharedPreferences("tf_sdk_sp", Context.MODE_PRIVATE);
        // Polls the SDK's own store, not the server, to prove the rejected batch was kept as a
        // JSON array holding both action names.
        Jobs.waitFor("kept batch", () -> store.getString("temp_event_array", "").contains("\"open\"")
                && store.getString("temp_event_array", "").contains("\"login\""));
        // The rejected batch left nothing recorded on the server.
        assertTrue(server.events().isEmpty());

        TFSdkManagerNew.onDestroy();
        // With the right key, the kept batch goes out together with the new open, so open counts 2
        // and login counts 1 (checked below).
        init(SIGN_KEY);
        waitEvents("open", 2);
        SharedPreferences status = TFSPUtilNew.getTypeReportStatusSp(activity);
        TFSdkManagerNew.event("create_role", "", "");
        // The total is read after the first create_role, so the second call must leave it
        // unchanged: a one-time type scores only once.
        int score = TFSPUtilNew.getTotalScore(status);
        TFSdkManagerNew.event("create_role", "", "");
        assertEquals(score, TFSPUtilNew.getTotalScore(status));
        assertTrue(status.getBoolean("create_role", false));
        // Two pays with different order ids are both sent, while kbi must appear only once.
        TFSdkManagerNew.event("pay", "6", "o1");
        TFSdkManagerNew.event("pay", "6", "o2");
        Jobs.waitFor("pay, create_role and kbi",
                () -> count("pay") == 2 && count("create_role") == 2 && count("kbi") == 1);
        // Gives any late sends time to arrive before the exact counts are checked.
        Thread.sleep(300);
        assertEquals(1, count("kbi"));
        assertEquals(1, count("login"));
        assertEquals(2, count("open"));
        assertEquals(TFSPUtilNew.getDeviceId(activity), last("login").get("device_id").getAsString());
    }

    @Test
    public void t3_onlineReportsFollowTheTenSecondRule() throws Exception {
        // A 200 ms period lets several online reports arrive within one test.
        TFOnlineReportNew.TIME_DELAY = 200;
        foreground(true);
        init(SIGN_KEY);
        waitEvents("open", 1);
        // 9 s on the scheduler clock plus real time for sends shows no report yet; the next second
        // reaches 10 s, and the first report must appear.
        Jobs.idleFor(9000);
        Thread.sleep(600);
        assertEquals(0, count("online"));
        Jobs.idleFor(1000);
        waitEvents("online", 1);
        assertEquals("5", last("online").get("value").getAsString());

        // Under 10 s in the background: the reports go on.
        foreground(false);
        TFSdkManagerNew.onStop(activity);
        Jobs.idleFor(9000);
        // Over 9 s in the background at the 200 ms period, at least two more reports must arrive.
        waitEvents("online", count("online") + 2);
        // 10 s in the background: they pause.
        Jobs.idleFor(1000);
        Thread.sleep(300);
        // Captured after 10 s in the background; 600 ms of real time is three periods, and the
        // count must not move.
        long paused = count("online");
        Thread.sleep(600);
        assertEquals(paused, count("online"));

        // Back in the foreground for 10 s: they go on again.
        foreground(true);
        TFSdkManagerNew.onResume(activity);
        Jobs.idleFor(10000);
        // After 10 s back in the foreground, at least one new report is expected.
        waitEvents("online", paused + 1);
    }

    @Test
    public void t4_verifyNameServiceUnreachableSendsAndStoresNothing() throws Exception {
        init(SIGN_KEY);
        waitEvents("open", 1);
        // Takes a thread snapshot before and after the call; new threads with default "Thread-"
        // names are those reportVerifyName started.
        List<Thread> before = new ArrayList<>(Thread.getAllStackTraces().keySet());
        TFSdkManagerNew.reportVerifyName(activity, "100001", hostSetting("userType"), hostSetting("TF_VerifyNameKey"));
        List<Thread> started = new ArrayList<>(Thread.getAllStackTraces().keySet());
        started.removeAll(before);
        started.removeIf(t -> !t.getName().startsWith("Thread-"));
        assertFalse(started.isEmpty());
        // Waits for those threads to end so the assertions see the final result of the failed
        // request.
        Jobs.waitFor("verify request ends", () -> started.stream().noneMatch(Thread::isAlive));
        Thread.sleep(300);
        assertEquals(0, count("bind_idcard"));
        assertFalse(TFSPUtilNew.getIsReportVerifyName(activity));
    }

    @Test
    public void t5_cpEventGoesOutAt30And90Seconds() throws Exception {
        init(SIGN_KEY);
        waitEvents("open", 1);
        TFSdkManagerNew.eventFromCp("cp_stage");
        // Worked timing: 29 s gives none, 29+1 = 30 s gives the first, 30+59 = 89 s still gives
        // one, and 89+1 = 90 s gives the second.
        Jobs.idleFor(29000);
        Thread.sleep(300);
        assertEquals(0, count("cp_stage"));
        Jobs.idleFor(1000);
        waitEvents("cp_stage", 1);
        Jobs.idleFor(59000);
        Thread.sleep(300);
        assertEquals(1, count("cp_stage"));
        Jobs.idleFor(1000);
        waitEvents("cp_stage", 2);
    }

    @Test
    public void t6_onDestroyStopsEventsAndOnlineTimer() throws Exception {
        TFOnlineReportNew.TIME_DELAY = 200;
        foreground(true);
        init(SIGN_KEY);
        waitEvents("open", 1);
        TFSdkManagerNew.eventFromCp("cp_stage");
        Jobs.idleFor(10000);
        waitEvents("online", 1);

        TFSdkManagerNew.onDestroy();
        // java.util.Timer threads are named "Timer-" by default; none left alive means onDestroy
        // cancelled the online timer.
        Jobs.waitFor("online timer thread ends", () -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getName().startsWith("Timer-")));
        Thread.sleep(300);
        int sent = server.events().size();
        // cp_stage was queued at 0 s and 10 s has passed, so 20 s more reaches the 30 s send time;
        // neither login nor cp_stage may go out.
        TFSdkManagerNew.event("login", "", "");
        Jobs.idleFor(20000);
        Thread.sleep(600);
        assertEquals(sent, server.events().size());
        // They were dropped, not kept for the next init.
        init(SIGN_KEY);
        waitEvents("open", 2);
        Thread.sleep(300);
        assertEquals(0, count("login") + count("cp_stage"));
    }

    @Test
    public void t6_closingWithinTenSecondsOrDuringFirstStartLeavesNothingRunning() throws Exception {
        TFOnlineReportNew.TIME_DELAY = 200;
        foreground(true);
        // First launch, closed before the score config answers: the rest of init never runs.
        init(SIGN_KEY);
        // Destroyed before the score config answers, so no device id gets saved.
        TFSdkManagerNew.onDestroy();
        Thread.sleep(500);
        Jobs.idleFor(0);
        assertEquals("", TFSPUtilNew.getDeviceId(activity));

        // Closed within 10 s of start: the foreground countdown starts no online timer.
        init(SIGN_KEY);
        waitEvents("open", 1);
        TFSdkManagerNew.onDestroy();
        // 10 s after destroy is when the foreground countdown would have fired; the fresh init
        // then gets only 600 ms, too short for its own timer.
        Jobs.idleFor(10000);
        init(SIGN_KEY);
        waitEvents("open", 2);
        Thread.sleep(600);
        assertEquals(0, count("online"));
    }

    @Test
    public void rule_laterLaunchSendsNoSecondKbiAndCountsItsOpen() throws Exception {
        // Seeds an earlier launch: kbi already reported, total score 95, open_count 4, and a
        // stored device id so no registration is needed.
        SharedPreferences.Editor status = TFSPUtilNew.getTypeReportStatusSp(activity).edit();
        TFSPUtilNew.saveIsReportKbi(status, true);
        TFSPUtilNew.saveTotalScore(status, 95);
        status.commit();
        activity.getSharedPreferences("tf_sdk_sp", Context.MODE_PRIVATE).edit().putInt("open_count", 4).commit();
        TFSPUtilNew.saveDeviceId(activity, "stored-device-0001");
        init(SIGN_KEY);
        waitEvents("open", 1);
        Thread.sleep(300);
        // The open index is the stored open_count plus one: 4 + 1 = 5.
        assertEquals(5, last("open").get("index").getAsInt());
        assertEquals(0, count("kbi"));
    }

    @Test
    public void rule_oneTimeTypeFlaggedOnAnEarlierLaunchAddsNoScore() {
        // The open type scores 0, and each gift type is one-time and worth 100.
        server.scoreConfig = "{\"open\": {\"type\": \"every_time\", \"score\": 0}, "
                + "\"gift_a\": {\"type\": \"one_time\", \"score\": 100}, \"gift_b\": {\"type\": \"one_time\", \"score\": 100}}";
        SharedPreferences status = TFSPUtilNew.getTypeReportStatusSp(activity);
        SharedPreferences.Editor editor = status.edit();
        // Marks gift_a as already reported on an earlier launch.
        TFSPUtilNew.saveOneTimeType(editor, "gift_a", true);
        editor.commit();
        init(SIGN_KEY);
        waitEvents("open", 1);
        TFSdkManagerNew.event("gift_a", "", "");
        // The flagged gift_a adds 0, so kbi is not yet set; gift_b then adds 100, and kbi is set
        // at once, inside the call.
        assertEquals(0, TFSPUtilNew.getTotalScore(status));
        assertFalse(TFSPUtilNew.getIsReportKbi(activity));
        TFSdkManagerNew.event("gift_b", "", "");
        assertTrue(TFSPUtilNew.getIsReportKbi(activity));
        // gift_a is still sent as an event even though it scored nothing.
        Jobs.waitFor("gift_a and kbi", () -> count("gift_a") == 1 && count("kbi") == 1);
    }

    @Test
    public void rule_badScoreConfigUsesZeroDefaultAndIsFetchedAgain() {
        // A reply that is not JSON leaves the stored config unset, so every event scores 0.
        server.scoreConfig = "busy";
        init(SIGN_KEY);
        waitEvents("open", 1);
        assertEquals("", TFSPUtilNew.getScoreConfig(activity));
        TFSdkManagerNew.event("pay", "6", "o1");
        TFSdkManagerNew.event("pay", "6", "o2");
        assertEquals(0, TFSPUtilNew.getTotalScore(TFSPUtilNew.getTypeReportStatusSp(activity)));

        TFSdkManagerNew.onDestroy();
        server.scoreConfig = CONFIG;
        // The next init fetches the config again and stores the valid reply.
        init(SIGN_KEY);
        waitEvents("open", 2);
        assertEquals(CONFIG, TFSPUtilNew.getScoreConfig(activity));
    }

    /**
     * Other settings come from the properties file; the last argument is a fixed oaid.
     */
    private void init(String signKey) {
        TFSdkManagerNew.init(activity, new TFSdkInitParamsNew(URL, hostSetting("TF_AppId"), activity.getPackageName(),
                hostSetting("TF_CompanyId"), signKey, hostSetting("score_url"), "oaid-tf-1"));
    }

    /**
     * The Robolectric ActivityManager shadow then lists only this process, with foreground or
     * cached importance, for the SDK's foreground check.
     */
    private void foreground(boolean on) {
        ActivityManager.RunningAppProcessInfo info =
                new ActivityManager.RunningAppProcessInfo(activity.getPackageName(), 1, null);
        info.importance = on ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(info));
    }

    /**
     * Matches action_name exactly; an event without that field would throw here.
     */
    private long count(String action) {
        return server.events().stream().filter(e -> action.equals(e.get("action_name").getAsString())).count();
    }

    /**
     * Returns the newest matching event in list order, or null if none matches.
     */
    private com.google.gson.JsonObject last(String action) {
        com.google.gson.JsonObject found = null;
        for (com.google.gson.JsonObject e : server.events()) {
            if (action.equals(e.get("action_name").getAsString())) {
                found = e;
            }
        }
        return found;
    }

    /**
     * Waits for at least n matching events, so extra ones do not fail the wait.
     */
    private void waitEvents(String action, long n) {
        Jobs.waitFor(n + " x " + action, () -> count(action) >= n);
    }

    /**
     * Loads the classpath resource again on each call; a missing file or read error becomes an
     * AssertionError, and a missing key returns null.
     */
    private static String hostSetting(String key) {
        Properties properties = new Properties();
        try (InputStream in = TFSdkJobsTest.class.getResourceAsStream("/poolsdk_config.properties")) {
            properties.load(in);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return properties.getProperty(key);
    }
}
