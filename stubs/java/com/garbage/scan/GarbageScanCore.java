// Stand-in for the junk-clean SDK com.garbage (no registry serves it): the scan. It walks the
// external storage the host gives (Environment.getExternalStorageDirectory()) for APK files
// (section 1), app cache folders under Android/data/<pkg>/cache (2), folders of apps no longer
// installed under Android/data and temp files (3) and ad folders (4), and lists the running apps
// (5). Results stay cached until the next scan; callbacks go to the listeners on the main thread.
package com.garbage.scan;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.garbage.b.a_2;
import com.garbage.b.f;
import com.garbage.model.JunkItem;
import com.garbage.model.JunkSubItem;
import com.garbage.model.ScanItemGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class GarbageScanCore {
    private static final int MAX_DEPTH = 12;
    private static final Set<String> AD_FOLDERS = new HashSet<>(Arrays.asList(
            "ad", "ads", ".ad", ".ads", "adcache", ".adcache", "ad_cache", "ads_cache", "admob",
            ".admob", "adsdk", "adnetwork", "mopub", ".mopub", "applovin", "unityads", "vungle",
            ".vungle", "inmobi", ".inmobi", "adcolony", ".adcolony", "chartboost", ".chartboost",
            "baidu_ad_sdk", "tencent_ad", "gdt_ad"));
    private static final String[] TEMP_SUFFIXES = {".tmp", ".temp"};

    private static GarbageScanCore instance;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<ScanListener> listeners = new CopyOnWriteArrayList<>();
    private final Object lock = new Object();
    private final List<List<ScanItemGroup<JunkItem>>> groups = new ArrayList<>();
    private int currentId;
    private boolean scanning;
    private boolean cancelled;
    private boolean complete;

    private GarbageScanCore(Context context) {
        this.context = context;
        for (int i = 0; i <= 5; i++) {
            groups.add(new ArrayList<ScanItemGroup<JunkItem>>());
        }
    }

    public static synchronized GarbageScanCore getInstance(Context context) {
        if (instance == null) {
            instance = new GarbageScanCore(context == null ? null : context.getApplicationContext());
        }
        return instance;
    }

    /** Starts a scan (or joins the running one); false when there is no storage to scan. */
    public boolean startScan(int flags, ScanListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
        final File root = Environment.getExternalStorageDirectory();
        final int id;
        synchronized (lock) {
            if (scanning) {
                return true;
            }
            if (root == null || !root.isDirectory()) {
                return false;
            }
            scanning = true;
            cancelled = false;
            complete = false;
            id = ++currentId;
            for (int i = 0; i <= 5; i++) {
                groups.set(i, new ArrayList<ScanItemGroup<JunkItem>>());
            }
        }
        a_2.execute(new Runnable() {
            @Override
            public void run() {
                scan(id, root);
            }
        });
        return true;
    }

    /** Attaches a listener to the running scan, or starts one. */
    public void addListener(int flags, ScanListener listener) {
        startScan(flags, listener);
    }

    public void cancelScan() {
        synchronized (lock) {
            if (scanning) {
                cancelled = true;
            }
        }
    }

    /** True when a finished scan left junk that has not been cleaned. */
    public boolean hasResults() {
        synchronized (lock) {
            return complete && !scanning && getTotalSize() > 0L;
        }
    }

    public int getCurrentId() {
        synchronized (lock) {
            return currentId;
        }
    }

    public List<ScanItemGroup<JunkItem>> getGroups(int section) {
        synchronized (lock) {
            return groups.get(section);
        }
    }

    public void setGroups(int section, List<ScanItemGroup<JunkItem>> list) {
        synchronized (lock) {
            groups.set(section, list == null ? new ArrayList<ScanItemGroup<JunkItem>>() : list);
        }
    }

    /** Drops the kept results, before the screen writes back what it left unselected. */
    public void resetSelection() {
        synchronized (lock) {
            for (int i = 0; i <= 5; i++) {
                groups.set(i, new ArrayList<ScanItemGroup<JunkItem>>());
            }
        }
    }

    public long getSectionSize(int section) {
        long size = 0L;
        for (ScanItemGroup<JunkItem> group : getGroups(section)) {
            size += group.getItem().size;
        }
        return size;
    }

    /** Bytes found in all sections, memory included. */
    public long getTotalSize() {
        return getJunkSize() + getSectionSize(5);
    }

    /** Bytes of junk files found on the storage (sections 1 to 4). */
    public long getJunkSize() {
        long size = 0L;
        for (int section = 1; section <= 4; section++) {
            size += getSectionSize(section);
        }
        return size;
    }

    void removeListeners() {
        listeners.clear();
    }

    /** Drops a cleaned group from the kept results. */
    void removeGroup(ScanItemGroup<JunkItem> group) {
        synchronized (lock) {
            for (int i = 0; i <= 5; i++) {
                if (groups.get(i).contains(group)) {
                    List<ScanItemGroup<JunkItem>> rest = new ArrayList<>(groups.get(i));
                    rest.remove(group);
                    groups.set(i, rest);
                }
            }
        }
    }

    private boolean isCancelled() {
        synchronized (lock) {
            return cancelled;
        }
    }

    private void scan(final int id, File root) {
        post(new Event() {
            public void send(ScanListener l) {
                l.onScanStart(id);
            }
        });
        Set<String> installed = installedPackages();
        Scan scan = new Scan(id, installed);
        scan.walk(root, root, 0);
        for (int section = 1; section <= 4 && !isCancelled(); section++) {
            sectionDone(id, section);
        }
        if (!isCancelled()) {
            scanMemory(id);
            sectionDone(id, 5);
        }
        final boolean wasCancelled;
        synchronized (lock) {
            wasCancelled = cancelled;
            scanning = false;
            complete = !cancelled;
        }
        post(new Event() {
            public void send(ScanListener l) {
                if (wasCancelled) {
                    l.onScanCancel(id);
                } else {
                    l.onScanFinish(id);
                }
            }
        });
    }

    private void sectionDone(final int id, final int section) {
        post(new Event() {
            public void send(ScanListener l) {
                l.onScanProgress(id, section);
            }
        });
    }

    private void found(final int id, final int section, JunkItem item) {
        synchronized (lock) {
            if (currentId != id) {
                return;
            }
            List<ScanItemGroup<JunkItem>> list = new ArrayList<>(groups.get(section));
            list.add(new ScanItemGroup<>(item));
            groups.set(section, list);
        }
        post(new Event() {
            public void send(ScanListener l) {
                l.onSizeProgress(id, section);
            }
        });
    }

    private void scanMemory(int id) {
        if (context == null) {
            return;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null) {
            return;
        }
        f host = a_2.host();
        List<String> hidden = host == null ? null : host.c();
        JunkItem memory = new JunkItem(5, "memory", null);
        Set<String> seen = new HashSet<>();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            String pkg = process.pkgList != null && process.pkgList.length > 0 ? process.pkgList[0] : process.processName;
            if (pkg == null || pkg.equals(context.getPackageName()) || (hidden != null && hidden.contains(pkg)) || !seen.add(pkg)) {
                continue;
            }
            long size = 0L;
            Debug.MemoryInfo[] infos = am.getProcessMemoryInfo(new int[]{process.pid});
            if (infos != null && infos.length > 0 && infos[0] != null) {
                size = infos[0].getTotalPss() * 1024L;
            }
            memory.subItems.add(new JunkSubItem(pkg, size));
            memory.size += size;
        }
        if (!memory.subItems.isEmpty()) {
            found(id, 5, memory);
        }
    }

    private Set<String> installedPackages() {
        Set<String> installed = new HashSet<>();
        f host = a_2.host();
        List<PackageInfo> packages = host == null ? null : host.a();
        if (packages == null && context != null) {
            packages = context.getPackageManager().getInstalledPackages(0);
        }
        if (packages != null) {
            for (PackageInfo info : packages) {
                installed.add(info.packageName);
            }
        }
        if (context != null) {
            installed.add(context.getPackageName());
        }
        return installed;
    }

    private String label(String pkg) {
        f host = a_2.host();
        Map<String, String> labels = host == null ? null : host.b();
        if (labels != null && labels.get(pkg) != null) {
            return labels.get(pkg);
        }
        if (context != null) {
            try {
                PackageManager pm = context.getPackageManager();
                return String.valueOf(pm.getApplicationLabel(pm.getApplicationInfo(pkg, 0)));
            } catch (Exception ignored) {
            }
        }
        return pkg;
    }

    static long sizeOf(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0L;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    private interface Event {
        void send(ScanListener listener);
    }

    private void post(final Event event) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (ScanListener listener : listeners) {
                    event.send(listener);
                }
            }
        });
    }

    private class Scan {
        private final int id;
        private final Set<String> installed;

        Scan(int id, Set<String> installed) {
            this.id = id;
            this.installed = installed;
        }

        void walk(File root, File dir, int depth) {
            if (depth > MAX_DEPTH || isCancelled()) {
                return;
            }
            final String dirPath = dir.getAbsolutePath();
            post(new Event() {
                public void send(ScanListener l) {
                    l.onScanPath(id, dirPath);
                }
            });
            File[] children = dir.listFiles();
            if (children == null) {
                return;
            }
            File appData = new File(new File(root, "Android"), "data");
            for (File child : children) {
                if (isCancelled()) {
                    return;
                }
                String name = child.getName();
                String lower = name.toLowerCase(Locale.US);
                if (child.isDirectory()) {
                    if (dir.equals(appData)) {
                        appFolder(child);
                    } else if (AD_FOLDERS.contains(lower)) {
                        folder(10, 4, child);
                    } else if (!child.equals(new File(new File(root, "Android"), "obb"))) {
                        walk(root, child, depth + 1);
                    }
                } else if (lower.endsWith(".apk")) {
                    apk(child);
                } else if (isTemp(lower)) {
                    JunkItem item = new JunkItem(3, name, child.getAbsolutePath());
                    item.files.add(child);
                    item.size = child.length();
                    found(id, 3, item);
                }
            }
        }

        /** Android/data/<pkg>: all of it for an app no longer installed, else its cache folder. */
        private void appFolder(File folder) {
            String pkg = folder.getName();
            if (!installed.contains(pkg)) {
                folder(3, 3, folder);
                return;
            }
            File cache = new File(folder, "cache");
            long size = cache.isDirectory() ? sizeOf(cache) : 0L;
            if (size > 0L) {
                JunkItem item = new JunkItem(2, label(pkg), pkg);
                item.files.add(cache);
                item.size = size;
                found(id, 2, item);
            }
        }

        private void folder(int type, int section, File folder) {
            long size = sizeOf(folder);
            if (size <= 0L) {
                return;
            }
            JunkItem item = new JunkItem(type, folder.getName(), folder.getAbsolutePath());
            item.files.add(folder);
            item.size = size;
            found(id, section, item);
        }

        private void apk(File file) {
            JunkItem item = new JunkItem(1, file.getName(), file.getAbsolutePath());
            PackageInfo info = null;
            if (context != null) {
                try {
                    info = context.getPackageManager().getPackageArchiveInfo(file.getAbsolutePath(), 0);
                } catch (Exception ignored) {
                }
            }
            if (info != null) {
                item.path = info.packageName;
                item.requiredVersion = info.versionCode;
                ApplicationInfo app = info.applicationInfo;
                if (app != null) {
                    app.sourceDir = file.getAbsolutePath();
                    app.publicSourceDir = file.getAbsolutePath();
                    try {
                        item.title = String.valueOf(app.loadLabel(context.getPackageManager()));
                    } catch (Exception ignored) {
                    }
                }
            }
            item.files.add(file);
            item.size = file.length();
            found(id, 1, item);
        }

        private boolean isTemp(String lowerName) {
            for (String suffix : TEMP_SUFFIXES) {
                if (lowerName.endsWith(suffix)) {
                    return true;
                }
            }
            return false;
        }
    }
}
