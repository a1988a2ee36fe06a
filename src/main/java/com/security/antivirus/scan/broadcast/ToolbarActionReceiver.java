/*
 * Handles toolbar button broadcasts by closing open panels and then opening a screen chosen by the
 * button id: the security scan or its stored results, the junk clean screen, or the bscaa
 * activity. For the scan button, openScanScreen loads stored problems from SecurityProblemDbHelper
 * and either starts a fresh scan or shows those problems, delaying the start by 200 ms. When a
 * result screen is showing, a ToolbarClickEvent is posted on the default EventBus before the new
 * screen opens. Every launched intent carries a back_to_main flag read from ServerConfigManager.
 */
package com.security.antivirus.scan.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.security.antivirus.scan.activity.bscaa;
import com.security.antivirus.scan.activity.JunkCleanActivity;
import com.security.antivirus.scan.activity.ResultActivity;
import com.security.antivirus.scan.activity.ScanProgressActivity;
import com.security.antivirus.scan.activity.ScanResultActivity;
import com.security.antivirus.scan.analytics.FlurryTracker;
import com.security.antivirus.scan.app.ApplicationEx;
import com.security.antivirus.scan.event.ToolbarClickEvent;
import com.security.antivirus.scan.concurrent.AsyncExecutor;
import com.security.antivirus.scan.db.SecurityProblemDbHelper;
import com.security.antivirus.scan.manager.ServerConfigManager;
import com.security.antivirus.scan.util.IntentHelper;
import com.security.antivirus.scan.util.WindowUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ToolbarActionReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the toolbar click action is handled; any other action is ignored.
        if (intent.getAction().equals("security.toolbar.ButtonClick")) {
            // A missing ButtonId defaults to 0, which matches no case, so nothing is opened.
            int buttonId = intent.getIntExtra("ButtonId", 0);
            switch (buttonId) {
                case 1:
                    WindowUtil.dismissPanels(context);
                    // Button 1 goes through openScanScreen, which picks between a new scan and the
                    // stored results.
                    openScanScreen("toolbar");
                    break;
                case 2:
                    WindowUtil.dismissPanels(context);

                    // The event goes out only while ResultActivity reports itself showing, so the
                    // result screen can react before the junk clean screen opens.
                    if (ResultActivity.isResultShowing) {
                        EventBus.getDefault().post(new ToolbarClickEvent());
                    }

                    Intent boostIntent = IntentHelper.createIntent(context, JunkCleanActivity.class);
                    boostIntent.putExtra("back_to_main", ServerConfigManager.getValue(
                            "", Boolean.class));
                    context.startActivity(boostIntent);
                    break;
                case 3:
                    WindowUtil.dismissPanels(context);

                    if (ResultActivity.isResultShowing) {
                        EventBus.getDefault().post(new ToolbarClickEvent());
                    }

                    Intent intent1 = IntentHelper.createIntent(context, bscaa.class);
                    intent1.putExtra("back_to_main",
                            ServerConfigManager.getValue("", Boolean.class));
                    context.startActivity(intent1);

                    break;
            }
        }
    }
    /**
     * An empty problem list starts a full scan with scan_type 16 and logs a Flurry event.
     * Otherwise ScanResultActivity gets the list under unHandle_problem. Both starts are posted to
     * the main thread 200 ms later through AsyncExecutor.postDelayed and use the application
     * context.
     */
    public void openScanScreen(final String parentType) {
        final List<Object> problem = new ArrayList<>();
        // The copy is an ArrayList because the same list is passed as a Serializable extra below.
        problem.addAll(SecurityProblemDbHelper.loadAllProblems());
        if (problem.size() == 0) {
            final Intent intent = IntentHelper.createIntentWithParentType(ApplicationEx.getInstance(),
                    ScanProgressActivity.class, parentType);
            intent.putExtra("scan_type", 16);
            intent.putExtra("back_to_main", ServerConfigManager.getValue(
                    "", Boolean.class));
            // Logging sits inside the delayed runnable, so the scan-start event is recorded only
            // when the activity start actually runs.
            AsyncExecutor.postDelayed(200, new Runnable() {
                public void run() {
                    ApplicationEx.getInstance().startActivity(intent);
                    FlurryTracker.logEventWithParams(FlurryTracker.eventName56,
                            new HashMap<String, String>() {
                                {
                                    put("全盘扫描", "开始");
                                }
                            });
                }
            });
        } else {
            final Intent i = IntentHelper.createIntentWithParentType(ApplicationEx.getInstance(),
                    ScanResultActivity.class, parentType);
            i.putExtra("unHandle_problem", (Serializable) problem);
            // This runs after the helper call, so it replaces any parent_type extra the helper may
            // have set.
            i.putExtra("parent_type", "from toolbar");
            i.putExtra("back_to_main", ServerConfigManager.getValue(
                    "", Boolean.class));
            AsyncExecutor.postDelayed(200,
                    new Runnable() {
                        public void run() {
                            ApplicationEx.getInstance().startActivity(i);
                        }
                    });
        }

    }
}
