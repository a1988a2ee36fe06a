/*
 * Answers questions about installed packages through the application-wide PackageManager and
 * ActivityManager, and starts system screens for uninstalling a package or showing its settings.
 * Almost every query catches its own exceptions and returns a fixed fallback (false, true, 0, an
 * empty string, null or a partial list), so callers never see a lookup failure. isAppLaunchable
 * and getRunningInstalledPackages build on isAppAvailable and on the API-level checks in this
 * class, so a change to the stopped-flag test changes all three. getRunningInstalledPackages also
 * depends on InstalledAppsCache for the list of candidate packages.
 */
package com.security.antivirus.scan.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.security.antivirus.scan.R;
import com.security.antivirus.scan.app.ApplicationEx;
import com.security.antivirus.scan.manager.InstalledAppsCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PackageUtils {
    /**
     * Any failure, such as an unknown or null package name, gives false instead of an exception.
     */
    public static boolean isPackageInstalled(String appPackageName) {
        boolean installed = false;
        try {
            PackageInfo info = ApplicationEx.getInstance().getPackageManager().getPackageInfo(appPackageName, 0);
            if (info != null) {
                installed = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
        } catch (Exception e) {
        }
        return installed;
    }

    public static String getAppLabel(String packageName) {
        return getAppLabel(packageName, true);
    }

    /**
     * An empty or null name gives null without a lookup. A failed lookup gives the fallback string
     * R.string.b2 only when showDefault is set, and null otherwise. The one-argument overload
     * always passes true.
     */
    public static String getAppLabel(String packageName, boolean showDefault) {
        String apkLabel = null;
        if (!TextUtils.isEmpty(packageName)) {
            try {
                PackageManager pm = ApplicationEx.getInstance().getPackageManager();
                // GET_UNINSTALLED_PACKAGES lets the lookup also find packages that are uninstalled
                // but still have their data kept.
                final android.content.pm.ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName,
                        PackageManager.GET_UNINSTALLED_PACKAGES);
                if (applicationInfo != null) {
                    apkLabel = applicationInfo.loadLabel(pm).toString();
                }
            } catch (Exception e) {
                if (showDefault) {
                    apkLabel = ResourceHelper.getStringById(R.string.b2);
                }
            }
        }
        return apkLabel;
    }

    // Returns true when the app is in the stopped state or its info cannot be read
    public static boolean isAppAvailable(String packageName) {
        // Starts as true, so a null name, an unknown package or any other thrown error is reported
        // the same way as a stopped app.
        boolean systemApp = true;
        try {
            PackageManager pm = ApplicationEx.getInstance().getPackageManager();
            final android.content.pm.ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);

            if (null != applicationInfo) {
                // FLAG_STOPPED is set while an app is force-stopped or has not been launched since
                // install. If the flag is clear, the result is false.
                systemApp = (applicationInfo.flags & ApplicationInfo.FLAG_STOPPED) > 0;
            }
        } catch (Exception e) {
        } catch (Throwable throwable) {
        }
        return systemApp;
    }

    /**
     * Gives the empty string when the package cannot be read.
     */
    public static String getVersionName(Context context, String packageName) {
        String versionName = "";
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(packageName,
                    0);

            if (pinfo != null) {
                versionName = pinfo.versionName;
            }
        } catch (Exception e) {
        }
        return versionName;
    }

    /**
     * Gives 0 when the package cannot be read.
     */
    public static int getVersionCode(Context context, String packageName) {
        int versionCode = 0;
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(packageName,
                    0);

            if (pinfo != null) {
                versionCode = pinfo.versionCode;
            }
        } catch (Exception e) {
        }
        return versionCode;
    }

    /**
     * Asks the system to uninstall by sending ACTION_DELETE with a package: URI, for example
     * "package:com.example.app". Any failure to start the screen is ignored.
     */
    public static void uninstallPackage(String packageName) {
        try {
            Uri packageUri = Uri.parse("package:" + packageName);
            Intent uninstallIntent = new Intent(Intent.ACTION_DELETE,
                    packageUri);
            // NEW_TASK is needed because the activity is started from the application context, not
            // from an Activity.
            uninstallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ApplicationEx.getInstance().startActivity(uninstallIntent);
        } catch (Exception e) {
        }
    }

    /**
     * Gives true only when FLAG_SYSTEM is set. An unknown package gives false.
     */
    public static boolean isSystemPackage(String packageName) {
        boolean isSystem = false;
        try {
            PackageManager pm = ApplicationEx.getInstance().getPackageManager();
            PackageInfo pinfo = pm.getPackageInfo(packageName, 0);
            int pflags = pinfo.applicationInfo.flags;

            if(0 < (pflags & ApplicationInfo.FLAG_SYSTEM))
                isSystem = true;

        } catch (Exception e) {
        }
        return isSystem;
    }

    /**
     * On API 24 and later this is true when the app is readable and not stopped. On older releases
     * it is true when ProcessUtil.getPidsByName returns at least one entry for the package.
     */
    public static boolean isAppLaunchable(String packagename) {
        boolean launchable = true;
        if (PackageUtils.isNougatOrLater()) {
            launchable = !isAppAvailable(packagename);
        } else {
            launchable = ProcessUtil.getPidsByName(packagename).size() > 0;
        }
        return launchable;
    }

    /**
     * Picks the settings intent by API level. API 9 and later use
     * ACTION_APPLICATION_DETAILS_SETTINGS with a package URI. API 8 and below open
     * InstalledAppDetails directly, passing the package under a key that depends on the release.
     */
    public static void openAppSettings(Activity context, String packageName) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        final int apiLevel = Build.VERSION.SDK_INT;
        if (apiLevel >= 9) { // 2.3
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", packageName, null);
            intent.setData(uri);
        } else { // 2.2 or below
            final String appPackageName_Key;
            if (apiLevel == 8) { // 2.2
                appPackageName_Key = "pkg";
            } else { // 2.1 or below
                appPackageName_Key = "com.android.settings.ApplicationPkgName";
            }
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings",
                    "com.android.settings.InstalledAppDetails");
            intent.putExtra(appPackageName_Key, packageName);
        }
        try {
            // Request code 1024 is what the calling Activity receives in onActivityResult.
            // overridePendingTransition(0, 0) turns off the transition animation, and a failure to
            // start the screen is ignored.
            context.startActivityForResult(intent, 1024);
            context.overridePendingTransition(0, 0);
        } catch (Exception e) {
        }
    }

    /**
     * Returns null when the package has no launcher activity or when the lookup throws.
     */
    public static Intent getLaunchIntent(PackageManager manager, String packageName) {
        Intent intent = null;
        try {
            intent = manager.getLaunchIntentForPackage(packageName);
        } catch (Throwable t) {
        }
        return intent;
    }

    /**
     * Reads the version code of the app itself. It gives 0 if the lookup fails.
     */
    public static int getCurrentVersionCode(Context context) {
        int versionCode = 0;
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException ne) {
        } catch (Throwable throwable) {
        }
        return versionCode;
    }

    public static boolean isNougatOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /**
     * True only on API 21 and 22. M (API 23) is excluded.
     */
    public static boolean isLollipopDevice() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }

    /**
     * Returns the cached installed packages that look as if they are running. Any exception ends
     * the scan and returns the packages collected so far, so a null process list from
     * ActivityManager gives an empty result.
     */
    public static List<PackageInfo> getRunningInstalledPackages(Context context) {
        List<PackageInfo> processlist = new ArrayList<PackageInfo>();
        try {
            List<PackageInfo> packagelist = InstalledAppsCache.getInstance().getAllPackages();
            ActivityManager am = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningServiceInfo> runningserviceilist = am.getRunningServices(Integer.MAX_VALUE);
            List<ActivityManager.RunningAppProcessInfo> runninglist = am.getRunningAppProcesses();
            // The map serves only as a set of running uids, and its values are always false. A uid
            // can appear once from processes and once from services but is stored once.
            Map<Integer, Boolean> uidMap = new HashMap<Integer, Boolean>();
            for (ActivityManager.RunningAppProcessInfo info : runninglist) {
                if (!uidMap.containsKey(info.uid)) {
                    uidMap.put(info.uid, false);
                }
            }
            for (ActivityManager.RunningServiceInfo info : runningserviceilist) {
                if (!uidMap.containsKey(info.uid)) {
                    uidMap.put(info.uid, false);
                }
            }
            for (PackageInfo info : packagelist) {
                // From API 26 on, the uid set is not used. Each package is instead tested with
                // isAppLaunchable, which on these releases means it is not stopped.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (PackageUtils.isAppLaunchable(info.packageName)) {
                        synchronized (processlist) {
                            processlist.add(info);
                        }
                    }
                } else {
                    // Before API 26, a package counts as running when its uid owns a running
                    // process or service, so every package that shares that uid is included.
                    if (uidMap.containsKey(info.applicationInfo.uid)) {
                        synchronized (processlist) {
                            processlist.add(info);
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return processlist;
    }
}
