/*
 * Decides, for each StatusBarNotification, whether to report or clear it, using two package lists
 * held by one lazily created instance. entries mirrors the list kept by
 * NotificationWhiteListManager: it is loaded once, seeded with the HiddenAppsList hidden apps if
 * empty, and kept in step by addEntry and removeEntry. defaultPackages holds the HiddenAppsList
 * defaults minus AppConfig.excludedPackages and is filled once, in the constructor.
 */
package com.security.antivirus.scan.notifyfilter;

import android.annotation.TargetApi;
import android.os.Build;
import android.service.notification.StatusBarNotification;

import com.security.antivirus.scan.config.apps.AppConfig;
import com.security.antivirus.scan.config.apps.HiddenAppsList;
import com.security.antivirus.scan.data.dao.NotificationWhiteListManager;
import com.security.antivirus.scan.model.entity.PackageIdRecord;
import com.security.antivirus.scan.manager.PrefsManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class NotificationFilter {
    private List<PackageIdRecord> entries = new ArrayList<PackageIdRecord>();
    private static NotificationFilter instance;
    /**
     * Guards the one-time read from storage. After that read, reload never reads storage again,
     * even if entries becomes empty.
     */
    private AtomicBoolean loaded = new AtomicBoolean(false);

    private final List<String> defaultPackages = new ArrayList<String>();

    private NotificationFilter() {
        reload();
        loadDefaults();
    }

    /**
     * Creation runs under the class lock, so concurrent first calls build one instance and perform
     * one load.
     */
    public static NotificationFilter getInstance() {
        synchronized (NotificationFilter.class) {
            if (instance == null) {
                instance = new NotificationFilter();
            }
        }
        return instance;
    }

    /**
     * Linear scan with exact, case-sensitive matching. Any single matching record returns true.
     */
    public boolean containsEntry(String packageName) {
        for (PackageIdRecord item : entries) {
            if (item.getPackageName().equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only when the preference is on and the package is in neither list. The preference
     * defaults to false, so nothing passes while it is unset.
     */
    public boolean shouldNotify(StatusBarNotification sbn) {
        if (PrefsManager.getBoolean("notify_manager_enable", false)) {
            final String packageName = sbn.getPackageName();
            if (!isDefaultPackage(packageName) && !containsEntry(packageName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Ignores the preference. Non-clearable notifications never qualify for clearing.
     */
    public boolean shouldClear(StatusBarNotification sbn) {
        if (containsEntry(sbn.getPackageName()) && !isDefaultPackage(sbn.getPackageName()) && sbn.isClearable()) {
            return true;
        }
        return false;
    }

    private void loadDefaults() {
        synchronized (defaultPackages) {
            defaultPackages.addAll(HiddenAppsList.getDefaultPackages());
            defaultPackages.removeAll(AppConfig.excludedPackages);
        }
    }

    public void reload() {

        synchronized (entries) {
            // Runs only while entries is empty, so a filled list is never re-read or reseeded.
            if (entries.size() <= 0) {
                if (!loaded.get()) {
                    entries = NotificationWhiteListManager.getWhiteList();
                    loaded.set(true);
                }
                // Nothing stored yet: seed the list with the built-in apps.
                if (entries.size() == 0) {
                    final List<String> hiddenApps = HiddenAppsList.getHiddenApps();
                    for (String item : hiddenApps) {
                        final PackageIdRecord entry = new PackageIdRecord();
                        entry.packageName = item;
                        entries.add(entry);
                        NotificationWhiteListManager.addToWhiteList(item);
                    }
                }

            }

        }
    }

    /**
     * Does not check for duplicates. Adding a package that is already present appends a second
     * record and calls addToWhiteList again.
     */
    public void addEntry(String appName) {
        synchronized (entries) {
            final PackageIdRecord entry = new PackageIdRecord();
            entry.packageName = appName;
            entries.add(entry);
            NotificationWhiteListManager.addToWhiteList(appName);
        }
    }

    public void removeEntry(String appName) {
        synchronized (entries) {
            for (int i = 0; i < entries.size(); i++) {
                if (entries.get(i).getPackageName().equals(appName)) {
                    // i-- makes the loop revisit the same index, which now holds the next record,
                    // so every duplicate is removed. For [a, b, b, c], removing b leaves [a, c]
                    // and calls removeFromWhiteList twice.
                    entries.remove(i--);
                    NotificationWhiteListManager.removeFromWhiteList(appName);
                }
            }
        }
    }

    public boolean isDefaultPackage(String pkg) {
        return defaultPackages.contains(pkg);
    }

    /**
     * Builds a new list under the lock, so callers can change it without affecting entries.
     */
    public List<String> getEntryNames() {
        synchronized (entries) {
            List<String> names = new ArrayList<String>();
            for (PackageIdRecord item : entries) {
                names.add(item.getPackageName());
            }
            return names;
        }
    }
}
