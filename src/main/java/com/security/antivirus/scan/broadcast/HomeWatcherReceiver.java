package com.security.antivirus.scan.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.security.antivirus.scan.event.FlagBuilder;

import org.greenrobot.eventbus.EventBus;

/**
 * Watches the system-dialog close broadcast: the home key posts a FlagBuilder with enabled
 * false, the recent-apps key one with enabled true.
 */
public class HomeWatcherReceiver extends BroadcastReceiver {

    public static IntentFilter getFilter() {
        return new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
            String reason = intent.getStringExtra("reason");
            if ("homekey".equals(reason)) {
                EventBus.getDefault().post(new FlagBuilder().setEnabled(false));
            } else if ("recentapps".equals(reason)) {
                EventBus.getDefault().post(new FlagBuilder().setEnabled(true));
            }
        }
    }
}
