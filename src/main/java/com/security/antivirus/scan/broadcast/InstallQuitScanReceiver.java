/*
 * Handles a broadcast, whatever its action, that switches the install-and-quit scan on: it stores
 * the enabled flag and a notification show count of 4, shows a short toast and collapses the
 * status bar.
 */
package com.security.antivirus.scan.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.security.antivirus.scan.R;
import com.security.antivirus.scan.manager.PrefsManager;
import com.security.antivirus.scan.util.AppUtils2;
import com.security.antivirus.scan.util.ToastUtils;

public class InstallQuitScanReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) { 
		PrefsManager.putBoolean("install_quit_scan_setting_enable", true);
		PrefsManager.putInt("install_quit_scan_notification_show_times", 4);
		ToastUtils.showToast(R.string.b99, Toast.LENGTH_SHORT);
		AppUtils2.collapseStatusBar();
	}
}
