package com.security.antivirus.scan.caller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.security.antivirus.scan.TestApp;
import com.security.antivirus.scan.R;
import com.security.antivirus.scan.activity.AddBlackNumberActivity;
import com.security.antivirus.scan.caller.manager.CallerService;
import com.security.antivirus.scan.caller.manager.casr;

import com.security.antivirus.scan.manager.PrefsManager;
import com.security.antivirus.scan.net.NetTestSupport;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

/** A number put on the block list by hand is blocked when it rings, in either form, and logged once. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class CallBlockingTest {
    @Rule
    public final NetTestSupport server = new NetTestSupport();
    private Context context;
    private ShadowTelephonyManager telephony;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        telephony = shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        telephony.setNetworkCountryIso("us");
        CallerService.getInstance().clearCallHistory();

        AddBlackNumberActivity form = Robolectric.buildActivity(AddBlackNumberActivity.class).setup().get();
        ((EditText) form.findViewById(R.id.et_number)).setText("555 123 4567");
        ((EditText) form.findViewById(R.id.et_zip_code)).setText(String.format(context.getString(R.string.b15), "1"));
        form.findViewById(R.id.btn_caller_add).performClick();
    }

    @Test
    public void blackListedNumberIsBlockedAndLoggedOnce() throws Exception {
        ring("+1 555-123-4567");
        assertHistorySize(1);
        ring("5551234567");
        assertHistorySize(2);
    }

    @Test
    public void topSpamNumberFromTheServerIsBlocked() throws Exception {
        telephony.setNetworkCountryIso("gb");
        CallerService.getInstance().syncTopSpam();
        NetTestSupport.await(() -> PrefsManager.getBoolean("local_top_spam_updated", false));
        ring("2079460958");
        assertHistorySize(1);
    }

    @Test
    public void unknownNumberIsNotBlocked() throws Exception {
        ring("5559876543");
        assertHistorySize(0);
    }

    /** A ringing call as API 28+ reports it: PHONE_STATE with the number, then again without it. */
    private void ring(String number) {
        telephony.setCallState(TelephonyManager.CALL_STATE_RINGING, number);
        casr receiver = new casr();
        receiver.onReceive(context, phoneState(number));
        receiver.onReceive(context, phoneState(null));
        telephony.setCallState(TelephonyManager.CALL_STATE_IDLE, null);
    }

    private static Intent phoneState(String number) {
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        intent.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING);
        if (number != null) {
            intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        }
        return intent;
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
        idle(2500);
        assertEquals(expected, CallerService.getInstance().getCallHistory().size());
    }

    private static void idle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
    }
}
