/*
 * Keeps one shared view of device state, fed by a broadcast receiver and a phone-state listener:
 * whether the screen is off, whether a flip cover is open and whether a call is active.
 * getInstance builds the monitor once. Its constructor registers the receiver at once and posts
 * the call-listener registration to a background executor. On screen off, the receiver updates the
 * flags and, while charging with the screen saver enabled, checks isCallingNow and the cover flag
 * before it may start aqcc after a delay. Callers read the state through isScreenOff, getCoverOpen
 * and isCallingNow.
 */
package com.security.antivirus.scan.manager;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.security.antivirus.scan.activity.aqcc;
import com.security.antivirus.scan.app.ApplicationEx;
import com.security.antivirus.scan.concurrent.AsyncExecutor;
import com.security.antivirus.scan.event.UserPresentEvent;
import com.security.antivirus.scan.log.DebugTrace;
import com.security.antivirus.scan.log.LogUtil;
import com.security.antivirus.scan.util.AppUtils2;
import com.security.antivirus.scan.util.DebugConfig;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Tracks screen, cover and call state.
 */
public class ScreenStateMonitor {

    /**
     * Monitor state for outgoing/incoming call.
     */
    class CallStateListener extends PhoneStateListener {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // Ringing and off-hook both count as in a call, so the flag is true from the first
            // ring until the line goes idle; any other state value leaves it unchanged.
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    ScreenStateMonitor.this.inCall = true;
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    ScreenStateMonitor.this.inCall = true;
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    ScreenStateMonitor.this.inCall = false;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Check whether an app that handles calls is in the foreground.
     *
     * @return True if the foreground app handles calls.
     */
    public static boolean isDialerInForeground() {
        // Collects every package with an activity that resolves the call intent, then checks
        // whether the foreground process or top task belongs to one of them.
        Intent intent = new Intent(Intent.ACTION_CALL);
        final Context context = ApplicationEx.getInstance();
        final PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> listInfo = null;
        try {
            // If the query throws, listInfo stays null and the method returns false.
            listInfo = packageManager.queryIntentActivities(intent, 1);
        } catch (Exception e){
        }
        boolean isCallActivity = false;
        if (context != null && null != listInfo) {
            final List<String> allDialerPackages = new ArrayList<>();
            for (ResolveInfo info: listInfo) {
                allDialerPackages.add(info.activityInfo.packageName);
            }
            // Devices above API 20 read the first running app process; older ones read the top
            // activity of the most recent task.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                final List<ActivityManager.RunningAppProcessInfo> processInfoList = activityManager.getRunningAppProcesses();
                if (null != processInfoList && processInfoList.size() != 0) {
                    // Only the first entry of the process list is compared, and by process name
                    // against package names, so a process named differently from its package does
                    // not match.
                    isCallActivity = allDialerPackages.contains(processInfoList.get(0).processName);
                }
            } else {
                final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                final List<ActivityManager.RunningTaskInfo> taskInfoList = activityManager.getRunningTasks(1);
                if (null != taskInfoList && taskInfoList.size() != 0) {
                    String topActivity = taskInfoList.get(0).topActivity.getPackageName();
                    isCallActivity = allDialerPackages.contains(topActivity);
                }
            }
        }
        return isCallActivity;
    }

    /**
     * Create the monitor and start listening for screen and call state.
     */
    private ScreenStateMonitor() {
        // Field initializers, including context and screenReceiver, run before this body, so the
        // receiver registration below already sees both set.
        this.coverOpen = true;
        this.inCall = false;
        registerScreenReceiver();
        if (DebugConfig.DEBUG) {
            LogUtil.logDebug("-screen-saver-", DebugTrace.getStackFrameInfo(1));
        }

        // Because the listener is registered on the executor, inCall stays false, and
        // telephonyManager and callStateListener stay null, until the posted task has run.
        AsyncExecutor.post(new Runnable() {
            @Override
            public void run() {
                callStateListener = new CallStateListener();
                telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                telephonyManager.listen(callStateListener,
                        PhoneStateListener.LISTEN_CALL_STATE);
            }
        });
    }

    /**
     * Listener of the call state.
     */
    PhoneStateListener callStateListener;

    /**
     * The single instance.
     */
    private static ScreenStateMonitor instance = null;

    /**
     * Get the instance or create a new one.
     *
     * @return The monitor instance.
     */
    public static ScreenStateMonitor getInstance() {
        // The first call builds the monitor and registers its receiver; later calls return that
        // same object.
        if (null != instance) {
            return instance;
        }

        instance = new ScreenStateMonitor();
        return instance;
    }

    /**
     * Register broadcast receiver for all screen change related events.
     */
    private void registerScreenReceiver() {
        // create intent filters with all screen state actions
        IntentFilter f = new IntentFilter();
        f.addAction(Intent.ACTION_SCREEN_ON);
        f.addAction(Intent.ACTION_SCREEN_OFF);
        f.addAction(Intent.ACTION_USER_PRESENT);
        // Cover actions from several vendors share one filter; onReceive tells them apart by
        // action string.
        f.addAction("com.samsung.cover.OPEN");
        f.addAction("com.samsung.ssrm.COVER_OPEN"); // samsung
        f.addAction("com.huawei.android.cover.STATE"); // HuaWei
        f.addAction("com.lge.android.intent.action.ACCESSORY_COVER_EVENT");
        // register our receiver with the filters
        context.registerReceiver(screenReceiver, f);
    }

