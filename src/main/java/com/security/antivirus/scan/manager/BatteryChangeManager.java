package com.security.antivirus.scan.manager;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.BatteryManager;

import com.security.antivirus.scan.activity.aqcc;
import com.security.antivirus.scan.app.ApplicationEx;
import com.security.antivirus.scan.concurrent.AsyncExecutor;
import com.security.antivirus.scan.util.AppUtils2;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class BatteryChangeManager {
	private Context context;
    public static String TAG = BatteryChangeManager.class.getSimpleName();
    private static BatteryChangeManager instance = null;
    private final int minIntervalMs = 150000;
	long acLevel = -1;
	long chargeLevel = -1;
	long usbLevel = -1;
	long acTime = -1;
	long chargeTime = -1;
	long usbTime = -1;
    private List<String> homePackages = null;
    private boolean charging = false;
	private int lastStatus = 0;
	private int voltage = 0;
	
	public static BatteryChangeManager getInstance() {
		if(instance != null){
			return instance;
		} else {
			instance = new BatteryChangeManager();
			return instance;
		}
	}

	private BatteryChangeManager() {
		context = ApplicationEx.getInstance();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_BATTERY_CHANGED);
		filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		context.registerReceiver(batteryReceiver, filter);
	}

	public boolean isCharging() {
		return charging;
	}

	private List<String> queryHomePackages() {
		List<String> packages = new ArrayList<String>();
		try {
			final PackageManager pm = context.getPackageManager();
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			final List<ResolveInfo> resolveInfos = pm.queryIntentActivities(
					intent, PackageManager.MATCH_DEFAULT_ONLY);
			for (ResolveInfo resolveInfo : resolveInfos) {
				packages.add(resolveInfo.activityInfo.packageName);
			}
		} catch (Exception e) {
		}
		return packages;
	}

	private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();
			if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
				lastStatus = PrefsManager.getInt("qqazc_last_status", 0);
				int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS,
						BatteryManager.BATTERY_STATUS_UNKNOWN);
				voltage = intent.getIntExtra("voltage", 0);
				switch (status) {
				case BatteryManager.BATTERY_STATUS_CHARGING:
				case BatteryManager.BATTERY_STATUS_FULL:
					charging = true;
					if ((lastStatus == 0)) {
						homePackages = queryHomePackages();
						if (AppUtils2.isInstalledFromStore() && (isEnabled() || ScreenStateMonitor.getInstance().isScreenOff()) && ScreenStateMonitor.getInstance().getCoverOpen()) {
							try {
								boolean enabled = ServerConfigManager.getValue("", Boolean.class);
								if (!enabled) {
									return;
								}
								boolean enableFastService = PrefsManager
										.getBoolean("quick_charging_enable", enabled);
								if (System.currentTimeMillis()
										- PrefsManager.getLong("cwsxd_enable_time", 0L) > 15*1000
										&& enabled
										&& enableFastService
										) {
									long installTime = InstallTimeTracker.getInstance()
											.getFirstInstallServerTime();
									long timeDiff = ServerConfigManager.getValue("", Integer.class) * 3600000L;
									long cacheServerTime = PrefsManager.getLong("last_server_time", 0L);
									if(installTime > 0 && cacheServerTime - installTime > timeDiff) {
										AsyncExecutor.postDelayed(1500L, new Runnable() {
											@Override
											public void run() {
												aqcc.start(context);
											}
										});
									}
								}
							} catch (Exception e) {
							}
						}
					}
					PrefsManager.putInt(
							"qqazc_last_status", 1);
					break;

				default:
					charging = false;
					PrefsManager.putInt(
							"qqazc_last_status", 0);
					break;
				}

				final int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
				final long level = (intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 100) * 100 / scale);
				final long time = System.currentTimeMillis();
				boolean update = false;
				switch (intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN)) {
				case BatteryManager.BATTERY_STATUS_FULL:
				case BatteryManager.BATTERY_STATUS_UNKNOWN:
				case BatteryManager.BATTERY_STATUS_DISCHARGING:
					acLevel = -1;
					chargeLevel = -1;
					usbLevel = -1;
					update = false;
					break;
				case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
					acLevel = -1;
					if (chargeLevel == -1) {
						chargeLevel = level;
						chargeTime = time;
					}
					usbLevel = -1;
					update = false;
					break;
				case BatteryManager.BATTERY_STATUS_CHARGING:
					chargeLevel = -1;
					update = true;
					break;
				}
				if (update) {
					switch (intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 1)) {
						case BatteryManager.BATTERY_PLUGGED_USB:
						case BatteryManager.BATTERY_PLUGGED_WIRELESS:
							acLevel = -1;
							chargeLevel = -1;
							if (usbLevel == -1) {
								usbLevel = level;
								usbTime = time;
							}
							break;
						case BatteryManager.BATTERY_PLUGGED_AC:
							if (acLevel == -1) {
								acLevel = level;
								acTime = time;
							}
							chargeLevel = -1;
							usbLevel = -1;
							break;
						default:
							acLevel = -1;
							chargeLevel = -1;
							usbLevel = -1;
							break;
					}
				}

			} else if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				final String reason = intent.getStringExtra("reason");
				if (reason != null && reason.equals("homekey")) {
				}
			}

		}
	};
    public boolean isEnabled() {
        return true;
    }
	
}
