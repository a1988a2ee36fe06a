package com.security.antivirus.scan.manager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import com.security.antivirus.scan.event.FlagBuilder;
import com.security.antivirus.scan.event.ScreenOffEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Controller of monitor.
 */
public class MonitorController {

    /**
     * An instance of controller.
     */
    private static MonitorController instance = null;

    private static int monitorLevel = 2;

    private Object stateLock = new Object();

    private AtomicBoolean running = new AtomicBoolean(false);

    private HashMap<String, Object> cacheMap = new HashMap<String, Object>();

    private ArrayList<Object> cacheList = new ArrayList<Object>();

    private HashMap<String, Object> pendingMap = new HashMap<String, Object>();

    private ArrayList<Object> pendingList = new ArrayList<Object>();

    private AtomicInteger counter = new AtomicInteger(0);

    /**
     * Get the current instance of controller.
     *
     * @return Controller instance.
     */
    public static MonitorController getInstance() {
        if (null == instance) {
            synchronized (MonitorController.class) {
                if (null == instance) {
                    instance = new MonitorController();
                }
            }
        }

        return instance;
    }

    /**
     * Create a new controller.
     */
    private MonitorController() {
        if (!EventBus.getDefault()
                .isRegistered(this)) {
            EventBus.getDefault()
                    .register(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FlagBuilder builder) {
    }

    /**
     * Store the time of the event as the last lock screen time.
     *
     * @param event
     *            - the received event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ScreenOffEvent event) {
        PrefsManager.putLong(
                "last_lock_screen_time"
                , Long.valueOf(System.currentTimeMillis()));

    }

    /**
     * Verify if the monitor is enabled.
     *
     * @return True if monitor is enabled.
     */
    public boolean isMonitorEnabled() {
        return PrefsManager.getBoolean("security_monitor_enable", false);
    }

    /**
     * Change the enabled states of monitor.
     *
     * @param enabled - true if monitor is enabled.
     */
    public void setMonitorEnabled(boolean enabled) {
        boolean oldEnabled = isMonitorEnabled();
        PrefsManager.putBoolean(
                "security_monitor_enable"
                , enabled);
        enabled = isMonitorEnabled();
        if (enabled && enabled == oldEnabled && 0L == PrefsManager.getLong("monitor_start_time", 0L)) {
            PrefsManager.putLong("monitor_start_time", Long.valueOf(System.currentTimeMillis()));
        }
        if (oldEnabled != enabled) {
            if (enabled) {
                PrefsManager.putLong("monitor_start_time", Long.valueOf(System.currentTimeMillis()));
            } else {
                PrefsManager.putLong("monitor_start_time", Long.valueOf(0L));
            }

        }

    }
}
