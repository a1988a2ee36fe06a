/*
 * Runs the notification cleaner and message security end to end under Robolectric on a 360x760 dp
 * xhdpi screen. Screens open through ActivityController and are followed through the intents they
 * start, notifications go onto the listener service's shadow, and the popup is found among the
 * window manager's views. show and isActive use the service that grantListenerAccess creates, so
 * that call comes first. Taps check that a control is shown and big enough, and time moves in 16
 * ms frames so animations and delayed posts run.
 */
package com.security.antivirus.scan.service;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.security.antivirus.scan.R;
import com.security.antivirus.scan.TestApp;
import com.security.antivirus.scan.activity.LockPreferenceActivity;
import com.security.antivirus.scan.activity.MainActivity;
import com.security.antivirus.scan.activity.MessageSecurityAppsActivity;
import com.security.antivirus.scan.activity.MessageSecurityGuideActivity;
import com.security.antivirus.scan.activity.MessageSecurityMgrActivity;
import com.security.antivirus.scan.activity.MessageSecuritySettingsActivity;
import com.security.antivirus.scan.activity.NotificationCleanActivity;
import com.security.antivirus.scan.activity.NotificationCleanGuideActivity;
import com.security.antivirus.scan.activity.NotificationCleanSettingActivity;
import com.security.antivirus.scan.activity.ResultActivity;
import com.security.antivirus.scan.data.dao.NotificationManager2;
import com.security.antivirus.scan.data.dao.NotificationWhiteListManager;
import com.security.antivirus.scan.database.DatabaseManager;
import com.security.antivirus.scan.manager.InstalledAppsCache;
import com.security.antivirus.scan.manager.PrefsManager;
import com.security.antivirus.scan.manager.notification.MessageSecurityManager;
import com.security.antivirus.scan.manager.notification.NotificationController;
import com.security.antivirus.scan.manager.notification.NotificationHelper;
import com.security.antivirus.scan.manager.notification.NotificationHistoryStore;
import com.security.antivirus.scan.manager.notification.NotificationPopupWindow;
import com.security.antivirus.scan.notifyfilter.NotificationFilter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationListenerService;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The notification cleaner and message security, each from where the user starts it, with the
 *  notifications posted to the listener service as Android delivers them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class, qualifiers = "w360dp-h760dp-xhdpi")