    /**
     * An instance of application's context.
     */
    private Context context = ApplicationEx.getInstance();

    private boolean coverOpen = true;
    private boolean inCall = false;

    /**
     * True when either a calling app is in the foreground or the listener last saw ringing or
     * off-hook, so a call counts even before the posted listener registration has run.
     */
    public boolean isCallingNow(){
        boolean isCallingStatus = isDialerInForeground();
        if (DebugConfig.DEBUG) {
            LogUtil.logDebug("-screen-saver-", "isCallingStatus: "+isCallingStatus + ", isCalling: "+inCall);
        }
        if (isCallingStatus || inCall){
            return true;
        }
        return false;
    }


    public boolean getCoverOpen(){
        return coverOpen;
    }

    /**
     * Starts false and only the receiver changes it: set on screen off, cleared on user present.
     */
    private AtomicBoolean screenOff = new AtomicBoolean();

    /**
     * Get a flag if the device's screen is off.
     *
     * @return True if screen is off.
     */
    public boolean isScreenOff() {
        return screenOff.get();
    }

    /**
     * Instance of telephony manager service.
     **/
    private TelephonyManager telephonyManager;



    /**
     * An instance of screen on/off broadcast receiver.
     */
    private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (DebugConfig.DEBUG) {
                LogUtil.logDebug("-screen-saver-", "screenSaver action: " + action);
            }
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                // screen on alone leaves the screen-off flag unchanged
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                // Unlocking is what marks the screen as on, and subscribers also receive it as a
                // UserPresentEvent.
                screenOff.set(false);
                EventBus.getDefault().post(new UserPresentEvent());
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                // The flag is set before the launch checks, so it stays true even when a call or a
                // closed cover ends the branch early.
                screenOff.set(true);
                if (AppUtils2.isScreenSaverEnabled() && BatteryChangeManager.getInstance()
                        .isCharging()) {
                    if (isCallingNow()){
                    return;                        
                    }
                    // Uses the cover state from the most recent vendor broadcast; a closed cover
                    // stops the launch.
                    if (!getCoverOpen()) return;

                    try {
                        boolean on = ServerConfigManager.getValue("",
                                Boolean.class);
                        // If the quick-charge preference was never stored, the value from the
                        // server config is used instead.
                        boolean quickChargeScreenOn = PrefsManager.getBoolean("quick_charging_enable",
                                on);
                        long cwsxdEnableTime = PrefsManager.getLong("cwsxd_enable_time", 0L);
                        long currentTime = System.currentTimeMillis();
                        // Needs the preference, the server flag and more than 15,000 ms since the
                        // stored cwsxd_enable_time; an enable time 10 seconds ago, for example,
                        // blocks the launch.
                        if (quickChargeScreenOn && (currentTime - cwsxdEnableTime > 15 * 1000) && on) {
                            long dayNumber = InstallTimeTracker.getInstance().getFirstInstallServerTime();
                            // The integer from the server is multiplied by 3,600,000 ms, so it is
                            // read as hours: 24 gives 86,400,000 ms.
                            long quickChargeCountDayLimit = ServerConfigManager.getValue("", Integer.class) * 3600000L;
                            long serverTime = PrefsManager.getLong("last_server_time", 0L);
                            // A first-install time of zero or less never passes. Otherwise the
                            // stored server time must exceed the install time by more than the
                            // limit: install at T, server time T + 90,000,000 and a 24-hour limit
                            // pass.
                            if (dayNumber > 0 && ((serverTime - dayNumber) > quickChargeCountDayLimit)) {
                                // The start runs 1.5 seconds later on the executor; an exception
                                // thrown anywhere in this block is swallowed, so nothing is
                                // started.
                                AsyncExecutor.postDelayed(1500L, new Runnable() {
                                    @Override
                                    public void run() {
                                        aqcc.start(context);
                                    }
                                });
                            }
                        }
                    } catch (Exception e){}
                }
            } else if (action.equals("com.samsung.cover.OPEN")) {
                // A missing extra reads as false, so a cover broadcast without it marks the cover
                // closed.
                coverOpen = intent.getBooleanExtra("coverOpen", false);
            } else if (action.equals("com.samsung.ssrm.COVER_OPEN")) {
                coverOpen = intent.getBooleanExtra("coverOpen", false);
            } else if (action.equals("com.huawei.android.cover.STATE")) {
                coverOpen = intent.getBooleanExtra("coverOpen", false);
            } else if (action.equals("com.lge.android.intent.action.ACCESSORY_COVER_EVENT")) {
                // This action carries an integer state where zero means open and any other value
                // closed; a missing extra reads as zero, so the cover counts as open.
                int coverState = intent.getIntExtra("com.lge.intent.extra.ACCESSORY_COVER_STATE", 0);
                if (coverState != 0) {
                    coverOpen = false;
                } else {
                    coverOpen = true;
                }
            }
        }
    };

}
