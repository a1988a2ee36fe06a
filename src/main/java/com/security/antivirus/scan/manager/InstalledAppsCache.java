/*
 * Caches information about installed packages so callers avoid repeated PackageManager queries. A
 * list of PackageInfo is loaded lazily by loadPackages and edited in place by the add, remove and
 * replace methods, all under the singleton's own monitor, and callers receive copies. Beside it
 * sit a static label cache, a list of launchable package names, and a separate full list with
 * permissions. EventBus handlers clear the name list on package events, and the NameFlag handler
 * also drops the full list and may start an install scan.
 */
package com.security.antivirus.scan.manager;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.security.antivirus.scan.app.ApplicationEx;
import com.security.antivirus.scan.util.StringUtils;
import com.security.antivirus.scan.util.PackageUtils;
import com.security.antivirus.scan.util.DebugConfig;
import com.security.antivirus.scan.log.LogUtil;
import com.security.antivirus.scan.log.DebugTrace;
import com.security.antivirus.scan.event.NameFlag;
import com.security.antivirus.scan.event.PairInfo;
import com.security.antivirus.scan.event.TextToggle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class InstalledAppsCache {

    private static volatile InstalledAppsCache instance = null;
    /**
     * Package name to display label; static and shared by all callers, and only non-empty labels
     * are stored.
     */
    private static ConcurrentHashMap<String, String> labelCache =
            new ConcurrentHashMap<String, String>();
    /**
     * Lazily filled list; empty means not loaded, and it is read and changed only while holding
     * the singleton's monitor.
     */
    private ArrayList<PackageInfo> installedPackages = new ArrayList<PackageInfo>();
    /**
     * Launchable package names from filterPackageNames; each event handler below clears it so the
     * next call rebuilds it.
     */
    private List<String> cachedPackageNames;
    /**
     * Package list with permissions and uninstalled packages, guarded by cacheLock; null means not
     * loaded.
     */
    private ArrayList<PackageInfo> allPackages;
    private Object cacheLock;

    private InstalledAppsCache() {
        cachedPackageNames = Collections.synchronizedList(new ArrayList<String>());
        cacheLock = new Object();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (DebugConfig.enabled) {
            LogUtil.logDebug("app_init", DebugTrace.getStackFrameInfo(1));
        }
    }

    public static InstalledAppsCache getInstance() {
        if (instance == null) {
            synchronized (InstalledAppsCache.class) {
                if (instance == null) {
                    instance = new InstalledAppsCache();
                }
            }
        }
        return instance;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NameFlag nameFlag) {
        // Besides clearing the names, it resets the unscanned-app count, may scan the named
        // package, and drops the full list so getAllPackages reloads it.
        cachedPackageNames.clear();
        SecurityStatusManager.resetUnscanAppCount();
        handleInstallQuit(nameFlag.name);
        synchronized (cacheLock) {
            if (allPackages != null) {
                allPackages.clear();
                allPackages = null;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TextToggle aEvent) {
        cachedPackageNames.clear();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PairInfo pairInfo) {
        cachedPackageNames.clear();
    }

    /**
     * Returns the label from the cache, filling the cache through getAppLabels when it is empty. A
     * package missing from the cache is looked up in PackageManager; if that fails or yields an
     * empty label, the cached value is returned as it is, which may be null.
     */
    public String getAppLabel(final String aPackageName) {
        if (0 == labelCache.size()) {
            getAppLabels();
        }
        if (StringUtils.isNullOrEmpty(labelCache.get(aPackageName))) {
            try {
                PackageManager pm = getPackageManager2(ApplicationEx.getInstance());
                PackageInfo packageInfo = pm.getPackageInfo(aPackageName, 0);
                String label = packageInfo.applicationInfo.loadLabel(pm).toString();
                if (!StringUtils.isNullOrEmpty(label)) {
                    labelCache.put(aPackageName, label);
                    return label;
                }
            } catch (Exception e) {
                LogUtil.logException(e);
            }
        }
        return labelCache.get(aPackageName);
    }

    /**
     * Forcing empties the list first; the result is a copy, so callers can change it without
     * touching the cache.
     */
    public List<PackageInfo> getPackages(final boolean isForceReLoad) {
        clearIfForced(isForceReLoad);
        loadPackages(false);
        onCacheUpdated();
        return (List<PackageInfo>) installedPackages.clone();
    }

    /** A forced reload empties the cache, so loadPackages reads the packages again. */
    private void clearIfForced(boolean isForceReLoad) {
        if (isForceReLoad) {
            // Locks on the singleton, the same monitor used by loadPackages and the edit methods.
            synchronized (InstalledAppsCache.instance) {
                installedPackages.clear();
            }
        }
    }

    /**
     * withActivities matters only when the list is empty; a list already loaded is returned as it
     * is, whatever flags filled it.
     */
    public List<PackageInfo> loadPackages(boolean withActivities) {
        PackageManager pm = getPackageManager2(ApplicationEx.getInstance());
        synchronized (InstalledAppsCache.instance) {
            if (installedPackages.size() <= 0) {
                try {
                    installedPackages.clear();
                    int flag = withActivities ? PackageManager.GET_ACTIVITIES : 0;
                    installedPackages.addAll(pm.getInstalledPackages(flag));
                } catch (Exception e) {
                    // If the first query throws, it retries once with GET_ACTIVITIES; if that also
                    // fails, the list stays empty and the next call tries again.
                    try {
                        installedPackages.clear();
                        installedPackages.addAll(pm.getInstalledPackages
                                (PackageManager.GET_ACTIVITIES));
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
            return (List<PackageInfo>) installedPackages.clone();
        }
    }

    /**
     * Builds a name-to-label map from the loaded packages, preferring cached labels and caching
     * new non-empty ones; empty labels still appear in the map, and a package whose label fails to
     * load is left out.
     */
    public Map<String, String> getAppLabels() {
        Map<String, String> map = new HashMap<String, String>();
        try {
            PackageManager pm = getPackageManager2(ApplicationEx.getInstance());
            List<PackageInfo> packages = loadPackages(false);
            for (PackageInfo packageInfo : packages) {
                try {
                    String label = "";
                    if (labelCache.containsKey(packageInfo.packageName)) {
                        label = labelCache.get(packageInfo.packageName);
                    } else {
                        label = String.valueOf(packageInfo.applicationInfo.loadLabel(pm));
                    }
                    if (!TextUtils.isEmpty(label)) {
                        labelCache.put(packageInfo.packageName, label);
                    }
                    map.put(packageInfo.packageName, label);
                } catch (Exception e) {

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Returns the names from the loaded list in a new set; on failure the set holds whatever was
     * added before the failure.
     */
    public Set<String> getPackageNames(boolean isForceReLoad) {
        Set<String> result = new HashSet<String>();
        try {
            clearIfForced(isForceReLoad);
            List<PackageInfo> packages = loadPackages(false);
            for (PackageInfo packageInfo : packages) {
                result.add(packageInfo.packageName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Removes the first entry with that name; returning right after the removal keeps the for-each
     * from continuing over the changed list.
     */
    public boolean removePackage(String packageName) {
        synchronized (InstalledAppsCache.instance) {
            for (PackageInfo packageInfo : installedPackages) {
                if (packageInfo.packageName.equals(packageName)) {
                    installedPackages.remove(packageInfo);
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Appends without checking for an existing entry, so a second add for the same name leaves two
     * entries; returns false when the lookup throws.
     */
    public boolean addPackage(Context context, String packageName) {
        synchronized (InstalledAppsCache.instance) {
            try {
                PackageManager pm = getPackageManager2(context);
                PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
                if (packageInfo != null) {
                    installedPackages.add(packageInfo);
                    onCacheUpdated();
                    return true;
                }
            } catch (Exception e) {
            }
        }
        return false;
    }

    /**
     * Returns the last cached entry with that name, or null, then swaps in fresh info; the nested
     * calls take the same monitor again, which Java allows because monitors are reentrant.
     */
    public PackageInfo replacePackage(String packageName, Context context) {
        synchronized (InstalledAppsCache.instance) {
            PackageInfo result = null;
            for (PackageInfo packageInfo : installedPackages) {
                if (packageInfo.packageName.equals(packageName)) {
                    result = packageInfo;
                }
            }
            try {
                removePackage(packageName);
                addPackage(context, packageName);
            } catch (Exception e) {

            }
            return result;
        }
    }

    public PackageManager getPackageManager2(final Context aContext) {
        return aContext.getPackageManager();
    }

    /**
     * With useCache false or an empty cache, it rebuilds the list and stores a copy; otherwise it
     * returns the shared synchronized list itself, which later event handlers may clear.
     */
    public List<String> getCachedPackageNames(boolean useCache) {
        List<String> filteredPackages;
        if (!useCache || 0 >= cachedPackageNames.size()) {
            List<String> currentPackageNames = new ArrayList<String>(filterPackageNames());
            filteredPackages = currentPackageNames;
            synchronized (cachedPackageNames) {
                cachedPackageNames.clear();
                cachedPackageNames.addAll(filteredPackages);
            }
        } else {
            filteredPackages = cachedPackageNames;
        }
        return filteredPackages;
    }

    // 缓存更新后的回调，目前不做任何处理
    private void onCacheUpdated() {
    }

    /**
     * Keeps names that are not this app and have a launch intent; Arrays.asList returns a
     * fixed-size list.
     */
    private List<String> filterPackageNames() {
        Set<String> packageNames = getPackageNames(false);
        // 过滤掉本应用及没有启动入口的应用
        Iterator<String> iterator = packageNames.iterator();
        while (iterator.hasNext()) {
            String name = iterator.next();
            if (!name.equals(ApplicationEx.getInstance().getPackageName())
                    && null != PackageUtils.getLaunchIntent(ApplicationEx.getInstance().getPackageManager(), name))
                continue;
            iterator.remove();
        }
        List<String> packages = Arrays.asList(packageNames.toArray(new String[packageNames.size()]));
        return packages;
    }

    private void handleInstallQuit(String aPackage) {
        // Scans the new package only when the install-quit scan setting is on.
        if (!TextUtils.isEmpty(aPackage) && PrefsManager.getBoolean(
                "install_quit_scan_setting_enable", false)) {
            ScanResultManager.getInstance().startScan(aPackage);
        }
    }

    /**
     * Loads once with permission data and uninstalled packages, then returns copies until the
     * NameFlag handler clears it.
     */
    public ArrayList<PackageInfo> getAllPackages() {
        synchronized (cacheLock) {
            if (allPackages == null) {
                allPackages = new ArrayList<PackageInfo>();

                PackageManager pm = getPackageManager2(ApplicationEx.getInstance());
                allPackages.addAll(pm.getInstalledPackages(
                        PackageManager.GET_PERMISSIONS | PackageManager.GET_UNINSTALLED_PACKAGES));
            }
            return (ArrayList<PackageInfo>) allPackages.clone();
        }
    }
}
