/*
 * End-to-end Robolectric tests of app lock, driven through real screens and touch events. They
 * cover listing and locking apps, locking an app passed in, setting and entering the PIN, mailing
 * the password, the cover over a foreground locked app, relocking on screen off, and the aapsa
 * protect switch. Lock-related singletons are shared static state. They are dropped before and
 * after each test, or by FreshApp just before the app's own start-up when a test needs that
 * start-up. Screens started by a tap are caught as intents and built with start(). Rows, keys and
 * covers are found by text or id in the live view tree, and slow effects are polled with await().
 */
package com.security.antivirus.scan.locker;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.security.antivirus.scan.R;
import com.security.antivirus.scan.TestApp;
import com.security.antivirus.scan.activity.AppLockActivity;
import com.security.antivirus.scan.activity.LockPreferenceActivity;
import com.security.antivirus.scan.activity.LockSettingsActivity;
import com.security.antivirus.scan.activity.MainActivity;
import com.security.antivirus.scan.activity.aapsa;
import com.security.antivirus.scan.data.dao.LockerAppManager;
import com.security.antivirus.scan.database.DatabaseManager;
import com.security.antivirus.scan.locker.cover.LockCoverManager;
import com.security.antivirus.scan.locker.settings.PreferenceStore;
import com.security.antivirus.scan.locker.view.dialog.EmailSentDialog;
import com.security.antivirus.scan.manager.ForegroundAppMonitor;
import com.security.antivirus.scan.manager.InstalledAppsCache;
import com.security.antivirus.scan.manager.PrefsManager;
import com.security.antivirus.scan.manager.ReceiverRegistry;
import com.security.antivirus.scan.net.NetTestSupport;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app-lock jobs from their starts, by taps on the real views (each checked for a finger size),
 * with a messenger and a notes app installed and overlay and usage access granted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class, qualifiers = "w360dp-h760dp-xhdpi")
public class AppLockJobsTest {
    /**
     * Package of the installed notes app, used by name to lock it, unlock it and put it in the
     * foreground.
     */
    private static final String NOTES = "com.example.notes";

    /**
     * Only the email test reads this server, for the mails it received and how many password
     * requests came in.
     */
    @Rule
    public final NetTestSupport server = new NetTestSupport();
    private final Application app = RuntimeEnvironment.getApplication();

    /** ApplicationEx's own start-up, after dropping what an earlier test's application left. */
    public static class FreshApp extends TestApp.Started {
        @Override
        public void onCreate() {
            // This runs before super.onCreate() so the app's own start-up builds fresh lock
            // singletons instead of finding the earlier test's.
            dropLockSingletons();
            super.onCreate();
        }
    }

    @Before
    public void setUp() throws Exception {
        // Under FreshApp, onCreate has already dropped the singletons. Dropping them again would
        // cancel the timer of the monitor the start-up just made.
        if (!(app instanceof FreshApp)) {
            dropLockSingletons();
        }
        ShadowSettings.setCanDrawOverlays(true);
        // The two installed apps give the lock lists rows whose labels row() finds by text.
        TestApp.install("com.facebook.orca", "Messenger");
        TestApp.install(NOTES, "Notes");
    }

    @After
    public void tearDown() {
        // Singletons are also dropped after each test, so the monitor's poll timer stops instead
        // of running into the next test.
        dropLockSingletons();
    }

    @Test
    public void homeListsTheAppsAndATapLocksOne() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This is a plain click, without tap()'s size check. The intent it starts is then replayed
        // to build the lock screen.
        main.findViewById(R.id.iv_app_lock).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(AppLockActivity.class.getName(), started.getComponent().getClassName());
        Activity lock = Robolectric.buildActivity(AppLockActivity.class, started).setup().get();

