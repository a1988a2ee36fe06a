/*
 * Drives scan flows end to end on TestApp.Started, so the real application start-up registers its
 * receivers and alarms before each test. A test installs packages in the shadow package manager,
 * taps views on activities that Robolectric builds, then waits for the next activity, notification
 * or alarm that the app's background work produces. Robolectric only records the activities an app
 * starts, so the tests build each recorded screen themselves from its intent. Every wait goes
 * through await, which steps the main looper while polling, so results posted back from background
 * threads get run.
 */
package com.security.antivirus.scan;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.security.antivirus.scan.activity.AddWhiteListActivity;
import com.security.antivirus.scan.activity.BrowserCleanActivity;
import com.security.antivirus.scan.activity.MainActivity;
import com.security.antivirus.scan.activity.ResultActivity;
import com.security.antivirus.scan.activity.ScanProgressActivity;
import com.security.antivirus.scan.activity.ScanResultActivity;
import com.security.antivirus.scan.activity.ScheduledScanActivity;
import com.security.antivirus.scan.activity.WhiteListActivity;
import com.security.antivirus.scan.cache.AppInfoCache;
import com.security.antivirus.scan.data.dao.WhiteListManager;
import com.security.antivirus.scan.database.DatabaseManager;
import com.security.antivirus.scan.engine.storage.model.entity.ThreatItem;
import com.security.antivirus.scan.manager.InstalledAppsCache;
import com.security.antivirus.scan.manager.PrefsManager;
import com.security.antivirus.scan.manager.SecurityStatusManager;
import com.security.antivirus.scan.model.entity.ActionResult;
import com.security.antivirus.scan.net.NetTestSupport;
import com.security.antivirus.scan.task2.TimedAction;
import com.security.antivirus.scan.util.BrowserHistory;
import com.security.antivirus.scan.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The scan jobs from their starts: home button, uninstall, package broadcast, alarm, whitelist screens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.Started.class)
public class ScanJobsTest {
    private static final String BAD = "com.example.fakebank"; // a virus in the stand-in server's data

    @Rule
    public final NetTestSupport server = new NetTestSupport();
    /**
     * The shadow of this application holds the started activities and package manager state that
     * the tests read.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Cached package data from an earlier test would otherwise carry over into this one.
        AppInfoCache.getInstance().clearPackageCache();
    }

    @Test
    public void fullScanFromHomeListsTheThreat() throws Exception {
        TestApp.install(BAD, null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The tap only records the start of ScanProgressActivity; the next line waits for that
        // intent and builds the screen from it.
        main.findViewById(R.id.tvBtnRisk).performClick();
        Activity scan = Robolectric.buildActivity(ScanProgressActivity.class, awaitStarted(ScanProgressActivity.class)).setup().get();
        // The scan screen in turn records the start of ScanResultActivity, which is built in the
        // same way.
        Activity result = Robolectric.buildActivity(ScanResultActivity.class, awaitStarted(ScanResultActivity.class)).setup().get();
        ListView viruses = result.findViewById(R.id.lv_virus);
        // Only BAD is installed, so exactly one virus row is expected.
        assertEquals(1, viruses.getAdapter().getCount());
        assertEquals(BAD, ((ThreatItem) viruses.getAdapter().getItem(0)).packageName);
        TextView percent = scan.findViewById(R.id.tv_percent);
        // The percent text comes from the scan screen, which stays alive, and the check waits
        // until it reads exactly "100%".
        await(() -> "100%".contentEquals(percent.getText())); // the fill ends after the result page opens
    }

    @Test
    public void fixUninstallsTheThreatAndEndsAtTheResultPage() throws Exception {
        TestApp.install(BAD, null);
        ThreatItem stored = ThreatItem.create(0); // as an earlier scan stored it
        stored.packageName = BAD;
        SecurityStatusManager.getInstance().addApp(stored);
        // The screen is built with no scan_result extra, so the threat the fix acts on can only
        // come from the stored SecurityStatusManager entry.
        Activity list = Robolectric.buildActivity(ScanResultActivity.class).setup().get();
        list.findViewById(R.id.tv_one_tap_fix).performClick();
        // getNextStartedActivity takes the oldest recorded start, so the fix's first start must be
        // the delete request.
        Intent uninstall = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:" + BAD, uninstall.getDataString());
        // The user confirms: the package goes and Android announces it.
        shadowOf(app.getPackageManager()).deletePackage(BAD);
        // The removal broadcast reaches the receivers that the real start-up registered, and the
        // fix only moves on to ResultActivity after it.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + BAD)));
        awaitStarted(ResultActivity.class);
        assertEquals(0, SecurityStatusManager.getInstance().getAppCount());
    }

    /** One-tap fix over stored threats whose apps are already gone goes on past each and ends at the result page. */
    @Test
    public void fixGoesOnPastAppsAlreadyGone() throws Exception {
        // Neither package is installed here, and no removal broadcast is sent, so the fix must get
        // past each one without one.
        for (String gone : new String[]{BAD, "com.example.smsthief"}) { // an earlier scan stored them; since removed
            ThreatItem stored = ThreatItem.create(0);
            stored.packageName = gone;
            SecurityStatusManager.getInstance().addApp(stored);
        }
        Activity list = Robolectric.buildActivity(ScanResultActivity.class).setup().get();
        list.findViewById(R.id.tv_one_tap_fix).performClick();
        awaitStarted(ResultActivity.class);
        assertEquals(0, SecurityStatusManager.getInstance().getAppCount());
    }

