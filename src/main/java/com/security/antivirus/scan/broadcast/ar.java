/*
 * Dispatches the app's alarm action by its alarm_type extra. Type 8 sends the app-locker
 * notification, 16 the virus-scan notification, 32 a junk pre-scan notification, and 64 runs a
 * scheduled scan through ScanScheduler. Any other value, including the default 0, does nothing.
 */
package com.security.antivirus.scan.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.security.antivirus.scan.concurrent.AsyncExecutor;
import com.security.antivirus.scan.manager.ScanScheduler;
import com.security.antivirus.scan.manager.notification.NotificationHelper;

/**
 * 闹钟通知
 *
 */
public class ar extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("com.security.antivirus.scan.action.alarm")) {

			int type = intent.getIntExtra("alarm_type", 0);
			String packageName = intent.getStringExtra("packageName");
			switch (type) {

			case 8:
				NotificationHelper.getInstance().sendAppLockerNotification();
				break;
			case 16:
				NotificationHelper.getInstance().sendVirusScanNotification();
				break;
			case 32:
				// The junk notification is sent only for a size above 0, on the scheduler thread
				// with zero delay.
				final long junkSize = intent.getLongExtra("junk_size", 0);
				if (junkSize > 0) {
					AsyncExecutor.schedule(0, new Runnable() {
						@Override
						public void run() {
							NotificationHelper.getInstance().sendJunkPreScanNotification(junkSize);
						}
					});
				}
				break;
			case 64:
				ScanScheduler.getInstance().runScheduledScan();
				break;
			}

		}
	}
}
