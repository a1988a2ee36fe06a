/*
 * Tracks which app is in the foreground and tells the rest of the app when that changes. Callers
 * register named watchers through setWatching. While a watcher is registered and the platform
 * allows it, a timer polls getForegroundPackage every 500 ms and posts a TextPair of the new and
 * previous package on each change. The applocker watcher follows shouldMonitor, which is
 * re-checked on construction and on lock-related events, and suspend and resume events drop the
 * polling and later restore it. Static helpers answer foreground questions through usage stats,
 * the running-task list, process OOM scores or process importance.
 */
package com.security.antivirus.scan.manager;

import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.Build;

import com.security.antivirus.scan.app.ApplicationEx;
import com.security.antivirus.scan.util.ProcessUtil;
import com.security.antivirus.scan.util.StringUtils;
import com.security.antivirus.scan.util.PackageUtils;
import com.security.antivirus.scan.util.AppUtils2;
import com.security.antivirus.scan.log.LogUtil;
import com.security.antivirus.scan.event.CountHolder;
import com.security.antivirus.scan.event.UsageAccessRevokedEvent;
import com.security.antivirus.scan.event.MonitorSuspendEvent;
import com.security.antivirus.scan.event.MonitorResumeEvent;
import com.security.antivirus.scan.event.TextPair;
import com.security.antivirus.scan.locker.cover.LockCoverManager;
import com.security.antivirus.scan.locker.marker.PatternMarker;
import com.security.antivirus.scan.locker.marker.TextMarker;
import com.security.antivirus.scan.locker.settings.LockerHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.SortedMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ForegroundAppMonitor {

    private static String logTag = ForegroundAppMonitor.class.getSimpleName();
    private static volatile ForegroundAppMonitor instance = null;
    private Context context = ApplicationEx.getInstance();
    /**
     * Registered watchers, keyed by the watcher's hashCode; the value is always 1, so only
     * presence matters.
     */
    private ConcurrentHashMap<Integer, Integer> watcherCounts =
            new ConcurrentHashMap<Integer, Integer>();
    /**
     * Non-null exactly while polling is scheduled; startWatching creates it and stopWatching
     * cancels it.
     */
    private Timer pollTimer = null;
    /**
     * Package seen on the previous poll; it starts empty, so the first non-empty poll always
     * counts as a change.
     */
    private String lastForegroundPackage = "";
    /**
     * Set when a suspend event cancelled the timer, so the matching resume restarts monitoring
     * only in that case.
     */
    private boolean lockedAppForeground;
    private final String applockerKey = "applocker";
    private final String floatwindowKey = "floatwindow";
    /**
     * Watcher keys that a suspend event removes.
     */
    private List<String> protectedKeys = new ArrayList<String>() {{
        add(applockerKey);
        add(floatwindowKey);
    }};
    private List<String> whiteList = new ArrayList<String>();

    private ForegroundAppMonitor() {
        LogUtil.logDebug(logTag, "ForegroundAppMonitor()");
        // Registers before updateMonitor so the event handlers below are active as soon as the
        // monitor exists.
        EventBus.getDefault().register(this);
        updateMonitor();
        whiteList.addAll(AppUtils2.getLauncherPackages());
    }

    public static ForegroundAppMonitor getInstance() {
        if (instance == null) {
            synchronized (ForegroundAppMonitor.class) {
                if (instance == null) {
                    instance = new ForegroundAppMonitor();
                }
            }
        }
        return instance;
    }

    /**
     * Re-reads shouldMonitor and starts or stops the applocker watcher to match.
     */
    public void refreshMonitor() {
        setWatching(shouldMonitor(), applockerKey);
    }

    /**
     * Monitoring is wanted only when the lock screen can be used and at least one package is
     * locked.
     */
    private boolean shouldMonitor() {
        // 两个条件都会先求值
        boolean canLock = LockerHelper.canUseLockScreen(ApplicationEx.getInstance());
        boolean hasLocked = 0 < LockCoverManager.getInstance().loadLockedPackages(false).size();
        return canLock && hasLocked;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PatternMarker aEvent) {
        setWatching(shouldMonitor(), applockerKey);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TextMarker aEvent) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CountHolder aEvent) {
        // Only a count of exactly 2 triggers a re-check; other counts are ignored.
        if (2 == aEvent.getCount())
            setWatching(shouldMonitor(), applockerKey);
    }

    /**
     * Returns true when aPackageName is in the foreground. On Nougat or later, on Lollipop, or
     * when usage access is ready, it compares the name against getForegroundPackage. Otherwise it
     * looks up the process id and treats an OOM score of 100 or less as foreground, and it returns
     * false when no process is found (pid -1).
     */
    public static boolean isAppForeground(final String aPackageName) {
        boolean isForeground = false;
        if (PackageUtils.isNougatOrLater() || PackageUtils.isLollipopDevice()
                || PermissionHelper.isUsageAccessReady()) {
            String foregroundPackage = ForegroundAppMonitor.
                    getForegroundPackage(ApplicationEx.getInstance());
            isForeground = foregroundPackage != null && foregroundPackage.equals(aPackageName);
        } else {
            int pid = ProcessUtil.getPidByName(aPackageName);
            if (pid != -1) {
                int score = ProcessUtil.getOomScoreViaShell(pid);
                if (score <= 100) {
                    isForeground = true;
                }
            }
        }
        return isForeground;
    }

    /**
     * Returns the foreground package name, or the empty string when none is found. From Lollipop
     * on it reads usage stats for the last 200 seconds, sorts them by last-used time and walks
     * from newest to oldest, returning the first package whose private mLastEvent field equals 1.
     * Before Lollipop it takes the top activity of the first running task.
     */
    public static String getForegroundPackage(final Context aContext) {
        String foregroundPackageName = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                try {
                    UsageStatsManager usageStatsManager = (UsageStatsManager) aContext.getSystemService("usagestats");
                    final long statsEndTime = System.currentTimeMillis();
                    final long statsUsageInterval = 200 * 1000;
                    final long statsBeginTime =
                            statsEndTime - statsUsageInterval;
                    List<UsageStats> usageStatsList =
                            usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_BEST,
                                    statsBeginTime, statsEndTime);
                    if (null != usageStatsList) {
                        // Keyed by last-used time, so when two stats share a timestamp only the
                        // later one in list order is kept.
                        SortedMap<Long, UsageStats> usageStatsSortedMap = new TreeMap<Long, UsageStats>();
                        for (UsageStats usageStats : usageStatsList) {
                            usageStatsSortedMap.put(usageStats.getLastTimeUsed(), usageStats);
                        }
                        if (!usageStatsSortedMap.isEmpty()) {
                            List<Object> keys =
                                    Arrays.asList(usageStatsSortedMap.keySet().toArray());
                            for (int i = keys.size() - 1; 0 <= i; i--) {
                                try {
                                    Object key = keys.get(i);
                                    UsageStats usageStats = usageStatsSortedMap.get(key);
                                    // Assigned before the event check, so if no entry matches, the
                                    // oldest entry's package is returned; for example, stats A at
                                    // t=100 and B at t=200, both with lastEvent 2, give A.
                                    foregroundPackageName = usageStats.getPackageName();
                                    Class cls = usageStats.getClass();
                                    Field field = cls.getDeclaredField("mLastEvent");
                                    final int MOVE_TO_FOREGROUND = 1;
                                    int lastEvent = (int) field.get(usageStats);
                                    if (MOVE_TO_FOREGROUND == lastEvent) {
                                        return usageStats.getPackageName();
                                    }
                                } catch (Exception e) {
                                    // Any failure while reading the field ends the walk and keeps
                                    // the package name assigned so far.
                                    break;
                                } catch (Throwable e) {
                                    break;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                }
            } catch (Throwable e) {
            }
        } else {
            ActivityManager am = (ActivityManager) aContext.getSystemService(Context.ACTIVITY_SERVICE);
            // Asks for one task only, the one on top.
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            if (tasks != null && tasks.size() != 0) {
                foregroundPackageName = tasks.get(0).topActivity.getPackageName();
            }
        }
        return foregroundPackageName;
    }

    /**
     * True only when a running process named exactly aPackageName reports foreground importance;
     * any exception, including one from a null process list, yields false.
     */
    public static boolean isProcessImportant(String aPackageName) {
        try {
            ActivityManager activityManager =
                    (ActivityManager) ApplicationEx.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo processInfo : activityManager.getRunningAppProcesses()) {
                if (processInfo.processName.equals(aPackageName)) {
                    if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
        }
        return false;

    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventAsync(MonitorResumeEvent aEvent) {
        // Restarts only if the suspend handler actually stopped the timer, then clears the marker.
        if (lockedAppForeground) {
            updateMonitor();
            lockedAppForeground = false;
        }
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventAsync(MonitorSuspendEvent aEvent) {
        // Removes every protected watcher; the OR keeps the flag true if any of these calls
        // cancelled the timer.
        for (String key : protectedKeys) {
            lockedAppForeground |= stopWatching(key);
        }
    }

    private void updateMonitor() {
        boolean needStartWatching = shouldMonitor();
        setWatching(needStartWatching, applockerKey);
    }

    /**
     * The watcher object's hashCode identifies it, so equal strings name the same watcher.
     */
    private void setWatching(boolean aNeedWatching, Object aWacther) {
        if (aNeedWatching) {
            startWatching(aWacther);
        } else {
            stopWatching(aWacther);
        }
    }

    private void startWatching(final Object aWatcher) {
        int wacherHash = aWatcher.hashCode();
        // Adding a watcher that is already registered changes nothing.
        if (!watcherCounts.containsKey(wacherHash)) {
            watcherCounts.put(wacherHash, 1);
        }

        // Schedules the timer only when no timer exists and at most one watcher is registered.
        // From Lollipop on it also needs usage access; without it the watcher stays registered but
        // nothing polls.
        if (watcherCounts.size() <= 1 && null == pollTimer) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
                    || PermissionHelper.isUsageAccessGranted(ApplicationEx.
                    getInstance(), false)) {
                pollTimer = new Timer();
                pollTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Runs on the Timer thread every 500 ms, starting at once.
                        String foregroundPackage = getForegroundPackage(context);
                        if (!StringUtils.isNullOrEmpty(foregroundPackage)
                                && !foregroundPackage.equals(lastForegroundPackage)) {
                            EventBus.getDefault().post(new TextPair(foregroundPackage,
                                    lastForegroundPackage));
                            lastForegroundPackage = foregroundPackage;
                        }

                        // From Lollipop on, an empty result while usage access is gone is treated
                        // as revoked: the event is posted and this watcher is dropped, which
                        // cancels the timer if no other watcher remains.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && StringUtils.isNullOrEmpty(foregroundPackage) && !PermissionHelper.isUsageAccessGranted(ApplicationEx.getInstance(), false)) {
                            EventBus.getDefault().post(new UsageAccessRevokedEvent());
                            stopWatching(aWatcher);
                        }
                    }
                }, 0, 500);
            }
        }
    }

    /**
     * Removes the watcher and cancels the timer once none remain; returns true only when this call
     * cancelled it.
     */
    private boolean stopWatching(final Object aWatcher) {
        boolean stop = false;

        int wacherHash = aWatcher.hashCode();
        if (watcherCounts.containsKey(wacherHash))
            watcherCounts.remove(wacherHash);

        if (watcherCounts.size() <= 0 && pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
            stop = true;
        }
        return stop;
    }
}
