/*
 * Reads strings, colors and drawables through the ApplicationEx singleton, so callers need no
 * context and values follow the application's current configuration.
 */
package com.security.antivirus.scan.util;

import android.graphics.drawable.Drawable;

import com.security.antivirus.scan.app.ApplicationEx;

public class ResourceHelper {

	public static String getStringById(int id) {
		return ApplicationEx.getInstance().getString(id);
	}
	
	public static int getColorById(int id) {
		// Uses the theme-less Resources.getColor, deprecated since API 23, so theme attributes are
		// not resolved.
		return ApplicationEx.getInstance().getResources().getColor(id);
	}
	
	public static Drawable getDrawableById(int id) {
		return ApplicationEx.getInstance().getResources().getDrawable(id);
	}
	
	public static int getDefaultAppIcon() {
		return android.R.drawable.sym_def_app_icon;
	}
}
