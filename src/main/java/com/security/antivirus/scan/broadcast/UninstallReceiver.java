/*
 * Keeps InstalledAppsCache in step with package installs, removals and replacements, and announces
 * each change on the default EventBus. The package name is the part of the intent's data string
 * after the colon. Removals and additions that are part of an update (EXTRA_REPLACING true) leave
 * the cache alone, because the replace broadcast updates it through notifyPackageReplaced. The
 * events are still posted and carry the replacing flag.
 */
package com.security.antivirus.scan.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.security.antivirus.scan.event.NameFlag;
import com.security.antivirus.scan.event.PairInfo;
import com.security.antivirus.scan.event.TextToggle;
import com.security.antivirus.scan.manager.InstalledAppsCache;

import org.greenrobot.eventbus.EventBus;

/**
 * 应用安装和卸载事件监听；
 *
 */
public class UninstallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction())) {
            // For the data string "package:com.example.app", split(":")[1] gives
            // "com.example.app".
            String packageName = intent.getDataString().split(":")[1];
            notifyPackageReplaced(packageName, context);
        }
        if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
            String packageName = intent.getDataString().split(":")[1];
            if (!intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                InstalledAppsCache.getInstance().removePackage(packageName);
            }
            // The event is posted even during an update, so subscribers must check the replacing
            // flag themselves.
            TextToggle info = new TextToggle(packageName,intent.getBooleanExtra(Intent.EXTRA_REPLACING, false));
            EventBus.getDefault().post(info);
        }
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
            String packageName = intent.getDataString().split(":")[1];
            if (!intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                InstalledAppsCache.getInstance().addPackage(context, packageName);
            }
            NameFlag info = new NameFlag();
            info.name = packageName;
            info.checked = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
            EventBus.getDefault().post(info);
        }
    }

    /**
     * Posts a PairInfo with the versionName and versionCode returned by the cache's
     * replacePackage. When that returns null, label becomes "-1" and count becomes -1, so
     * subscribers can tell the lookup failed.
     */
    private void notifyPackageReplaced(String packageName, Context context) {
        PairInfo prod = new PairInfo();
        prod.packageName = packageName;
        PackageInfo app = InstalledAppsCache.getInstance().replacePackage(prod.packageName, context);
        prod.label = app == null ? "-1" : app.versionName;
        prod.count = app == null ? -1 : app.versionCode;
        EventBus.getDefault().post(prod);
    }
}
