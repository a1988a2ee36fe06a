package com.security.antivirus.scan.manager;

import java.util.ArrayList;
import java.util.List;

import com.security.antivirus.scan.data.dao.SecurityLogManager;
import com.security.antivirus.scan.event.NameFlag;
import com.security.antivirus.scan.event.TextToggle;
import com.security.antivirus.scan.data.model.SecurityLogModel;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Cached lists of package names taken from the security logs.
 */
public class ScanWhitelist {

    /**
     * The single instance.
     */
    private static ScanWhitelist instance = null;

    /**
     * Get the instance or create a new one.
     *
     * @return The instance.
     */
    public static ScanWhitelist getInstance() {
        if (null == instance) {
            synchronized (ScanWhitelist.class) {
                if (null == instance) {
                    instance = new ScanWhitelist();
                }
            }
        }

        return instance;
    }

    /**
     * Create a new instance and register it for events.
     */
    private ScanWhitelist() {
        EventBus.getDefault().register(this);
    }

    /**
     * Get the list of package names.
     *
     * @param isScan
     *            - also add the package names of the second cached list.
     * @return Cached lists are built when they don't exist.
     */
    public ArrayList<String> getPackageNames(boolean isScan) {
        ArrayList<String> packageNames = new ArrayList<String>();

        synchronized (systemLock) {
            if (null == systemPackages) {
                systemPackages = new ArrayList<String>();
                systemPackages.addAll(SecurityLogFactory.getPackageNames(false));
            }
            packageNames.addAll(systemPackages);
        }

        if (isScan) {
            synchronized (scanLock) {
                if (null == scanPackages) {
                    scanPackages = new ArrayList<String>();

                    List<SecurityLogModel> scanLogs = SecurityLogManager
                            .getInstance()
                            .getAllUnprocessedLogs();

                    for (SecurityLogModel scanLog : scanLogs) {
                        if (!scanPackages.contains(scanLog.detail)) {
                            scanPackages.add(scanLog.detail);
                        }
                    }
                }
                packageNames.addAll(scanPackages);
            }
        }

        return packageNames;
    }

    /**
     * Drop both cached lists.
     *
     * @param toggle
     *            - the received event.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventAsync(TextToggle toggle) {
        synchronized (systemLock) {
            systemPackages = null;
        }
        synchronized (scanLock) {
            scanPackages = null;
        }
    }

    /**
     * Drop one of the cached lists, chosen by the event's flag.
     *
     * @param flag
     *            - the received event.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventAsync(NameFlag flag) {
        if (flag.checked) {
            synchronized (scanLock) {
                scanPackages = null;
            }
        } else {
            synchronized (systemLock) {
                systemPackages = null;
            }
        }
    }

    /**
     * List of unique package names.
     */
    private ArrayList<String> scanPackages;

    /**
     * A locker object for scan package names.
     */
    private Object scanLock = new Object();

    /**
     * List of package names.
     */
    private ArrayList<String> systemPackages;

    /**
     * A locker object for system package names.
     */
    private Object systemLock = new Object();
}
