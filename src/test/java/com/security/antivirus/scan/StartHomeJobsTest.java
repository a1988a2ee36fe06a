/*
 * Checks the smaller flows: settings toggles, the toolbar service, the result and about pages, the
 * toolbar broadcast buttons, reminder alarms, the permission prompt and the double-back exit. It
 * runs on the plain TestApp, so the real start-up's receivers and alarms are missing and each test
 * starts the parts it needs. Tests act through views, explicit broadcasts, service controllers and
 * reflection, then read shadow state: started activities and services, notifications by id and
 * scheduled alarms. Only the permission test subscribes this instance to the default EventBus,
 * gathering ActionRequest events in posted; tearDown undoes that and the ScanConfig flag, both
 * static state a later test would see.
 */
package com.security.antivirus.scan;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import com.security.antivirus.scan.activity.JunkCleanActivity;
import com.security.antivirus.scan.activity.MainActivity;
import com.security.antivirus.scan.activity.PermissionActivity;
import com.security.antivirus.scan.activity.ResultActivity;
import com.security.antivirus.scan.activity.ScanProgressActivity;
import com.security.antivirus.scan.activity.SettingActivity;
import com.security.antivirus.scan.activity.aua;
import com.security.antivirus.scan.activity.bscaa;
import com.security.antivirus.scan.activity.wba;
import com.security.antivirus.scan.analytics.AdConfig;
import com.security.antivirus.scan.analytics.ScanConfig;
import com.security.antivirus.scan.app.ApplicationEx;
import com.security.antivirus.scan.broadcast.ToolbarActionReceiver;
import com.security.antivirus.scan.broadcast.ar;
import com.security.antivirus.scan.event.ActionRequest;
import com.security.antivirus.scan.event.TimestampHolder;
import com.security.antivirus.scan.manager.MonitorController;
import com.security.antivirus.scan.manager.PassiveScanScheduler;
import com.security.antivirus.scan.manager.PrefsManager;
import com.security.antivirus.scan.model.entity.ResultPageData;
import com.security.antivirus.scan.net.NetTestSupport;
import com.security.antivirus.scan.service.ForegroundToolBarService;
import com.security.antivirus.scan.util.PermissionHelper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The jobs of the start/home/settings/system parts, each through the classes the program joins. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class StartHomeJobsTest {
    @Rule
    public final NetTestSupport server = new NetTestSupport();
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Object> posted = new ArrayList<>();

    @After
    public void tearDown() {
        // This removes the flag that the settings test puts into the static
        // ScanConfig.booleanValues map.
        ScanConfig.booleanValues.remove("");
        // Only the permission test registers this instance.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe
    public void onEvent(ActionRequest request) {
        posted.add(request);
    }

    @Test
    public void settingsTogglesChangeWhatTheServicesRead() {
        ScanConfig.booleanValues.put("", true); // the server's toolbar flag
        // The service is only created, not started, and its foreground state is read through this
        // controller.
        ServiceController<ForegroundToolBarService> toolbar = Robolectric.buildService(ForegroundToolBarService.class).create();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();

        settings.findViewById(R.id.layout_wifi_risk_notify).performClick();
        settings.findViewById(R.id.layout_real_time_protect).performClick();
        // Each click toggles its setting, so both settings must start off for one click to turn
        // them on.
        assertTrue(PrefsManager.getBoolean("enable_risk_check_wifi", false));
        assertTrue(MonitorController.getInstance().isMonitorEnabled());

        settings.findViewById(R.id.layout_toolbar_switch).performClick();
        assertTrue("switched off, the toolbar notification goes", shadowOf(toolbar.get()).isForegroundStopped());
        // Destroying the service and clearing the recorded starts means the next
        // getNextStartedService returns only what the second click starts.
        toolbar.destroy();
        shadowOf(app).clearStartedServices();
        settings.findViewById(R.id.layout_toolbar_switch).performClick();
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("switched on, the toolbar service starts", started);
        assertEquals(ForegroundToolBarService.class.getName(), started.getComponent().getClassName());
    }

    /** The toolbar notification, gone with its destroyed service, does not come back at the refresh 2 s on. */
    @Test
    public void destroyedToolbarServiceRefreshesNoMore() throws Exception {
        ServiceController<ForegroundToolBarService> toolbar = Robolectric.buildService(ForegroundToolBarService.class).create();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // Creating the service posts notification 12.
        assertNotNull(shadowOf(notifications).getNotification(12));
        toolbar.destroy();
        assertNull(shadowOf(notifications).getNotification(12));
        // This waits past the 2 s refresh named above, then runs the main looper's pending
        // messages, so a refresh posted in that time would have re-posted 12.
        Thread.sleep(2500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("toolbar notification back from a destroyed service", shadowOf(notifications).getNotification(12));
    }

    @Test
    public void resultPageShowsItsData() {
        ResultPageData data = new ResultPageData();
        data.k = "Cleaned";
        data.l = "<b>12 MB</b> freed";
        data.g = AdConfig.coolerResultPlacement;
        Intent intent = new Intent(app, ResultActivity.class).putExtra("intent_data", data);
        Activity result = Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
        assertEquals("Cleaned", ((TextView) result.findViewById(R.id.tv_result_title)).getText().toString());
        // The expected text lacks the <b> tags of the value set, so the description is rendered
        // from HTML.
        assertEquals("12 MB freed", ((TextView) result.findViewById(R.id.tv_result_des)).getText().toString());
    }

    @Test
    public void aboutShowsTheVersionAndOpensThePrivacyPage() {
        Activity about = Robolectric.buildActivity(aua.class).setup().get();
        assertEquals("SECURITY 1.0", ((TextView) about.findViewById(R.id.tv_app_version)).getText().toString());
        about.findViewById(R.id.tvPrivacy).performClick();
        // The shadow of the about screen holds the starts it made.
        Intent page = shadowOf(about).getNextStartedActivity();
        assertEquals(wba.class.getName(), page.getComponent().getClassName());
        // The privacy page's address travels in the mUrl extra.
        assertTrue(page.getStringExtra("mUrl").endsWith("privacypolicy.html"));
        Activity web = Robolectric.buildActivity(wba.class, page).setup().get();
        assertEquals(app.getString(R.string.lbl_tvPrivacy), ((TextView) web.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void toolbarButtonsOpenScanJunkAndBoost() {
        // Button id n maps to screens[n - 1], for ids 1 to 3.
        Class<?>[] screens = {ScanProgressActivity.class, JunkCleanActivity.class, bscaa.class};
        for (int id = 1; id <= 3; id++) {
            // setClass makes the broadcast explicit, so it goes to ToolbarActionReceiver.
            app.sendBroadcast(new Intent("security.toolbar.ButtonClick")
                    .setClass(app, ToolbarActionReceiver.class).putExtra("ButtonId", id));
            Intent started = null;
            // This tries for at most 20 steps of 100 ms of looper time, 2 s in all.
            for (int i = 0; i < 20 && started == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                started = shadowOf(app).getNextStartedActivity();
            }
            assertNotNull("button " + id, started);
            assertEquals(screens[id - 1].getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void alarmsPostTheirReminders() throws Exception {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reminders wait a minute after the start: the app has run for a while.
        Field startTime = ApplicationEx.class.getDeclaredField("startTime");
        startTime.setAccessible(true);
        // startTime is set to two minutes ago, past the one-minute wait.
        startTime.set(app, System.currentTimeMillis() - 120_000);
        // The junk pre-scan sets an alarm for the evening; when it goes off, the junk reminder.
        PassiveScanScheduler.getInstance().onEventAsync(new TimestampHolder(50L * 1024 * 1024));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Sending the PendingIntent directly plays the part of the alarm going off.
        alarms.getNextScheduledAlarm().operation.send();
        awaitNotification(nm, 9);
        // The scan reminder of alarm type 16 (never scanned yet).
        app.sendBroadcast(new Intent("com.security.antivirus.scan.action.alarm")
                .setClass(app, ar.class).putExtra("alarm_type", 16));
        awaitNotification(nm, 1);
    }

    @Test
    public void permissionPromptPostsActionRequest() {
        EventBus.getDefault().register(this);
        Intent intent = new Intent(app, PermissionActivity.class)
                .putExtra(PermissionActivity.EXTRA_TYPE, PermissionActivity.TYPE_STORAGE)
                .putExtra(PermissionActivity.EXTRA_REQUEST_CODE, 7);
        PermissionActivity prompt = Robolectric.buildActivity(PermissionActivity.class, intent).setup().get();
        // This is the latest dialog the prompt showed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_enable).performClick();
        shadowOf(app).grantPermissions(PermissionHelper.storagePermissions);
        // A new int array is all zeros, and 0 is PackageManager.PERMISSION_GRANTED for every
        // entry.
        int[] granted = new int[PermissionHelper.storagePermissions.length];
        // 209 is passed as the request code and must come back as the request's id.
        prompt.onRequestPermissionsResult(209, PermissionHelper.storagePermissions, granted);
        // Posting delivery fills posted before onRequestPermissionsResult returns, and exactly one
        // request is expected.
        assertEquals(1, posted.size());
        ActionRequest request = (ActionRequest) posted.get(0);
        assertEquals(209, request.id);
        assertEquals(PermissionActivity.ResultType.TYPE_SUC, request.type);
        assertEquals(7, request.code);
        assertTrue(prompt.isFinishing());
    }

    @Test
    public void doubleBackExits() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The new-user guide is hidden first, so it is not showing when back is pressed.
        main.findViewById(R.id.layout_new_user_guide).setVisibility(android.view.View.GONE);
        main.onBackPressed();
        assertFalse(main.isFinishing());
        // The first press leaves the activity running; only the second finishes it.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /**
     * This polls up to 100 times, running the main looper and sleeping 20 ms each time, about 2 s
     * of real time before it fails.
     */
    private static void awaitNotification(NotificationManager nm, int id) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (shadowOf(nm).getNotification(id) != null) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no notification " + id);
    }
}
