/*
 * Adds a home-screen launcher shortcut by broadcasting the legacy launcher INSTALL_SHORTCUT
 * intent, and tracks in preferences whether this has been done. createShortcut chooses how the
 * click intent is built, and buildInstallShortcutIntent wraps that intent with the icon resource,
 * label and duplicate flag before the broadcast.
 */
package com.security.antivirus.scan.util;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.security.antivirus.scan.R;
import com.security.antivirus.scan.activity.EntryActivity;
import com.security.antivirus.scan.app.ApplicationEx;
import com.security.antivirus.scan.manager.PrefsManager;

public class ShortcutUtil {
    /**
     * Reads the flag that markShortcutCreated stores under the same key; it defaults to false
     * until the mark has been written once.
     */
    public static boolean isShortcutCreated() {
        return PrefsManager.getBoolean("sc_screate_time", false);
    }

    public static void markShortcutCreated() {
        PrefsManager.setBoolean("sc_screate_time", true);
    }

    /**
     * Only type 1 produces a shortcut; every other value does nothing. For one device model,
     * matched exactly through Build.MODEL, the click intent uses a custom action string. Every
     * other model gets an explicit component intent for EntryActivity.
     */
    public static void createShortcut(int type) {
        if (Build.MODEL.equals("SM-G9508")) {
            switch (type) {
                case 1:
                    sendShortcutBroadcast(ResourceHelper
                            .getStringById(R.string.app_name),
                            "com.security.antivirus.scan.SHORTCUT_APP", R.drawable.ic_launcher,
                            "shortcut-app");
                    break;
                default:
                    break;
            }
        } else {
            switch (type) {
                case 1:
                    sendShortcutForClass(ResourceHelper
                                    .getStringById(R.string.app_name),
                            EntryActivity.class.getName(), R.drawable.ic_launcher,
                            "shortcut-app");
                    break;
                default:
                    break;
            }
        }
    }

    public static void sendShortcutBroadcast(String launchName, String className,
                                             int resourceId, String intent) {
        // The click intent is identified by action only, with no component, so it resolves to
        // whichever activity declares that action.
        Intent i = new Intent(className);
        i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent addIntent = buildInstallShortcutIntent(
                ApplicationEx.getInstance(), i, resourceId, launchName);
        ApplicationEx.getInstance().sendBroadcast(addIntent);
    }

    public static void sendShortcutForClass(String launchName, String className,
                                            int resourceId, String intent) {

        Intent intentToRun = new Intent(Intent.ACTION_MAIN);
        // Unlike sendShortcutBroadcast, this targets the activity class directly, using
        // ACTION_MAIN.
        intentToRun.setClassName(ApplicationEx.getInstance(), className);
        intentToRun.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        Intent addIntent = buildInstallShortcutIntent(
                ApplicationEx.getInstance(), intentToRun, resourceId, launchName);
        ApplicationEx.getInstance().sendBroadcast(addIntent);
    }

    public static Intent buildInstallShortcutIntent(Context context,
                                                    Intent clickIntent, int iconResId, String name) {
        Intent result = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        result.putExtra("android.intent.extra.shortcut.ICON_RESOURCE",
                Intent.ShortcutIconResource.fromContext(context, iconResId));
        result.putExtra("android.intent.extra.shortcut.INTENT", clickIntent);
        // Passing false asks the launcher not to add a second shortcut with the same name.
        result.putExtra("duplicate", false);
        result.putExtra("android.intent.extra.shortcut.NAME", name);
        result.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        return result;
    }
}