        await(() -> row(lock, "Messenger") != null && row(lock, "Notes") != null);
        // The row's add button toggles the lock. The change reaches LockerAppManager only after a
        // delay, hence the wait.
        tap(row(lock, "Notes").findViewById(R.id.addBtn));
        await(() -> LockerAppManager.getInstance().getAllLockedPackages().contains(NOTES));
    }

    @Test
    public void appPassedInIsLockedOnceAndStaysUnlockedAfterTheScreenResumes() throws Exception {
        setPin();
        // The extra names an app to lock as the screen opens, with one toast to say so.
        Intent intent = new Intent(app, AppLockActivity.class).putExtra("extra_to_lock_specified_app", NOTES);
        ActivityController<AppLockActivity> screen = Robolectric.buildActivity(AppLockActivity.class, intent).setup();
        Activity lock = screen.get();
        await(() -> LockerAppManager.getInstance().getAllLockedPackages().contains(NOTES) && row(lock, "Notes") != null);
        assertEquals("says locked once", 1, ShadowToast.shownToastCount());

        tap(row(lock, "Notes").findViewById(R.id.addBtn));
        await(() -> !LockerAppManager.getInstance().getAllLockedPackages().contains(NOTES));
        // Pause and resume check that the extra is not applied a second time.
        screen.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("shown unlocked", R.drawable.a10, icon(row(lock, "Notes"), R.id.addBtn));
        assertEquals("no second toast", 1, ShadowToast.shownToastCount());
        assertFalse(LockerAppManager.getInstance().getAllLockedPackages().contains(NOTES));
    }

    @Test
    public void pinSetThenAppLockAsksForItAndAcceptsTheRightOneAfterAWrongOne() throws Exception {
        // Notes is locked but no PIN is set yet, so the lock screen shows its setting guide.
        lockNotes();
        Activity lock = Robolectric.buildActivity(AppLockActivity.class).setup().get();
        await(() -> shown(lock.getWindow().getDecorView(), R.id.layout_app_lock_setting_guide) != null);
        tap(shown(lock.getWindow().getDecorView(), R.id.layout_app_lock_setting_guide));

        Activity set = start(shadowOf(lock).getNextStartedActivity(), LockPreferenceActivity.class);
        // The switch opens PIN entry. The same four digits typed twice set the PIN.
        tap(set.findViewById(R.id.iv_switch));
        type(set, "1234");
        type(set, "1234");
        assertTrue("a PIN entered twice alike is set", set.isFinishing());
        assertEquals(4, shadowOf(set).getResultCode());

        // The set screen starts App lock again, which in turn asks for the new PIN through a
        // log-in screen.
        Activity again = start(shadowOf(set).getNextStartedActivity(), AppLockActivity.class);
        Activity login = start(shadowOf(again).getNextStartedActivity(), LockPreferenceActivity.class);
        assertTrue("App lock asks for the PIN", login.getIntent().getBooleanExtra("extra_to_login", false));
        type(login, "9999");
        assertFalse(login.isFinishing());
        type(login, "1234");
        assertTrue(login.isFinishing());
        assertEquals("logged in: App lock stays open", Activity.RESULT_CANCELED, shadowOf(login).getResultCode());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as drawn, so the menu's word has its real width
    public void firstEmailFormOnTheLogInSendsThePasswordOnceAndSaysItWasSent() throws Exception {
        setPin();
        lockNotes();
        Activity lock = Robolectric.buildActivity(AppLockActivity.class).setup().get();
        // The test waits until the cover manager holds the locked package. By then the lock screen
        // has started its log-in screen.
        await(() -> LockCoverManager.getInstance().hasLockedPackages());
        Activity login = start(shadowOf(lock).getNextStartedActivity(), LockPreferenceActivity.class);
        // The right-hand menu and then its retrieve item open the email form, which becomes the
        // latest dialog.
        tap(login.findViewById(R.id.layout_right_menu));
        tap(login.findViewById(R.id.layout_retrieve));
        Dialog form = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.email_set_1st)).setText("owner@example.org");
        ((EditText) form.findViewById(R.id.email_set_2nd)).setText("owner@example.org");
        tap(form.findViewById(R.id.set_security_email_Confirm));

        // The wait ends when the server holds one mail and the first sent-dialog no longer shows
        // its progress.
        await(() -> server.get().mails().size() == 1 && !sentDialogs().isEmpty()
                && !sentDialogs().get(0).findViewById(R.id.layout_locker_email_send_progress).isShown());
        Thread.sleep(500); // time for any other request to arrive and be answered
        shadowOf(Looper.getMainLooper()).idle();
        // A second submission or a second dialog would fail these counts.
        assertEquals("requests sent", 1, server.get().count("retrive_password"));
        assertEquals("dialogs showing", 1, sentDialogs().size());
        assertTrue("says sent", sentDialogs().get(0).findViewById(R.id.layout_locker_email_send_success).isShown());
    }

    /**
     * Collects the shown dialogs that are EmailSentDialog and still showing, in the order the
     * shadow lists them.
     */
    private static List<Dialog> sentDialogs() {
        List<Dialog> showing = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof EmailSentDialog && dialog.isShowing()) {
                showing.add(dialog);
            }
        }
        return showing;
    }

    @Test
    @Config(application = FreshApp.class)
    public void lockedAppInTheForegroundGetsTheCoverThatTheRightPinRemoves() throws Exception {
        setPin();
        lockNotes();
        // The usage stats now say Notes just came to the front. The monitor started by FreshApp's
        // start-up is expected to put up the cover.
        toForeground(NOTES);
        // The app's start-up starts the foreground monitor after 10 s.
        await(() -> cover() != null, 20_000);
        assertEquals("Notes", ((TextView) cover().findViewById(R.id.tv_app_name)).getText().toString());
        // Typing the right PIN on the cover's own keypad removes the cover from the window
        // manager.
        type(cover(), "1234");
        assertNull(cover());
    }

    /** A locked app opened in landscape before any PIN is set gets the cover with its set-PIN guide. */
    @Test
    @Config(application = FreshApp.class, qualifiers = "w760dp-h360dp-land-xhdpi")
    public void lockedAppInLandscapeWithoutAPinGetsTheCoverWithItsSetPinGuide() throws Exception {
        // There is no setPin() call here, so no PIN exists when the cover appears.
        lockNotes();
        toForeground(NOTES);
        await(() -> cover() != null, 20_000);
        assertNotNull("set-PIN guide", shown(cover(), R.id.layout_set_pwd_guide));
    }

    @Test
    @Config(application = FreshApp.class)
    public void screenOffSwitchIsStoredAndDecidesWhetherScreenOffLocksAgain() throws Exception {
        setPin();
        lockNotes();
        toForeground(NOTES);
        Activity lock = Robolectric.buildActivity(AppLockActivity.class).setup().get();
        await(() -> LockCoverManager.getInstance().hasLockedPackages());
        shadowOf(lock).getNextStartedActivity(); // the log-in it asks first, done by the user
        // The log-in intent has already been taken, so the menu tap's intent is the next one and
        // must be LockSettingsActivity.
        tap(lock.findViewById(R.id.layout_right_menu));
        Activity settings = start(shadowOf(lock).getNextStartedActivity(), LockSettingsActivity.class);

        // With the screen-off switch at its default, turning the screen off puts the cover up.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        await(() -> cover() != null);
        type(cover(), "1234");
        assertNull(cover());

        // The settings row flips the stored switch. The read below falls back to true, so false
        // can only come from a stored value.
        tap(settings.findViewById(R.id.layout_lock_screen_off));
        assertFalse(PrefsManager.getBoolean("lock_when_screen_off", true));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("switched off, screen off leaves the app open", cover());
    }

    @Test
    public void advancedProtectionKeepsProtectAndUnprotectOverAReopen() throws Exception {
        // Each check opens a new aapsa screen, so the icon shows the state read back from storage,
        // not the one left in the tapped row.
        tap(row(openAapsa(), "Notes").findViewById(R.id.layout_protect_status));
        assertEquals(R.drawable.z72, icon(row(openAapsa(), "Notes"), R.id.iv_protect_status));
        tap(row(openAapsa(), "Notes").findViewById(R.id.layout_protect_status));
        assertEquals(R.drawable.x41, icon(row(openAapsa(), "Notes"), R.id.iv_protect_status));
    }

    private Activity openAapsa() throws Exception {
        Activity screen = Robolectric.buildActivity(aapsa.class).setup().get();
        await(() -> row(screen, "Notes") != null);
        return screen;
    }

    /**
     * Returns the resource id the ImageView's drawable was created from, for comparison with
     * R.drawable ids.
     */
    private static int icon(View row, int imageId) {
        return shadowOf(((ImageView) row.findViewById(imageId)).getDrawable()).getCreatedFromResId();
    }

    private void setPin() {
        // Writes PIN "1234" under R.string.b45, plus the R.string.b41/b42 pair, in one commit. The
        // tests type the same four digits.
        PreferenceStore store = new PreferenceStore(app, 1);
        store.putValue(R.string.b45, "1234");
        store.putStringPair(R.string.b41, R.string.b42);
        store.commitChanges();
    }

    private void lockNotes() throws Exception {
        LockerAppManager.getInstance().addLockedApp(NOTES);
        await(() -> LockerAppManager.getInstance().getAllLockedPackages().contains(NOTES));
    }

    /** The usage stats as the system keeps them when the app has just moved to the foreground. */
    private void toForeground(String pkg) {
        // Worked values: first seen a minute ago, last stamp ten minutes ahead, last used now, so
        // the present moment falls inside the stats' span.
        long now = System.currentTimeMillis();
        UsageStats stats = ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(pkg)
                .setFirstTimeStamp(now - 60_000).setLastTimeStamp(now + 600_000).setLastTimeUsed(now).build();
        stats.mLastEvent = 1; // MOVE_TO_FOREGROUND
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE))
                .addUsageStats(UsageStatsManager.INTERVAL_BEST, stats);
    }

    private <T extends Activity> T start(Intent intent, Class<T> screen) {
        assertNotNull(screen.getSimpleName() + " is started", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The lock cover as the app added it to the window manager, or null. */
    private View cover() {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (view.findViewById(R.id.layout_coverView) != null) {
                return view;
            }
        }
        return null;
    }

    /** The list row (App lock's or aapsa's) that shows the given app name. */
    private static View row(Activity screen, String label) {
        return row(screen.getWindow().getDecorView(), label);
    }

    private static View row(View view, String label) {
        // Matches a TextView with either id whose text equals the label. contentEquals compares
        // the characters, so styled text still matches. The matched view's parent is taken as the
        // row, and null comes back when nothing matches.
        View name = TestApp.find(view, v -> (v.getId() == R.id.tv_processname || v.getId() == R.id.tv_app_name)
                && label.contentEquals(((TextView) v).getText()));
        return name == null ? null : (View) name.getParent();
    }

    private static View shown(View root, int id) {
        View view = root.findViewById(id);
        return view != null && view.isShown() ? view : null;
    }

    private static void type(Activity screen, String pin) {
        type(screen.getWindow().getDecorView(), pin);
    }

    private static void type(View root, String pin) {
        // One tap per character, on the button showing that digit, so "1234" is four taps.
        for (char c : pin.toCharArray()) {
            tap(key(root, String.valueOf(c)));
        }
    }

    private static View key(View root, String digit) {
        return TestApp.find(root, v -> v instanceof Button && v.isShown() && digit.contentEquals(((Button) v).getText()));
    }

    /** A finger's tap at the middle of a shown view at least 48 dp each way: whatever lies on top gets it. */
    private static void tap(View view) {
        // The looper is drained first so pending layout gives the view its real size and position.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(view);
        // At xhdpi (density 2.0) this is 96 pixels, so a 90-pixel-wide button would fail.
        float minimum = 48 * view.getResources().getDisplayMetrics().density;
        assertTrue("shown", view.isShown());
        assertTrue("finger-size " + view.getWidth() + "x" + view.getHeight(), view.getWidth() >= minimum && view.getHeight() >= minimum);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Worked example: a 100×100 view at window position (20, 300) is tapped at (70, 350).
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        // Down and up share one timestamp and go to the root view, so touch dispatch picks the
        // target as it would on a device.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        await(condition, 10_000);
    }

    private static void await(Callable<Boolean> condition, long millis) throws Exception {
        TestApp.await(condition, millis, 20);
    }

    /** Robolectric keeps singletons from earlier tests: the lock's are dropped (the monitor stopped). */
    static void dropLockSingletons() {
        // The old monitor's pollTimer is cancelled first, so its thread stops before the instance
        // is dropped.
        Object monitor = instance(ForegroundAppMonitor.class, "instance");
        if (monitor != null) {
            Timer timer = (Timer) instance(monitor, "pollTimer");
            if (timer != null) {
                timer.cancel();
            }
        }
        // Still-registered instances are taken off the default EventBus while they can be reached.
        // After the reset they no longer can.
        for (Class<?> c : new Class<?>[]{LockCoverManager.class, ForegroundAppMonitor.class, InstalledAppsCache.class}) {
            Object old = instance(c, "instance");
            if (old != null && EventBus.getDefault().isRegistered(old)) {
                EventBus.getDefault().unregister(old);
            }
        }
        TestApp.resetSingletons(LockCoverManager.class, ForegroundAppMonitor.class, InstalledAppsCache.class,
                DatabaseManager.class, LockerAppManager.class, ReceiverRegistry.class);
    }

    /**
     * owner is either a Class, for a static field read with a null target, or an object, for its
     * instance field. Only fields declared on that exact class are found. Any reflection failure
     * becomes an IllegalStateException.
     */
    private static Object instance(Object owner, String name) {
        try {
            Class<?> c = owner instanceof Class ? (Class<?>) owner : owner.getClass();
            Field field = c.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner instanceof Class ? null : owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
