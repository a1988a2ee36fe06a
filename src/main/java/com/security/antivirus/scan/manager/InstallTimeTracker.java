/*
 * Works out how long the app has been installed, preferring the package manager's first-install
 * time and falling back to a local timestamp in PrefsManager. The lazily built singleton records
 * that local timestamp on creation, unless the package time is already a day or more old.
 * isNewInstall and getInstallDays both build on getFirstInstallTime. The server-time getters only
 * read prefs that this class never writes.
 */
package com.security.antivirus.scan.manager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.security.antivirus.scan.activity.MainActivity;
import com.security.antivirus.scan.app.ApplicationEx;
import com.security.antivirus.scan.util.IntentHelper;

public class InstallTimeTracker {
	/**
	 * Volatile so that the double-checked lock in getInstance publishes a fully built instance.
	 */
	private static volatile InstallTimeTracker instance = null;

	public static InstallTimeTracker getInstance() {
		if (instance == null) {
			synchronized (InstallTimeTracker.class) {
				if (instance == null) {
					instance = new InstallTimeTracker();
				}
			}
		}

		return instance;
	}

	private InstallTimeTracker() {

		long firstInstallTime = 0;

		try {
			PackageManager pm = ApplicationEx.getInstance()
					.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(ApplicationEx
					.getInstance().getPackageName(), 0);

			firstInstallTime = pi.firstInstallTime;
		} catch (Exception e) {
		}

		if (firstInstallTime != 0
				&& System.currentTimeMillis() - firstInstallTime >= 24 * 60
						* 60 * 1000) {
			// After the first day the local fallback is not needed, so nothing is written.
			return;
		}

		long keyLocalTime = PrefsManager.getLong("first_install_local_time",
				0);

		// Written only when missing, so later constructions keep the earliest stamp.
		if (keyLocalTime == 0) {
			PrefsManager.put("first_install_local_time",
					System.currentTimeMillis());
		}
	}

	public boolean isNewInstall() {
		long firstInstallTime = getFirstInstallTime();

		// An unknown install time counts as a new install.
		if (firstInstallTime <= 0) {
			return true;
		}

		if (System.currentTimeMillis() - firstInstallTime < 24 * 60 * 60
				* 1000) {
			return true;
		}

		return false;
	}

	public long getFirstInstallTime() {
		long firstInstallTime = 0;

		try {
			PackageManager pm = ApplicationEx.getInstance()
					.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(ApplicationEx
					.getInstance().getPackageName(), 0);

			firstInstallTime = pi.firstInstallTime;

		} catch (Exception e) {
		}

		if (firstInstallTime == 0) {
			firstInstallTime = PrefsManager.getLong(
					"first_install_local_time", 0);
		}

		return firstInstallTime;
	}

	public long getFirstInstallServerTime() {
		long keyServerTime = PrefsManager.getLong(
				"first_install_server_time", 0);

		return keyServerTime;
	}

	public long getLastServerTime() {
		long keyServerTime = PrefsManager.getLong("last_server_time",
				0);

		return keyServerTime;
	}

	/**
	 * Builds an intent back to MainActivity, flagged with back_from_second_page.
	 */
	public static Intent createBackIntent(Context context) {
		Intent mainIntent = IntentHelper.createIntent(context,
				MainActivity.class);
		mainIntent.putExtra("back_from_second_page", true);
		return mainIntent;
	}

	public int getInstallDays() {
		long firstInstallTime = getFirstInstallTime();
		// Counts whole days since install, rounded down: 2.5 days gives 2, and anything under 2
		// days returns 1, so the result is never below 1.
		int days = (int) ((System.currentTimeMillis() - firstInstallTime) / 86400000);
		return days > 1 ? days : 1;
	}

}
