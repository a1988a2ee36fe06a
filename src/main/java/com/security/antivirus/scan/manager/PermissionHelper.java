/*
 * Checks and requests two special permissions: usage access through AppOpsManager, and
 * notification-listener access through the secure settings list. The request methods check first,
 * then open the matching settings screen with startActivityForResult; if that fails they show a
 * toast and return false. requestUsageAccessWithDialog also schedules a FingerGuideDialog drawn as
 * an overlay above the settings screen. One static field holds that dialog, so no new one is
 * queued while it is visible.
 */
package com.security.antivirus.scan.manager;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import com.security.antivirus.scan.R;
import com.security.antivirus.scan.app.ApplicationEx;
import com.security.antivirus.scan.concurrent.AsyncExecutor;
import com.security.antivirus.scan.util.LocaleManager;
import com.security.antivirus.scan.util.ToastUtils;
import com.security.antivirus.scan.util.WindowUtil;
import com.security.antivirus.scan.view.dialog.FingerGuideDialog;

import java.util.List;

public class PermissionHelper {
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static boolean isUsageAccessGranted(Context context, boolean needTest) {
		if (canOpenUsageAccessSettings(context)) {
			boolean granted = false;
			try {
				PackageManager packageManager = context.getPackageManager();
				ApplicationInfo applicationInfo;
				applicationInfo = packageManager.getApplicationInfo(
						context.getPackageName(), 0);
				AppOpsManager appOpsManager = (AppOpsManager) context
						.getSystemService(Context.APP_OPS_SERVICE);
				int mode = appOpsManager.checkOpNoThrow(
						AppOpsManager.OPSTR_GET_USAGE_STATS,
						applicationInfo.uid, applicationInfo.packageName);
				granted = (mode == AppOpsManager.MODE_ALLOWED);
			} catch (Exception e) {
			}

			return granted;
		}

		return true;
	}

	public static boolean canOpenUsageAccessSettings(Context context) {
		// Starts true, so an exception during the query counts as openable; an empty or null
		// result gives false.
		boolean canOpen = true;
		try {
			Intent intent = new Intent(
					android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS);
			List<ResolveInfo> list = context.getPackageManager()
					.queryIntentActivities(intent,
							PackageManager.MATCH_DEFAULT_ONLY);
			if (list != null && list.size() > 0) {
				return true;
			}
			canOpen = false;
		} catch (Exception e) {
		}
		return canOpen;
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public static boolean requestUsageAccess(Activity activity) {
		boolean ret = true;
		boolean granted = isUsageAccessGranted(activity, true);
		if (!granted) {
			try {
				Intent intent = new Intent(
						android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS);
				// Request code 0x1000 lets the activity tell this result apart in
				// onActivityResult; notification-listener requests use 0x2000.
				activity.startActivityForResult(intent, 0x1000);
			} catch (Exception e) {
				ToastUtils.showToast(R.string.b1, Toast.LENGTH_LONG);
				ret = false;
			}

		}
		return ret;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	public static boolean isNotificationListenerEnabled() {
		boolean pkgListed = false;
		try {
			String pkgName = ApplicationEx.getInstance()
					.getPackageName();

			// The setting is a colon-separated list of flattened component names, such as
			// pkg/.Service:other/.Svc; a match on package name alone is enough.
			String flat = Settings.Secure.getString(ApplicationEx
					.getInstance().getContentResolver(),
					"enabled_notification_listeners");
			if (!TextUtils.isEmpty(flat)) {
				final String[] names = flat.split(":");
				for (int i = 0; i < names.length; i++) {
					final ComponentName cn = ComponentName
							.unflattenFromString(names[i]);
					if (cn != null) {
						if (TextUtils.equals(pkgName, cn.getPackageName())) {
							pkgListed = true;
						}
					}
				}
			}

		} catch (Exception e) {
		} catch (Throwable e) {
		}

		return pkgListed;
	}

	/**
	 * Opens the notification listener settings if access is missing.
	 * 
	 * @return false only if the settings could not be opened
	 */
	public static boolean requestNotificationListener(Activity activity) {
		boolean ret = true;
		boolean isNotificationListenerEnabled = isNotificationListenerEnabled();
		if (!isNotificationListenerEnabled) {
			try {
				Intent intent = new Intent(
						Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
				activity.startActivityForResult(intent, 0x2000);
			} catch (Exception e) {
				ToastUtils.showToast(R.string.b1, Toast.LENGTH_LONG);
				ret = false;
			}
		}

		return ret;
	}

	public static boolean isUsageAccessReady() {
		// Before Lollipop, usage access is always treated as ready; from Lollipop on, the result
		// follows isUsageAccessGranted.
		boolean notReady = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
				&& (!PermissionHelper.isUsageAccessGranted(ApplicationEx
						.getInstance(), true));
		return !notReady;
	}

	/**
	 * Returns true when access is already granted. Otherwise it opens settings, queues the guide
	 * dialog for one second later, and returns false even if the settings screen opened.
	 */
	public static boolean requestUsageAccessWithDialog(Activity activity, String title) {
		boolean ret = true;
		if (!PermissionHelper.isUsageAccessGranted(ApplicationEx
				.getInstance(), true)) {
			PermissionHelper.requestUsageAccess(activity);
			showPermissionDialog(true, null, title);
			ret = false;
		}
		
		return ret;
	}
	
	private static FingerGuideDialog permissionDialog;
	
	public static void showPermissionDialog(boolean ifFirstPermission,
			String packageName, final String title) {
		showPermissionDialogDelayed(ifFirstPermission, 1000, packageName, title);
	}
	public static void showPermissionDialogDelayed(final boolean ifFirstPermission,
			final long delay, final String packageName, final String title) {
		try {
			if (permissionDialog == null || !permissionDialog.isShowing()) {
				AsyncExecutor.postDelayed(delay, new Runnable() {
					@Override
					public void run() {

						try {
							// The dialog is built from the application context, so the locale is
							// applied first and the window type is set to the overlay type, which
							// lets it show without an activity.
							LocaleManager.applyLocale(ApplicationEx
									.getInstance());
							permissionDialog = new FingerGuideDialog(
									ApplicationEx.getInstance(),
									packageName, title, ifFirstPermission);
							permissionDialog.getWindow().setType(
									WindowUtil.getOverlayType());
							permissionDialog.setCanceledOnTouchOutside(false);
							permissionDialog.show();
						} catch (Exception e) {
							// Clearing the field on failure lets the next call try again.
							permissionDialog = null;
						}
					}
				});
				
			}

		} catch (Exception e) {
			permissionDialog = null;
		}
	}
	
	/**
	 * Unlike isUsageAccessGranted, this checks the app op directly without looking for a settings
	 * screen, and any exception counts as denied.
	 */
	public static boolean isUsageAccessDenied(Context context) {
		try {
			PackageManager packageManager = context.getPackageManager();
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
					context.getPackageName(), 0);
			AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
			int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
					applicationInfo.uid, applicationInfo.packageName);
			return (mode != AppOpsManager.MODE_ALLOWED);
		} catch (Exception e) {
		}

		return true;
	}
}