    /** The browser history row opens the browser check with a new id each time, so an earlier check's reply is not taken for it. */
    @Test
    public void browserHistoryRowOpensEachCheckWithItsOwnId() throws Exception {
        BrowserHistory.HistoryItem visit = new BrowserHistory.HistoryItem();
        visit.title = "News";
        visit.url = "https://news.example/";
        ActionResult found = new ActionResult(); // as the scan hands its browser history finding on
        found.actionType = TimedAction.ActionType.ACTION_RISK_BROWSER_RECORD;
        found.isSafe = false;
        // The finding's data is a list holding one ThreatItem, made from a history of one visit.
        found.data = new ArrayList<>(List.of(ThreatItem.createFromHistory(new ArrayList<>(List.of(visit)))));
        Intent scanned = new Intent(app, ScanResultActivity.class).putExtra("scan_result", new ArrayList<>(List.of(found)));
        ListView other = Robolectric.buildActivity(ScanResultActivity.class, scanned).setup().get().findViewById(R.id.lv_other);
        // The list fills in asynchronously, so a row is only clickable after it has been laid out.
        await(() -> other.getChildCount() > 0);
        other.getChildAt(0).performClick();
        // A default of -1 marks a missing extra; awaitStarted also drops any starts recorded
        // before this one.
        int first = awaitStarted(BrowserCleanActivity.class).getIntExtra("unique_id", -1);
        other.getChildAt(0).performClick(); // back from the check, opened again
        assertNotEquals(first, awaitStarted(BrowserCleanActivity.class).getIntExtra("unique_id", -1));
    }

