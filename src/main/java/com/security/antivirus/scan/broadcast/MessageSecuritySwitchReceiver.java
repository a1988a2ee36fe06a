/*
 * Handles a broadcast, whatever its action, that opens the message-security guide. It then logs
 * the choice to analytics, stores a notification enable count of 4 and collapses the status bar so
 * the opened screen is visible.
 */
package com.security.antivirus.scan.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.security.antivirus.scan.analytics.FlurryTracker;
import com.security.antivirus.scan.app.ApplicationEx;
import com.security.antivirus.scan.manager.PrefsManager;
import com.security.antivirus.scan.manager.notification.NotificationHelper;
import com.security.antivirus.scan.util.AppUtils2;
import com.security.antivirus.scan.util.MessageSecurityHelper;

public class MessageSecuritySwitchReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		// The guide is opened with the application instance rather than the receiver's context
		// argument.
		MessageSecurityHelper.openSecurityGuide(ApplicationEx.getInstance());
		FlurryTracker.logEventWithParam(FlurryTracker.eventPrefix, 
				FlurryTracker.eventTypeTwoName, 
				NotificationHelper.typeNames.get(3));
		PrefsManager.putInt("notify_message_security_enable_count", 4);
		AppUtils2.collapseStatusBar();
	}

}
