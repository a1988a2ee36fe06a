/*
 * Tracks each phone call through Android call-state callbacks and turns the transitions into
 * events on the default EventBus. onReceive stores the number from the broadcast in a static field
 * and then registers one of two static listeners: outgoingCallListener after a new-outgoing-call
 * broadcast, and incomingCallListener after any other broadcast. Each listener reads the state
 * back from the shared static telephonyManager, builds a CallerInfo through CallerService, posts a
 * result when a call starts and another when it ends, and unregisters itself, so a later broadcast
 * must register it again. Subscribers such as CallerService decide what happens to the call.
 */
package com.security.antivirus.scan.caller.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.security.antivirus.scan.event.CallAnsweredEvent;
import com.security.antivirus.scan.caller.b.BlackResult;
import com.security.antivirus.scan.caller.b.ContactResult;
import com.security.antivirus.scan.caller.b.SpamResult;
import com.security.antivirus.scan.caller.b.UnknownResult;
import com.security.antivirus.scan.caller.a.CallerInfo;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;

public class CallStateReceiver extends BroadcastReceiver {

    /**
     * Set by every onReceive and read by both listeners, so the listeners depend on a broadcast
     * having arrived first.
     */
    private static TelephonyManager telephonyManager;
    /**
     * Incoming number from the phone-state broadcasts; it is null between calls, and
     * incomingCallListener stops early while it is null.
     */
    private static String lastNumber;
    /**
     * Number from the new-outgoing-call broadcast, or "" when the extra is missing.
     */
    private static String outgoingNumber;

    /**
     * Guards the incoming listener's null check of lastNumber together with the CallerInfo lookup
     * that uses it.
     */
    private static Object lock = new Object();
    /**
     * State seen on the outgoing listener's previous callback; it is static, so it outlives each
     * call, and it starts at IDLE.
     */
    public static int lastCallState = TelephonyManager.CALL_STATE_IDLE;

