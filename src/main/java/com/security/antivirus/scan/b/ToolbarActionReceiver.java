/*
 * Handles toolbar button broadcasts, branching on the int "ButtonId" extra. Button 1 calls
 * ScanLauncher and then startScan. Buttons 2 and 3 call ScanLauncher, may post a
 * ToolbarClickEvent, and open one of two activities. startScan checks ThreatStore for unhandled
 * threats: with none it queues a full scan with scan_type 16, otherwise the problem list. Each
 * activity launched carries a "back_to_main" flag read from ConfigStore.
 */
package com.security.antivirus.scan.b;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.lib.analytics.EventLogger;
import com.security.antivirus.scan.event.ToolbarClickEvent;
import com.google.android.lib.thread.TaskScheduler;
import com.google.android.lib.threat.ThreatStore;
import com.security.antivirus.scan.activity.bscaa;
import com.security.antivirus.scan.a.JunkCleanActivity;
import com.security.antivirus.scan.app.ApplicationEx;
import com.security.antivirus.scan.co.FullScanActivity;
import com.security.antivirus.scan.co.ScanSettings;
import com.security.antivirus.scan.co.UnhandledProblemActivity;
import com.security.antivirus.scan.monitor.ConfigStore;
import com.security.antivirus.scan.u.IntentFactory;
import com.security.antivirus.scan.u.ScanLauncher;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ToolbarActionReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Any other action falls through and the receiver does nothing.
        if(action.equals("com.security.antivirus.scan.toolbar.ButtonClick")) {
            // A missing extra gives 0, which matches no case, so no activity is started.
            int id = intent.getIntExtra("ButtonId", 0);
            Intent dialog = null;
            switch (id) {
                case 1:
                    ScanLauncher.onToolbarAction(context);
                    startScan("toolbar");

                    break;
                case 2:
                    ScanLauncher.onToolbarAction(context);
                    // The event goes to EventBus subscribers only while
                    // ScanSettings.notifyOnToolbarClick is set; the activity opens either way.
                    if (ScanSettings.notifyOnToolbarClick)
                        EventBus.getDefault().post(new ToolbarClickEvent());

                    dialog = IntentFactory.create(context, bscaa.class);
                    // The Boolean is put as a Serializable, so the receiving activity reads it
                    // back with getSerializableExtra.
                    dialog.putExtra("back_to_main", (Serializable) ConfigStore.get("",Boolean.class));
                    context.startActivity(dialog);

                    break;

                case 3:
                    ScanLauncher.onToolbarAction(context);
                    if (ScanSettings.notifyOnToolbarClick)
                        EventBus.getDefault().post(new ToolbarClickEvent());

                    dialog = IntentFactory.create(context, JunkCleanActivity.class);
                    dialog.putExtra("back_to_main", (Serializable) ConfigStore.get("",Boolean.class));
                    context.startActivity(dialog);

                    break;
            }
        }
    }

    // Opens a full scan when nothing is pending, otherwise the list of unhandled problems.
    public void startScan(String from) {
        // Copying into an ArrayList makes the list Serializable for the cast when it is put into
        // the intent below; its size picks the branch.
        List threatBeanList = new ArrayList<>();
        threatBeanList.addAll(ThreatStore.getUnhandledThreats());

        // Example: zero unhandled threats opens FullScanActivity; two threats opens
        // UnhandledProblemActivity with both in "unHandle_problem".
        if (threatBeanList.size() == 0) {
            final Intent intent = IntentFactory.create(ApplicationEx.getInstance(), FullScanActivity.class, from);
            intent.putExtra("scan_type", 16);
            intent.putExtra("back_to_main", (Serializable)ConfigStore.get("",Boolean.class));

            // The launch runs 200 ms later through TaskScheduler, from the application instance
            // rather than the receiver's context, so the intent is final to be captured.
            TaskScheduler.runDelayed(200L, new Runnable() {
                @Override
                public void run() {
                    ApplicationEx.getInstance().startActivity(intent);
                    // The analytics event is logged only on this full scan path, right after the
                    // activity is started.
                    EventLogger.logEvent(EventLogger.FULL_SCAN, new HashMap<String, String>() {
                        {
                            put("全盘扫描", "开始");
                        }
                    });
                }
            });

        } else {
            final Intent intent = IntentFactory.create(ApplicationEx.getInstance(), UnhandledProblemActivity.class, from);
            intent.putExtra("unHandle_problem", (Serializable) threatBeanList);
            // parent_type is the fixed "from toolbar" text, independent of the from argument.
            intent.putExtra("parent_type", "from toolbar");
            intent.putExtra("back_to_main", (Serializable)ConfigStore.get("",Boolean.class));

            TaskScheduler.runDelayed(200L, new Runnable() {
                @Override
                public void run() {
                    ApplicationEx.getInstance().startActivity(intent);
                }
            });
        }
    }
}
