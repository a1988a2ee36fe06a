/*
 * A lazily created singleton that groups the checks and steps for stopping other apps. canScan
 * checks the KILL_BACKGROUND_PROCESSES grant, and isAccessibilityRunning looks for an enabled
 * accessibility service belonging to this package. getScanTargets turns the running apps into one
 * ProcessRecord per package that passes its filters. stopApp asks ActivityManager to kill one
 * package's background processes. updateWhitelist writes to WhiteListManager, so later
 * getScanTargets calls skip those packages.
 */
package com.security.antivirus.scan.manager;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.accessibility.AccessibilityManager;

import com.security.antivirus.scan.app.ApplicationEx;
import com.security.antivirus.scan.data.dao.WhiteListManager;
import com.security.antivirus.scan.event.WhiteListChangedEvent;
import com.security.antivirus.scan.model.entity.ProcessRecord;
import com.security.antivirus.scan.settings.ScanSettings;
import com.security.antivirus.scan.util.ProcessUtil;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Finds the running apps that the battery saver may stop: user apps other than this one that are
 * not on the white list.
 */
public class ProcessScanManager {
    /**
     * Volatile with the second null check under the lock, so racing threads cannot build two
     * instances or see a half-built one.
     */
    private static volatile ProcessScanManager instance;

    public static ProcessScanManager getInstance() {
        if (instance == null) {
            synchronized (ProcessScanManager.class) {
                if (instance == null) {
                    instance = new ProcessScanManager();
                }
            }
        }
        return instance;
    }

    /** True when the app may stop other apps' background processes. */
    public boolean canScan() {
        Context context = ApplicationEx.getInstance();
        // Checks the calling process or this app itself for the grant.
        return context.checkCallingOrSelfPermission(Manifest.permission.KILL_BACKGROUND_PROCESSES)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True when an accessibility service of this app is running; with requireTouch, only when
     * the system's accessibility is on as a whole too.
     */
    public boolean isAccessibilityRunning(boolean requireTouch) {
        Context context = ApplicationEx.getInstance();
        AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // A missing manager always yields false; with requireTouch false, the global switch is not
        // checked at all.
        if (manager == null || (requireTouch && !manager.isEnabled())) {
            return false;
        }
        List<android.accessibilityservice.AccessibilityServiceInfo> services =
                manager.getEnabledAccessibilityServiceList(android.accessibilityservice.AccessibilityServiceInfo.FEEDBACK_ALL_MASK);
        if (services != null) {
            for (android.accessibilityservice.AccessibilityServiceInfo info : services) {
                if (info.getResolveInfo() != null && info.getResolveInfo().serviceInfo != null
                        && context.getPackageName().equals(info.getResolveInfo().serviceInfo.packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Adds the packages to the white list; the screens update their lists on the event. */
    public void updateWhitelist(List<String> packageNames) {
        for (String packageName : packageNames) {
            WhiteListManager.addToWhiteList(packageName);
        }
        // Posts one event after all additions, even when the list is empty.
        EventBus.getDefault().post(new WhiteListChangedEvent());
    }

    public ArrayList<ProcessRecord> getScanTargets() {
        Context context = ApplicationEx.getInstance();
        List<String> whitelist = WhiteListManager.getWhiteListNames();
        Set<String> seen = new HashSet<String>();
        ArrayList<ProcessRecord> targets = new ArrayList<ProcessRecord>();
        // Uses the same arguments MemoryBoostManager.getApps passes for systemFiltered true and
        // withMemory false.
        for (ScanSettings app : ProcessUtil.getRunningAppInfos(true, true)) {
            String packageName = app.label;
            if (packageName == null || packageName.equals(context.getPackageName())
                    || whitelist.contains(packageName) || !seen.add(packageName)) {
                continue;
            }
            ProcessRecord record = new ProcessRecord();
            record.packageName = packageName;
            // Stamped with the time of this scan, not the process's start time.
            record.lastSeen = System.currentTimeMillis();
            targets.add(record);
        }
        return targets;
    }

    /** Stops an app's background processes. */
    public void stopApp(String packageName) {
        ActivityManager am = (ActivityManager) ApplicationEx.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        am.killBackgroundProcesses(packageName);
    }
}
