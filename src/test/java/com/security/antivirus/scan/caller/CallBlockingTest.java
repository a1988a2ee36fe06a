/*
 * Robolectric tests of call blocking and the caller screen. Each test starts from fresh caller
 * singletons, then either fakes incoming calls or drives the block-list screens by taps. A call is
 * faked by setting the shadow telephony state and sending PHONE_STATE broadcasts through send(),
 * which drains the main looper so the receiver has run by the time it returns. The block history
 * is written after a delay, so the checks go through idle() and assertHistorySize(), which poll in
 * real time while draining the looper.
 */
package com.security.antivirus.scan.caller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.security.antivirus.scan.R;
import com.security.antivirus.scan.TestApp;
import com.security.antivirus.scan.activity.AddBlackNumberActivity;
import com.security.antivirus.scan.activity.CallerIdActivity;
import com.security.antivirus.scan.caller.manager.CallerInfoProvider;
import com.security.antivirus.scan.caller.manager.CallerService;
import com.security.antivirus.scan.database.DatabaseManager;
import com.security.antivirus.scan.manager.PrefsManager;
import com.security.antivirus.scan.net.NetTestSupport;
import com.security.antivirus.scan.view.CallerReminderView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Calls as PHONE_STATE broadcasts to the receiver the app registers at its start (the real
 *  ApplicationEx), and the caller screen's block list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class CallBlockingTest {
    @Rule
    public final NetTestSupport server = new NetTestSupport();
    private final Application app = RuntimeEnvironment.getApplication();
    private TelephonyManager telephonyManager;
    private ShadowTelephonyManager telephony;

    @Before
    public void setUp() {
        // An earlier test's application left its database and caller service (still on the bus) behind.
        EventBus.getDefault().unregister(CallerService.getInstance());
        // This runs only after the old service has been unregistered above, because once the cache
        // is reset, getInstance() returns a new service.
        TestApp.resetSingletons(DatabaseManager.class, CallerService.class, CallerInfoProvider.class);
        PrefsManager.putBoolean("local_top_spam_updated", true); // no start-up download in these tests
        CallerService.getInstance();
        telephonyManager = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        telephony = shadowOf(telephonyManager);
        // The network country decides how numbers are normalised. Under "us", the form's "555 123
        // 4567" is expected back as "15551234567", and "+1 555-123-4567" must match that stored
        // number.
        telephony.setNetworkCountryIso("us");
        // On API 28 and later the platform puts the incoming number into PHONE_STATE broadcasts
        // only for holders of READ_CALL_LOG, so both permissions are granted before any ring.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG);
    }

    @Test
    public void eachCallIsMatchedWithItsOwnNumber() throws Exception {
        // Worked case: the black number is stored as "15551234567". The first ring, "+1
        // 555-123-4567", must normalise to it and be blocked, giving one history row. The second
        // ring, "5559876543", matches nothing and leaves the count at one.
        CallerService.getInstance().addBlackNumber("15551234567", "", null, null);
        PrefsManager.putBoolean("caller_reminder_enable", true);
        ShadowSettings.setCanDrawOverlays(true);

        ring("+1 555-123-4567", false);
        assertHistorySize(1);
        hangUp();
        // Here the numberless broadcast comes first, so the number arrives only in the second one.
        // The call must be matched on that number, not on the blocked number from the call before.
        ring("5559876543", true);
        // The wait is longer than the one-second history delay, so any row wrongly written for
        // this call would already show.
        idle(1500);
        assertEquals("the unknown call is not blocked", 1, CallerService.getInstance().getCallHistory().size());
        CallerReminderView reminder = null;
        // If several reminders are in the shadow window manager, the last one is kept. If there
        // are none, the assertion below fails with a NullPointerException.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews()) {
            if (view instanceof CallerReminderView) {
                reminder = (CallerReminderView) view;
            }
        }
        assertEquals("5559876543", ((TextView) reminder.findViewById(R.id.tv_caller_phone_number)).getText().toString());
        hangUp();
    }

    @Test
    public void topSpamNumberFromTheServerIsBlocked() throws Exception {
        // The sync fetches its list from the rule's server while the network country is "gb". The
        // later ring uses a number that is expected to be on that list.
        telephony.setNetworkCountryIso("gb");
        PrefsManager.putBoolean("local_top_spam_updated", false);
        CallerService.getInstance().syncTopSpam();
        NetTestSupport.await(() -> PrefsManager.getBoolean("local_top_spam_updated", false));
        // No number is stored locally in this test, so only the synced list can block this call.
        ring("2079460958", false);
        assertHistorySize(1);
        hangUp();
    }

    @Test
    public void callerScreenAddsAndRemovesBlockedNumbers() throws Exception {
        ActivityController<CallerIdActivity> screen = Robolectric.buildActivity(CallerIdActivity.class).setup();
        tap(screen.get().findViewById(R.id.btn_add_black_number));
        Intent started = shadowOf(screen.get()).getNextStartedActivity();
        Activity form = Robolectric.buildActivity(AddBlackNumberActivity.class, started).setup().get();
        tap(form.findViewById(R.id.btn_caller_add));
        // Tapping add with the number field empty shows the R.string.b14 text and keeps the form
        // open.
        assertEquals(app.getString(R.string.b14), ShadowToast.getTextOfLatestToast());
        assertFalse("an empty number is refused", form.isFinishing());
        ((EditText) form.findViewById(R.id.et_number)).setText("555 123 4567");
        tap(form.findViewById(R.id.btn_caller_add));
        assertTrue(form.isFinishing());

        screen.pause().resume();
        idle(100);
        ListView list = screen.get().findViewById(R.id.lv_black_list);
        assertEquals(1, list.getChildCount());
        assertEquals("15551234567", ((TextView) list.getChildAt(0).findViewById(R.id.tv_caller_detail)).getText().toString());
        // Removing the row must both empty the service's black list and switch the screen to its
        // empty-list text.
        tap(list.getChildAt(0).findViewById(R.id.btn_remove));
        assertTrue(CallerService.getInstance().getBlackNumbers().isEmpty());
        assertEquals(View.VISIBLE, screen.get().findViewById(R.id.tv_black_list_empty).getVisibility());
    }

    /** A ringing call as API 28+ reports it: PHONE_STATE twice, once without the number. */
    private void ring(String number, boolean numberlessFirst) {
        telephony.setCallState(TelephonyManager.CALL_STATE_RINGING, number);
        // Example: numberlessFirst true sends RINGING without the number extra, then RINGING with
        // it. False sends them the other way round.
        send(TelephonyManager.EXTRA_STATE_RINGING, numberlessFirst ? null : number);
        send(TelephonyManager.EXTRA_STATE_RINGING, numberlessFirst ? number : null);
    }

    private void hangUp() {
        telephony.setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        send(TelephonyManager.EXTRA_STATE_IDLE, null);
        // The listener removes itself at IDLE; the shadow's listen() puts it back after that call.
        telephonyManager.listen(telephony.getListener(), PhoneStateListener.LISTEN_NONE);
    }

    private void send(String state, String number) {
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state);
        if (number != null) {
            intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        }
        app.sendBroadcast(intent);
        // Draining the main looper runs the receiver's onReceive before send() returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A control a finger can hit: shown, at least 48dp each way, then tapped. */
    private static void tap(View view) {
        // At the xhdpi density set in @Config (2.0), the minimum is 96 pixels each way.
        float min = 48 * view.getResources().getDisplayMetrics().density;
        assertTrue(view.isShown() && view.getWidth() >= min && view.getHeight() >= min);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The history is written 1 s after the block; waits for it and then some for a second row. */
    private static void assertHistorySize(int expected) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (CallerService.getInstance().getCallHistory().size() < expected) {
            if (System.currentTimeMillis() > end) {
                fail("no block history row");
            }
            idle(10);
        }
        // The extra 1.5 s matters when one row is expected: a second row from a repeated block
        // would raise the count to two and fail the check below.
        idle(1500);
        assertEquals(expected, CallerService.getInstance().getCallHistory().size());
    }

    private static void idle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        // The do-while drains the looper at least once, even for a zero wait. The short sleep
        // gives background threads time to post work to the looper.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
    }
}