public class NotificationCleanerServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every screen this test opened, so tearDown can destroy each one.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    /**
     * Created by grantListenerAccess, and null until then.
     */
    private NotificationCleanerService service;

    @Before
    public void setUp() {
        // Frames come at their times, so idling ends while the permission guide's finger loops.
        ShadowChoreographer.setPaused(true);
        // These singletons are reset before each test, so each test gets them as at first use.
        TestApp.resetSingletons(DatabaseManager.class, NotificationManager2.class,
                com.security.antivirus.scan.data.dao.MessageSecurityManager.class, NotificationFilter.class,
                NotificationHistoryStore.class, MessageSecurityManager.class, NotificationController.class,
                NotificationHelper.class, NotificationPopupWindow.class, InstalledAppsCache.class);
        for (String pkg : new String[] {"com.example.chat", "com.example.messenger", "com.example.game"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = pkg;
            // "com.example." is 12 characters, so the labels are chat, messenger and game, the
            // texts that row() later looks for.
            info.applicationInfo.nonLocalizedLabel = pkg.substring(12);
            shadowOf(app.getPackageManager()).installPackage(info);
        }
    }

    @After
    public void tearDown() {
        // Screens left alive stay on the event bus and would answer the next test's events.
        for (ActivityController<?> screen : screens) {
            screen.destroy();
        }
    }

    @Test
    public void cleanerFromTheHomeRowCleansAll() throws Exception {
        MainActivity main = open(MainActivity.class, null);
        tap(main.findViewById(R.id.lyMainMessageClean));
        Activity guide = next(main, NotificationCleanGuideActivity.class);
        idle(4000); // the guide's animation, then its button
        tap(guide.findViewById(R.id.btn_action));
        grantListenerAccess();
        NotificationCleanActivity clean = (NotificationCleanActivity) next(guide, NotificationCleanActivity.class);
        idle(1000); // the permission guide shown over the system settings: the user goes back
        ShadowDialog.getLatestDialog().onBackPressed();
        idle(1000);

        show("com.example.chat", "com.example.game");
        ExpandableListView groups = clean.findViewById(R.id.lv_notification_group);
        // Two apps posted, so two groups; the count is awaited because the listing may come after
        // the post.
        await(() -> groups.getExpandableListAdapter().getGroupCount() == 2);
        // Both notifications must be gone from the bar once they are listed.
        assertFalse(isActive("com.example.chat") || isActive("com.example.game"));
        tap(clean.findViewById(R.id.tv_notify_clean));
        // The confirm button is in the latest dialog, the one the clean button opened.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.notify_delete_confirm));
        idle(5000); // the cards fly into the bin
        next(clean, ResultActivity.class);
        // After the clean, no blocked notification is left in the store and the list is empty.
        assertEquals(0, NotificationHistoryStore.getInstance().getBlockedCount());
        assertEquals(0, groups.getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void appAllowedInSettingsKeepsItsNotifications() throws Exception {
        grantListenerAccess();
        // The cleaner is switched on directly, without going through its guide.
        NotificationController.getInstance().setEnabled(true);
        NotificationCleanActivity clean = open(NotificationCleanActivity.class, null);
        shadowOf(clean).clearNextStartedActivities(); // the first visit opens the settings by itself
        tap(clean.findViewById(R.id.img_right_titile));
        Activity settings = next(clean, NotificationCleanSettingActivity.class);
        RecyclerView apps = settings.findViewById(R.id.rv_app_list);
        await(() -> row(apps, "chat") != null);
        // Tapping the row allows that app; the wait below ends once the white list holds
        // com.example.chat.
        tap(row(apps, "chat"));
        await(() -> NotificationWhiteListManager.getWhiteList().stream().anyMatch(app -> "com.example.chat".equals(app.packageName)));

        show("com.example.chat", "com.example.game");
        // show posts only the game's notification, and the service's pass over all active ones
        // handles the chat's too, so the chat's can be checked once the game's is gone.
        await(() -> !isActive("com.example.game"));
        assertTrue(isActive("com.example.chat"));
    }

    /** Turning the cleaner on takes a protected app's message already in the bar into message security. */
    @Test
    public void cleanerTurnedOnProtectsTheMessagesAlreadyShowing() throws Exception {
        // Overlay permission is granted so the popup can be added as a window.
        ShadowSettings.setCanDrawOverlays(true);
        grantListenerAccess();
        show("com.example.chat", "com.example.game"); // both features off: they stay
        Activity protectedApps = open(MessageSecurityAppsActivity.class, null);
        // The switch turns message security on before any app is protected.
        tap(protectedApps.findViewById(R.id.layout_switch));
        ViewGroup list = protectedApps.findViewById(R.id.layout_listview);
        await(() -> row(list, "chat") != null);
        row(list, "chat").findViewById(R.id.layout_protect_status).performClick();

        Activity settings = open(NotificationCleanSettingActivity.class, null);
        // After this switch only chat ends up in message security's list; the game's message
        // leaves the bar but is not kept there.
        tap(settings.findViewById(R.id.ll_switch));
        await(() -> !isActive("com.example.chat") && !isActive("com.example.game"));
        idle(1000); // the popup comes 500 ms after
        assertEquals(Collections.singletonList("com.example.chat"), MessageSecurityManager.getInstance().getPackageNames());
        assertNotNull("message security's popup", popup());
    }

    @Test
    @Config(application = TestApp.Started.class) // its receivers: the switch broadcast's MessageSecuritySwitchReceiver
    public void messageSecurityFromItsSwitchHidesAndListsProtectedMessages() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        // The broadcast goes to a receiver of the started app, which starts the guide from the
        // application, hence next(null, ...).
        app.sendBroadcast(new Intent("com.security.antivirus.scan.action.msg_security_switch"));
        idle(100);
        Activity guide = next(null, MessageSecurityGuideActivity.class);
        tap(guide.findViewById(R.id.btn_action));
        grantListenerAccess();
        Activity protectedApps = next(guide, MessageSecurityAppsActivity.class);
        ViewGroup list = protectedApps.findViewById(R.id.layout_listview);
        await(() -> row(list, "messenger") != null);
        // layout87's rows: the app-lock helper's layout.
        row(list, "chat").findViewById(R.id.layout_protect_status).performClick();
        row(list, "messenger").findViewById(R.id.layout_protect_status).performClick();

        show("com.example.chat", "com.example.messenger", "com.example.game");
        // A width above 0 means the popup has been laid out, so tap()'s size check can pass.
        await(() -> popup() != null && popup().getWidth() > 0);
        assertTrue(isActive("com.example.game"));
        // The protected apps' notifications leave the bar, while the unprotected game's stays.
        assertFalse(isActive("com.example.chat") || isActive("com.example.messenger"));
        tap(popup());
        Activity manager = next(null, MessageSecurityMgrActivity.class);
        ExpandableListView groups = manager.findViewById(R.id.lv_msg_security_group);
        // There are two groups, one for each protected app; show gave the messenger id 1, so its
        // row reads "message 1".
        assertEquals(2, groups.getExpandableListAdapter().getGroupCount());
        assertEquals("Hello", ((TextView) row(groups, "message 1").findViewById(R.id.tv_title)).getText().toString());
    }

    /** Message security's screen, turned with the phone, leaves the old screen off the event bus. */
    @Test
    public void messageSecurityScreenTurnedLeavesTheBus() {
        ShadowSettings.setCanDrawOverlays(true);
        grantListenerAccess();
        tap(open(MessageSecurityAppsActivity.class, null).findViewById(R.id.layout_switch));
        // Built directly so the controller can be turned, and still added to screens for tearDown.
        ActivityController<MessageSecurityMgrActivity> screen = Robolectric.buildActivity(MessageSecurityMgrActivity.class).setup();
        screens.add(screen);
        MessageSecurityMgrActivity before = screen.get();
        assertTrue(EventBus.getDefault().isRegistered(before));
        // Switching to landscape and applying the change recreates the activity, so screen.get()
        // returns a new instance.
        RuntimeEnvironment.setQualifiers("+land");
        screen.configurationChange();
        assertNotSame(before, screen.get());
        assertFalse("the turned screen's old instance on the bus", EventBus.getDefault().isRegistered(before));
    }

    @Test
    public void firstTapOnTheScreenOffRowTurnsLockWhenScreenOffOn() throws Exception {
        Activity settings = open(MessageSecuritySettingsActivity.class, null);
        tap(settings.findViewById(R.id.layout_lock_status));
        // Peeked, not taken, so next() below still finds this intent and receiveResult can be
        // given the same one.
        Intent asked = shadowOf(settings).peekNextStartedActivityForResult().intent;
        Activity pin = next(settings, LockPreferenceActivity.class);
        tap(pin.findViewById(R.id.iv_switch));
        // The PIN 1234 is entered twice, so both entries match.
        for (char digit : "12341234".toCharArray()) {
            // Only shown buttons match, so keys of a hidden panel are not pressed.
            tap(TestApp.find(pin.getWindow().getDecorView(), v -> v instanceof Button && v.isShown()
                    && String.valueOf(digit).contentEquals(((Button) v).getText())));
        }
        // The result is handed back by hand, with the code the PIN screen set.
        shadowOf(settings).receiveResult(asked, shadowOf(pin).getResultCode(), null);
        idle(100);

        tap(settings.findViewById(R.id.layout_lock_screen_off));
        assertTrue("stored on", PrefsManager.getBoolean("lock_when_screen_off", false));
        ImageView icon = settings.findViewById(R.id.iv_off_switch);
        // The switch icon must be drawn from R.drawable.x71.
        assertEquals("shown on", R.drawable.x71, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() takes the activity through create, start and resume before the short idle.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        idle(100);
        return controller.get();
    }

    /** The next screen the given one (or the application) started, skipping the system's. */
    private Activity next(Activity from, Class<? extends Activity> screen) {
        Intent intent;
        do {
            // Each call takes the next started intent off the queue, so intents skipped here are
            // consumed.
            intent = from == null ? shadowOf(app).getNextStartedActivity() : shadowOf(from).getNextStartedActivity();
            assertNotNull("no " + screen.getSimpleName(), intent);
        } while (intent.getComponent() == null || !intent.getComponent().getClassName().equals(screen.getName()));
        return open(screen, intent);
    }

    /** The user allows notification access in the system settings, which binds the listener. */
    private void grantListenerAccess() {
        // The flattened component in enabled_notification_listeners marks this listener as granted
        // access.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotificationCleanerService.class).flattenToString());
        // Each call builds a new service, and show and isActive use the latest one.
        service = Robolectric.buildService(NotificationCleanerService.class).create().get();
        idle(100);
    }

    /** The apps' notifications are showing; the listener hears of the last one (one pass over all). */
    private void show(String... packages) {
        ShadowNotificationListenerService shadow = Shadow.extract(service);
        String key = null;
        for (int id = 0; id < packages.length; id++) {
            // Each notification gets its id as request code, so each PendingIntent is distinct.
            PendingIntent open = PendingIntent.getActivity(app, id, new Intent(Intent.ACTION_VIEW), PendingIntent.FLAG_IMMUTABLE);
            Notification notification = new Notification.Builder(app, "chat").setContentTitle("Hello")
                    .setContentText("message " + id).setContentIntent(open).build();
            key = shadow.addActiveNotification(packages[id], id, notification);
        }
        for (StatusBarNotification sbn : service.getActiveNotifications()) {
            // With no packages the key stays null, so nothing is posted.
            if (sbn.getKey().equals(key)) {
                service.onNotificationPosted(sbn);
            }
        }
    }

    private boolean isActive(String pkg) {
        for (StatusBarNotification sbn : service.getActiveNotifications()) {
            if (sbn.getPackageName().equals(pkg)) {
                return true;
            }
        }
        return false;
    }

    /** The shown row of a list that holds the text. */
    private static View row(ViewGroup list, String text) {
        // Only direct children are searched, so in a RecyclerView only the rows currently bound
        // can be found.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (hasText(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static boolean hasText(View view, String text) {
        // Matches only shown text views whose text is exactly equal; false when find gives null.
        return TestApp.find(view, v -> v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) != null;
    }

    /** The message-security popup on top of the screen, if it shows. */
    private View popup() {
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews()) {
            // The popup is the added window that holds R.id.tv_des.
            if (view.findViewById(R.id.tv_des) != null) {
                return view;
            }
        }
        return null;
    }

    /** A control a finger can hit: shown, at least 48dp each way, then tapped. */
    private static void tap(View view) {
        // At xhdpi the density is 2, so the minimum is 96 px each way.
        float min = 48 * view.getResources().getDisplayMetrics().density;
        // On failure the message gives the view, whether it shows and its size.
        assertTrue(view + " " + view.isShown() + " " + view.getWidth() + "x" + view.getHeight(), view.isShown() && view.getWidth() >= min && view.getHeight() >= min);
        view.performClick();
        idle(100);
    }

    /** Lets the clock run frame by frame, as animations need. */
    private static void idle(long ms) {
        // Time runs in 16 ms steps, rounded up: idle(100) runs 7 frames, 112 ms.
        for (long t = 0; t < ms; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        TestApp.await(condition, 10_000, 50);
    }
}
