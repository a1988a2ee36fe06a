/*
 * Turns package replaced, removed and added broadcasts into EventBus events. Removals and
 * additions that are not part of an update also update PackageTracker. The package name is the
 * data string after its colon, as "package:com.example.app" gives "com.example.app". A replacement
 * posts PairInfo with the version the tracker finds.
 */
package com.security.antivirus.scan.b;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.security.antivirus.scan.event.NameFlag;
import com.security.antivirus.scan.event.TextToggle;
import com.security.antivirus.scan.event.PairInfo;
import com.security.antivirus.scan.monitor.PackageTracker;

import org.greenrobot.eventbus.EventBus;

public class UninstallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        if(Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction())){
            // The three action checks are independent ifs, but one intent has one action, so at
            // most one branch runs.
            postPackageInfo(intent.getDataString().split(":")[1], context);
        }

        if(Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())){
            String packageName = intent.getDataString().split(":")[1];
            // During an update, Android sends REMOVED and ADDED with EXTRA_REPLACING true, so the
            // tracker is skipped then; the event still carries the flag.
            if (!intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                PackageTracker.getInstance().onPackageRemoved(packageName);
            }
            TextToggle p = new TextToggle(packageName, intent.getBooleanExtra(Intent.EXTRA_REPLACING, false));
            EventBus.getDefault().post(p);
        }

        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {

            String packageName = intent.getDataString().split(":")[1];
            // Same rule as removal: a replacing add leaves PackageTracker alone, since the package
            // never went away.
            if (!intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                PackageTracker.getInstance().onPackageAdded(context, packageName);
            }
            NameFlag p = new NameFlag();
            p.packageName = packageName;
            p.isReplacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
            EventBus.getDefault().post(p);
        }
    }


    private void postPackageInfo(String packageName, Context context) {

        PairInfo p = new PairInfo();
        p.packageName = packageName;

        PackageInfo packageInfo = PackageTracker.getInstance().getPackageInfo(p.packageName,
                context);

        // When the tracker finds no PackageInfo, versionName "-1" and versionCode -1 are posted
        // instead.
        p.versionName = packageInfo == null ? "-1" : packageInfo.versionName;
        p.versionCode = packageInfo == null ? -1 : packageInfo.versionCode;

        EventBus.getDefault().post(p);
    }
}
