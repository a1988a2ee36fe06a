/*
 * Holds a static call-log prompt hook, which PermissionHelper calls with finish false.
 */
package com.security.antivirus.scan.util;

import android.app.Activity;

public final class CallLogPermissionHelper {

	public static void promptCallLogAccess(final Activity ctx,final boolean finish){

	}
}
