/*
 * Reports whether the device's active network is connected, whether it is Wi-Fi, or which small
 * numeric class it falls in; getNetworkType reads a NetworkInfo the caller already holds.
 */
package com.security.antivirus.scan.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkUtils {

	/**
	 * Returns the active network info, or null if there is none.
	 */
	public static NetworkInfo getActiveNetworkInfo2(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo();
	}

	public static boolean isNetworkConnected(Context context) {
		NetworkInfo info = getActiveNetworkInfo2(context);
		return (info != null && info.isConnected());
	}

	public static boolean isWifiConnected(Context context) {
		NetworkInfo info = getActiveNetworkInfo2(context);
		// Any other connected transport, such as mobile, gives false.
		return (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI);
	}

	// 0: no connection, 1: wifi, 2-4: mobile subtype classes, 5: other
	public static int getNetworkType(NetworkInfo activeInfo) {
		// A missing or disconnected network gives 0 before the type is checked.
		if (activeInfo == null || !activeInfo.isConnected()) {
			return 0;
		}

		if (activeInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			if (activeInfo.isConnected()) {
				return 1;
			} else {
				return 0;
			}
		} else if (activeInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
			int subType = activeInfo.getSubtype();
			String subTypeName = activeInfo.getSubtypeName();

			// Known subtypes map to 2 (CDMA, 1xRTT, iDEN), 3 (GPRS, EDGE, UMTS, EVDO_0, HSPA,
			// HSPA+) or 4 (EVDO_A, HSDPA, HSUPA, EVDO_B, LTE).
			switch (subType) {
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_UMTS:
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_HSPA:
			case TelephonyManager.NETWORK_TYPE_HSPAP:
				return 3;
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_IDEN:
				return 2;
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_HSUPA:
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
			case TelephonyManager.NETWORK_TYPE_LTE:
				return 4;
			default:
				// Unlisted subtypes are matched by subtype name: TD-SCDMA, WCDMA or CDMA2000, in
				// any letter case, give 3, and anything else gives 5.
				if (subTypeName.equalsIgnoreCase("TD-SCDMA")
						|| subTypeName.equalsIgnoreCase("WCDMA")
						|| subTypeName.equalsIgnoreCase("CDMA2000")) {
					return 3;
				} else {
					return 5;
				}
			}
		}

		// Connected networks that are neither Wi-Fi nor mobile, for example Ethernet, give 5.
		return 5;
	}
}
