package com.security.antivirus.scan.manager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;

import com.security.antivirus.scan.app.ApplicationEx;
import com.security.antivirus.scan.broadcast.ar;
import com.security.antivirus.scan.engine.storage.model.entity.ThreatItem;
import com.security.antivirus.scan.event.ScheduledScanChangedEvent;
import com.security.antivirus.scan.manager.notification.NotificationHelper;
import com.security.antivirus.scan.model.entity.ActionResult;
import com.security.antivirus.scan.task2.ScanTaskQueue;
import com.security.antivirus.scan.task2.TimedAction;
import com.security.antivirus.scan.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Scheduled scan: the time of day (lakhm_motion_res_sc_tim, ms after midnight), the interval in
 * days (lakhm_bo_sett_sc_an_dy_tim) and the service time left (lakhm_scan_service_maturity_time).
 * While the switch is on and days are left, the next scan time gets an alarm (alarm_type 64), at
 * which the apps are scanned in the background; once the days have run out, the expiry notice.
 */
public class ScanScheduler {
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private static volatile ScanScheduler instance = null;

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
    public void onEventAsync(ScheduledScanChangedEvent event) {
        schedule();
    }

    /** The scan time of day. With none picked, the minute that ScheduledScanCard shows then (the
     *  time of day now) is kept as the scan time. */
    public synchronized long getBaseTime() {
        if (!PrefsManager.contains("lakhm_motion_res_sc_tim")) {
            long now = System.currentTimeMillis() - TimeUtil.getDayStartTime();
            PrefsManager.putLong("lakhm_motion_res_sc_tim", now - now % DateUtils.MINUTE_IN_MILLIS);
        }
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
        long next = TimeUtil.getDayStartTime() + getBaseTime();
        if (next <= now) {
            next += PrefsManager.getInt("lakhm_bo_sett_sc_an_dy_tim", 1) * DAY;
        }
        return next;
    }

    public String getNextScanDate() {
        return TimeUtil.formatDateTime(getNextScanTime());
    }

    /** The alarm went off (broadcast/ar, alarm_type 64). */
    public void runScheduledScan() {
        if (getRemainingDays(System.currentTimeMillis()) == 0) {
            NotificationHelper.getInstance().sendScanTimeExpireNotification();
            schedule();
            return;
        }
        // The virus and malware step of the full scan (flags 8 and 64), without its screen.
        ScanTaskQueue queue = new ScanTaskQueue(new TimedAction.Listener() {
            @Override
            public void onStarted(ActionResult result) {
            }

            @Override
            public void onRunning(ActionResult result) {
            }

            @Override
            public void onFinished(ActionResult result) {
                report(result);
            }

            @Override
            public void onCancelled(ActionResult result) {
                report(result);
            }
        }, 72);
        queue.reset();
        queue.postNow();
    }

    /** Stores the threats and the report that BoostReportCard shows, posts the result, re-arms. */
    @SuppressWarnings("unchecked")
    private void report(ActionResult result) {
        List<ThreatItem> threats = result.data == null ? new ArrayList<ThreatItem>() : (List<ThreatItem>) result.data;
        for (ThreatItem item : threats) {
            SecurityStatusManager.getInstance().addApp(item);
        }
        long now = System.currentTimeMillis();
        PrefsManager.putLong("lakhm_bo_rep_scan_time", now);
        PrefsManager.putLong("lakhm_bo_rep_scan_time_true", now);
        PrefsManager.putInt("lakhm_last_rep_scan_pro_num", threats.size());
        PrefsManager.putInt("lakhm_last_scan_ppa_num_reb", result.countOfAppScanned);
        PrefsManager.putInt("lakhm_me_an_sc_pro_app_num_red", PrefsManager.getInt("lakhm_me_an_sc_pro_app_num_red", 0) + threats.size());
        PrefsManager.increment("lakhm_bo_rep_sacn_day");
        NotificationHelper.getInstance().sendAutoScanExpireNotification(threats.size());
        EventBus.getDefault().post(new ScheduledScanChangedEvent());
    }

    private void schedule() {
        Context context = ApplicationEx.getInstance();
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent("com.security.antivirus.scan.action.alarm");
        intent.setClass(context, ar.class);
        intent.putExtra("alarm_type", 64);
        PendingIntent pi = PendingIntent.getBroadcast(context, 64, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if (PrefsManager.getBoolean("lakhm_switch_checked", false) && getRemainingDays(System.currentTimeMillis()) > 0) {
            am.set(AlarmManager.RTC_WAKEUP, getNextScanTime(), pi);
        } else {
            am.cancel(pi);
        }
    }
}
