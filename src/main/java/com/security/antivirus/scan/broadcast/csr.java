/*
 * Handles call-action broadcasts. Type 2 opens CallerIdActivity from the application context, and
 * any other type (1 by default) opens nothing.
 */
package com.security.antivirus.scan.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.security.antivirus.scan.activity.CallerIdActivity;
import com.security.antivirus.scan.app.ApplicationEx;
import com.security.antivirus.scan.manager.ServerConfigManager;
import com.security.antivirus.scan.util.AppUtils2;
import com.security.antivirus.scan.util.IntentHelper;

public class csr extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		int callActionType = intent.getIntExtra("call_action_type", 1);
		switch (callActionType) {
		case 2:
			Intent callHistory = IntentHelper.createIntent(ApplicationEx.getInstance(), CallerIdActivity.class);
			callHistory.putExtra("back_to_main", ServerConfigManager.getValue(
					"", Boolean.class));
			ApplicationEx.getInstance().startActivity(callHistory);
			break;
		default:
			break;
		}


		// Runs for every call_action_type, after any activity start.
		AppUtils2.collapseStatusBar();
	}

}