    @Test
    public void newAppIsScannedWhenInstalled() throws Exception {
        PrefsManager.putBoolean("install_quit_scan_setting_enable", true);
        TestApp.install(BAD, null);
        // This sends the same broadcast Android would send, with a package: URI naming the new
        // app.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + BAD)));
        // Up to 20 s can pass while the background scan of the new app runs and posts notification
        // 11.
        Notification result = awaitNotification(11);
        assertEquals(app.getString(R.string.d1), result.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The notification's content intent must open ScanResultActivity.
        assertEquals(ScanResultActivity.class.getName(),
                shadowOf(result.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void scheduledScanRunsAtItsTimeAndReports() throws Exception {
        TestApp.install(BAD, null);
        // Seven days, as the reward video grants them.
        ShadowAlarmManager.ScheduledAlarm alarm = switchOnScheduledScan(System.currentTimeMillis() + 7 * AlarmManager.INTERVAL_DAY);
        // Reopening the screen reads back the alarm's saved time, and bs_text_tim must show it
        // formatted by TimeUtil.formatTime.
        Activity reopened = Robolectric.buildActivity(ScheduledScanActivity.class).setup().get();
        assertEquals(TimeUtil.formatTime(alarm.triggerAtTime), ((TextView) reopened.findViewById(R.id.bs_text_tim)).getText().toString());
        // fireAlarm sends the alarm's PendingIntent, just as its trigger time would.
        alarms().fireAlarm(alarm);
        Notification result = awaitNotification(17);
        // The count formatted into the text is 1, the single installed threat BAD.
        assertEquals(String.format(app.getString(R.string.schedule_scan_notification_danger), 1),
                result.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        await(() -> scanAlarm() != null); // the next time

        // The set_record_page extra opens the screen on its report tab.
        Intent report = new Intent(app, ScheduledScanActivity.class).putExtra("set_record_page", true);
        Activity reportTab = Robolectric.buildActivity(ScheduledScanActivity.class, report).setup().get();
        assertEquals(View.VISIBLE, reportTab.findViewById(R.id.br_ll_vis).getVisibility());
        assertEquals("1", ((TextView) reportTab.findViewById(R.id.br_te_8)).getText().toString());
        assertEquals("1", ((TextView) reportTab.findViewById(R.id.br_te_2)).getText().toString());
    }

    @Test
    public void scheduledScanStopsOnceItsDaysRunOut() throws Exception {
        ShadowAlarmManager.ScheduledAlarm alarm = switchOnScheduledScan(System.currentTimeMillis() + AlarmManager.INTERVAL_DAY);
        // The alarm was set while maturity lay a day ahead; moving maturity 1 ms into the past
        // makes the firing meet an expired service.
        PrefsManager.putLong("lakhm_scan_service_maturity_time", System.currentTimeMillis() - 1); // the day has passed
        alarms().fireAlarm(alarm);
        awaitNotification(18);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification 18 came instead of the scan result notification 17.
        assertNull("no scan ran", shadowOf(nm).getNotification(17));
        assertNull("no next time", scanAlarm());
    }

    @Test
    @Config(application = TestApp.class)
    public void whitelistScreensAddAndRemoveAnApp() throws Exception {
        // The plain TestApp does not reset DatabaseManager (only freshRealStart does), so this
        // test resets it for a fresh database.
        TestApp.resetSingletons(DatabaseManager.class);
        TestApp.install("com.example.notes", null);
        InstalledAppsCache.getInstance().getPackages(true); // drops the package list an earlier test cached
        ActivityController<WhiteListActivity> whitelist = Robolectric.buildActivity(WhiteListActivity.class).setup();
        whitelist.get().findViewById(R.id.ivRight2).performClick();
        Activity adder = Robolectric.buildActivity(AddWhiteListActivity.class, awaitStarted(AddWhiteListActivity.class)).setup().get();
        // Tapping the row's action area is expected to add the app to the whitelist at once.
        row(adder, "com.example.notes").findViewById(R.id.layout_action).performClick();
        assertTrue(WhiteListManager.getWhiteListNames().contains("com.example.notes"));

        // After resume the whitelist must show a row for the app, since row() fails without one.
        whitelist.pause().resume(); // back from the add screen
        row(whitelist.get(), "com.example.notes").findViewById(R.id.layout_action).performClick();
        assertFalse(WhiteListManager.getWhiteListNames().contains("com.example.notes"));
    }

    /** The user turns the scheduled scan on (the service lasting until maturity) without picking a time; its alarm. */
    private ShadowAlarmManager.ScheduledAlarm switchOnScheduledScan(long maturity) throws Exception {
        // Maturity is stored before the screen is built, so the screen reads it on creation.
        PrefsManager.putLong("lakhm_scan_service_maturity_time", maturity);
        ActivityController<ScheduledScanActivity> screen = Robolectric.buildActivity(ScheduledScanActivity.class).setup();
        String shown = ((TextView) screen.get().findViewById(R.id.bs_text_tim)).getText().toString(); // no time picked
        screen.get().findViewById(R.id.s_0585_swi).performClick();
        await(() -> scanAlarm() != null);
        // Because no time was picked, the alarm must fall at the time of day the card showed at
        // creation.
        assertEquals("the alarm's time of day is the one the card showed", shown, TimeUtil.formatTime(scanAlarm().triggerAtTime));
        screen.pause().stop().destroy();
        // The alarm is looked up again after the screen is destroyed, so the caller gets the one
        // still scheduled.
        return scanAlarm();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Returns the first scheduled alarm whose saved intent has alarm_type 64, or null when there
     * is none.
     */
    private ShadowAlarmManager.ScheduledAlarm scanAlarm() {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            // Intents without the extra read as 0, so they never match.
            if (shadowOf(alarm.operation).getSavedIntent().getIntExtra("alarm_type", 0) == 64) {
                return alarm;
            }
        }
        return null;
    }

    /** The shown list row of the app (the list fills in the background). */
    private static View row(Activity activity, String pkg) throws Exception {
        ListView list = activity.findViewById(R.id.layout_listview);
        await(() -> list.isShown() && list.getChildCount() > 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Child i shows adapter position firstVisible + i. equals holds only for a String
            // item, so the adapter must hold package names.
            if (pkg.equals(list.getAdapter().getItem(list.getFirstVisiblePosition() + i))) {
                return list.getChildAt(i);
            }
        }
        // Only the rows laid out on screen are searched.
        throw new AssertionError("no row for " + pkg);
    }

    private Intent awaitStarted(Class<? extends Activity> screen) throws Exception {
        // A one-element array lets the lambda hand back the intent it found.
        Intent[] found = new Intent[1];
        await(() -> {
            // Each call removes the intent it returns, so starts of other screens recorded before
            // the wanted one are dropped, while later ones remain.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) {
                found[0] = next;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private Notification awaitNotification(int id) throws Exception {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        await(() -> shadowOf(nm).getNotification(id) != null);
        return shadowOf(nm).getNotification(id);
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // The wait times out after 20 s of real time and advances the main looper 100 ms per step.
        TestApp.await(condition, 20_000, 100);
    }
}
