package com.security.antivirus.scan.manager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.security.antivirus.scan.app.ApplicationEx;
import com.security.antivirus.scan.event.StubFourteen;
import com.security.antivirus.scan.util.TimeUtil2;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Scheduled scan: the time of day (lakhm_motion_res_sc_tim, ms after midnight), the interval in
 * days (lakhm_bo_sett_sc_an_dy_tim) and the service time left (lakhm_scan_service_maturity_time).
 * While the switch is on and days are left, the next scan time gets a scan reminder alarm.
 */
public class ScanScheduler {
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private static ScanScheduler instance = null;

    public static ScanScheduler getInstance() {
        if (instance == null) {
            synchronized (ScanScheduler.class) {
                if (instance == null) {
                    instance = new ScanScheduler();
                }
            }
        }
        return instance;
    }

    public void register() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        schedule();
    }

    /** The schedule changed (time, interval or days). */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventAsync(StubFourteen event) {
        schedule();
    }

    public long getBaseTime() {
        return PrefsManager.getLong("lakhm_motion_res_sc_tim", 0L);
    }

    /** Whole days left of the scan service, rounded up; 0 once it has run out. */
    public int getRemainingDays(long now) {
        long maturity = PrefsManager.getLong("lakhm_scan_service_maturity_time", 0L);
        if (now >= maturity) {
            return 0;
        }
        return (int) ((maturity - now + DAY - 1) / DAY);
    }

    public long getNextScanTime() {
        long now = System.currentTimeMillis();
        long next = TimeUtil2.getDayStartTime() + getBaseTime();
        if (next <= now) {
            next += PrefsManager.getInt("lakhm_bo_sett_sc_an_dy_tim", 1) * DAY;
        }
        return next;
    }

    public String getNextScanDate() {
        return TimeUtil2.formatDateTime(getNextScanTime());
    }

    private void schedule() {
        Context context = ApplicationEx.getInstance();
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent("com.security.antivirus.scan.action.alarm");
        intent.setPackage(context.getPackageName());
        intent.putExtra("alarm_type", 16);
        PendingIntent pi = PendingIntent.getBroadcast(context, 64, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        long next = getNextScanTime();
        if (PrefsManager.getBoolean("lakhm_switch_checked", false) && getRemainingDays(next) > 0) {
            am.set(AlarmManager.RTC_WAKEUP, next, pi);
        } else {
            am.cancel(pi);
        }
    }
}
