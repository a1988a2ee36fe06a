/*
 * Static helpers that keep no state between calls and mostly reach the system through the
 * ApplicationEx instance rather than a passed context, so that instance must exist before they are
 * used. Text for the server goes out through encrypt and comes back through decrypt, both handing
 * the work to EncryptUtils. Activities started from the application context get
 * FLAG_ACTIVITY_NEW_TASK, and the store, email and status-bar calls drop their failures, so a
 * missing handler ends the call quietly.
 */
package com.security.antivirus.scan.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Debug;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.common.sdk.base.util.EncryptUtils;
import com.security.antivirus.scan.app.ApplicationEx;
import com.security.antivirus.scan.log.LogUtil;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;

/**
 * App-wide helpers: the server protocol encoding, processes, keyboard, launching apps.
 */
public class AppUtils2 {

    /**
     * Hands the text straight to EncryptUtils; decrypt below is its counterpart and must stay
     * paired with it.
     */
    public static String encrypt(String text) {
        return EncryptUtils.encrypt(text);
    }

    public static String decrypt(String text) {
        return EncryptUtils.decrypt(text);
    }

    /**
     * Closes the notification panel.
     */
    public static void collapseStatusBar() {
        // Any exception from sending the broadcast is dropped, so a refused broadcast leaves the
        // panel open and returns normally.
        try {
            ApplicationEx.getInstance().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        } catch (Exception e) {
        }
    }

    /**
     * Memory (PSS) of the process, in bytes.
     */
    public static long getProcessMemory(Context context, int pid) {
        // Only one pid is asked for, so only the first MemoryInfo matters; getTotalPss is in
        // kilobytes, hence the multiply by 1024L, e.g. 2048 KB gives 2097152 bytes, and the long
        // literal keeps the product out of int range. A failure or an empty result falls through
        // to 0.
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            Debug.MemoryInfo[] infos = am.getProcessMemoryInfo(new int[]{pid});
            if (infos != null && infos.length > 0) {
                return infos[0].getTotalPss() * 1024L;
            }
        } catch (Exception e) {
        }
        return 0;
    }

    public static void launchApp(String packageName) {
        Context context = ApplicationEx.getInstance();
        // getLaunchIntentForPackage gives null for a package with no launcher activity or one that
        // isn't installed, and then nothing starts.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            // The application context is not an activity, so starting one from it needs a new
            // task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static void openInStore(String packageName) {
        Context context = ApplicationEx.getInstance();
        // The market: address is tried first; if no app handles it, the same intent is reused with
        // the web page address, and if that fails too the call ends without error.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e1) {
            }
        }
    }

    /**
     * Records a statistics point (logged in debug builds).
     */
    public static void scheduleStatistics(String... points) {
        // Only logs while the debug flag is on; in other builds the points are dropped.
        if (DebugConfig.DEBUG) {
            LogUtil.logDebug("statistics", java.util.Arrays.toString(points));
        }
    }

    public static String getApkPackageName(String apkPath) {
        // A null path gives null without asking the package manager; an archive that
        // getPackageArchiveInfo cannot read also comes back as null.
        if (apkPath == null) {
            return null;
        }
        PackageInfo info = ApplicationEx.getInstance().getPackageManager().getPackageArchiveInfo(apkPath, 0);
        return info == null ? null : info.packageName;
    }

    /**
     * The installed third-party packages, joined by commas.
     */
    public static String getConfiguredAppList() {
        StringBuilder sb = new StringBuilder();
        List<ApplicationInfo> apps = ApplicationEx.getInstance().getPackageManager().getInstalledApplications(0);
        for (ApplicationInfo app : apps) {
            // Packages with the FLAG_SYSTEM bit are skipped; a comma goes before every name but
            // the first, so three apps give "a,b,c" and none gives an empty string.
            if ((app.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(app.packageName);
            }
        }
        return sb.toString();
    }

    public static Collection<String> getLauncherPackages() {
        // Every activity answering the HOME category counts as a launcher; the set keeps one entry
        // when a package offers several home activities.
        Collection<String> packages = new HashSet<String>();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> infos = ApplicationEx.getInstance().getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo info : infos) {
            packages.add(info.activityInfo.packageName);
        }
        return packages;
    }

    public static void goHome() {
        // The same HOME intent as getLauncherPackages, started from the application context, so it
        // needs a new task.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ApplicationEx.getInstance().startActivity(intent);
    }

    public static void showKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = activity.getCurrentFocus();
        // With no focused view the decor view's window token is used, so the keyboard can still be
        // hidden from the activity's window.
        View view = focus != null ? focus : activity.getWindow().getDecorView();
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static boolean isInstalledFromStore() {
        Context context = ApplicationEx.getInstance();
        try {
            // True only when the recorded installer is com.android.vending; a null installer or
            // any exception gives false.
            return "com.android.vending".equals(context.getPackageManager().getInstallerPackageName(context.getPackageName()));
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isKeyguardLocked() {
        KeyguardManager km = (KeyguardManager) ApplicationEx.getInstance().getSystemService(Context.KEYGUARD_SERVICE);
        // A missing keyguard service counts as unlocked.
        return km != null && km.isKeyguardLocked();
    }

    /**
     * Whether the calling process is the one with the given name.
     */
    public static boolean isMainProcessRunning(Context context, String processName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                // Stops at the entry whose pid is this process and compares its name exactly; a
                // null list or no such entry gives false.
                if (info.pid == pid) {
                    return info.processName.equals(processName);
                }
            }
        }
        return false;
    }

    /**
     * Whether a process with the given name is running.
     */
    public static boolean isProcessRunning(Context context, String processName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                // Exact name match over every process the system reports; a null list gives false.
                if (info.processName.equals(processName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Whether the system screen saver (daydream) is switched on.
     */
    public static boolean isScreenSaverEnabled() {
        // A missing setting reads as 1, so the screen saver counts as on unless the setting holds
        // 0.
        return Settings.Secure.getInt(ApplicationEx.getInstance().getContentResolver(), "screensaver_enabled", 1) != 0;
    }

    public static void sendEmail(String address) {
        // ACTION_SENDTO with a mailto: address; when no mail app handles it the exception is
        // dropped and nothing opens.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            ApplicationEx.getInstance().startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }
}