    /**
     * Outgoing-call sequence: the first OFFHOOK posts a resolved UnknownResult carrying the start
     * time, and OFFHOOK followed by IDLE posts a resolved SpamResult with the end time, drops the
     * CallerInfo and unregisters. Both results are marked resolved, so CallerService shows no
     * reminder view for calls the user placed.
     */
    private static PhoneStateListener outgoingCallListener = new PhoneStateListener() {

        CallerInfo callerInfo;

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            // The state is read from the TelephonyManager rather than taken from the callback
            // argument.
            int callState = telephonyManager.getCallState();

            switch (callState) {
                case TelephonyManager.CALL_STATE_IDLE:
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    if (null == callerInfo || TelephonyManager.CALL_STATE_RINGING == callState) {
                        callerInfo = CallerService.getInstance().buildCallerInfo(outgoingNumber);
                    }
                    // Only the first OFFHOOK of a call posts; repeated OFFHOOK callbacks find
                    // lastCallState already OFFHOOK.
                    if (lastCallState != TelephonyManager.CALL_STATE_OFFHOOK) {
                        UnknownResult result = new UnknownResult(outgoingNumber);
                        result.isResolved = true;
                        callerInfo.startTime = System.currentTimeMillis();
                        result.info = callerInfo;
                        EventBus.getDefault().post(result);
                    }
                    break;
            }
            // Example: IDLE, OFFHOOK, IDLE posts UnknownResult on the second callback and
            // SpamResult on the third; an IDLE with no OFFHOOK before it posts nothing here.
            if (callState == TelephonyManager.CALL_STATE_IDLE
                    && lastCallState == TelephonyManager.CALL_STATE_OFFHOOK) {
                callerInfo.endTime = System.currentTimeMillis();
                SpamResult result = new SpamResult(outgoingNumber);
                result.info = callerInfo;
                result.isResolved = true;
                EventBus.getDefault().post(result);

                callerInfo = null;

                telephonyManager.listen(outgoingCallListener, PhoneStateListener.LISTEN_NONE);
            }
            // Written on every callback, including ones that posted nothing.
            lastCallState = callState;
        }
    };

    /**
     * Incoming-call sequence. The first RINGING posts ContactResult when CallerService.isBlocked
     * matches the number and UnknownResult otherwise, and OFFHOOK posts CallAnsweredEvent. On
     * IDLE, unless the call was blocked, RINGING then OFFHOOK then IDLE posts SpamResult, and
     * RINGING then IDLE posts BlackResult.
     */
    private static PhoneStateListener incomingCallListener = new PhoneStateListener() {

        CallerInfo callerInfo;
        // Set on the first RINGING of a call so that repeated RINGING callbacks post nothing;
        // cleared on IDLE and OFFHOOK.
        private AtomicBoolean handled = new AtomicBoolean(false);

        // State of the previous callback that got past the early returns; it starts at 0, the
        // value of CALL_STATE_IDLE.
        private int lastState;

        // The state just before OFFHOOK, kept so the IDLE branch can tell an answered call
        // (RINGING before OFFHOOK) from other paths into OFFHOOK.
        private int prevState = TelephonyManager.CALL_STATE_IDLE;

        private long lastTime = 0;

        // Whether the current call matched the block list; while set, the IDLE branch posts no
        // end-of-call result.
        private AtomicBoolean blocked = new AtomicBoolean();

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            int callState = telephonyManager.getCallState();
            // CallerInfo is rebuilt on every RINGING callback and whenever none is held. With no
            // number yet, the whole callback returns without touching lastState. An exception from
            // the lookup is swallowed and leaves callerInfo as it was.
            if (null == callerInfo || TelephonyManager.CALL_STATE_RINGING == callState) {
                try {
                    synchronized (lock) {
                        if (null == lastNumber) {
                            return;
                        }
                        callerInfo = CallerService.getInstance().buildCallerInfo(lastNumber);
                    }
                } catch (Exception ex) {
                }
            }
            switch (callState) {
                case TelephonyManager.CALL_STATE_IDLE:
                    handled.set(false);
                    telephonyManager.listen(incomingCallListener, PhoneStateListener.LISTEN_NONE);
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    if (!handled.get()) {
                        callerInfo.startTime = System.currentTimeMillis();
                        handled.set(true);
                        if (CallerService.getInstance().isBlocked(lastNumber)) {
                            blocked.set(true);
                            ContactResult contactResult = new ContactResult(lastNumber);
                            contactResult.info = callerInfo;
                            EventBus.getDefault().post(contactResult);
                        } else {
                            blocked.set(false);
                            UnknownResult unknownResult = new UnknownResult(lastNumber);
                            unknownResult.info = callerInfo;
                            EventBus.getDefault().post(unknownResult);
                        }
                    } else {
                        // A repeated RINGING returns before lastState is written, so lastState
                        // stays RINGING.
                        return;
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    // Records only the state before the first OFFHOOK; for example, RINGING then
                    // OFFHOOK sets prevState to RINGING.
                    if (lastState != TelephonyManager.CALL_STATE_OFFHOOK) {
                        prevState = lastState;
                    }
                    handled.set(false);
                    // The listener stops after the answer, so the IDLE that ends the call reaches
                    // it only after a later broadcast registers it again.
                    telephonyManager.listen(incomingCallListener, PhoneStateListener.LISTEN_NONE);
                    EventBus.getDefault().post(new CallAnsweredEvent());
                    break;
            }

            if (callState == TelephonyManager.CALL_STATE_IDLE) {
                if (!blocked.get()) {
                    callerInfo.endTime = System.currentTimeMillis();
                    // Example: RINGING, OFFHOOK, IDLE leaves lastState OFFHOOK and prevState
                    // RINGING, which gives SpamResult; RINGING, IDLE gives BlackResult.
                    if (lastState == TelephonyManager.CALL_STATE_OFFHOOK && prevState == TelephonyManager.CALL_STATE_RINGING) {
                        SpamResult spamResult = new SpamResult(lastNumber);
                        spamResult.info = callerInfo;
                        EventBus.getDefault().post(spamResult);
                    } else if (lastState == TelephonyManager.CALL_STATE_RINGING) {
                        BlackResult blackResult = new BlackResult(lastNumber);
                        blackResult.info = callerInfo;
                        EventBus.getDefault().post(blackResult);
                    }

                }
                // Cleared so that the next call starts with a fresh lookup.
                callerInfo = null;
            }
            lastState = callState;
        }
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        // Refreshed on each broadcast; both listeners use this static copy.
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
            outgoingNumber = Objects.toString(intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER), "");
            telephonyManager.listen(outgoingCallListener, PhoneStateListener.LISTEN_CALL_STATE);
        } else {
            // PHONE_STATE comes twice on API 28+, once without the number, in either order. The
            // number-less copy keeps the number already received; the end of a call (IDLE) clears
            // it, so the next call's number-less copy waits for that call's own number instead of
            // matching the previous caller's.
            String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
            if (TelephonyManager.EXTRA_STATE_IDLE.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE))) {
                lastNumber = null;
            } else if (number != null) {
                lastNumber = number;
            }
            telephonyManager.listen(incomingCallListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }
}
