/*
 * Turns a CallerDetails record into display strings, returning an empty string instead of null for
 * a missing record or field; getCategory is the exception and can return null. Location and
 * category fall back to local lookups by the raw number when the record itself has no value.
 */
package com.security.antivirus.scan.util;

import android.text.TextUtils;

import com.security.antivirus.scan.R;
import com.security.antivirus.scan.app.ApplicationEx;
import com.security.antivirus.scan.caller.manager.CallerInfoProvider;
import com.security.antivirus.scan.caller.a.CallBlockHistory;
import com.security.antivirus.scan.caller.a.CallerDetails;
import com.security.antivirus.scan.caller.util.PhoneNumberUtils;

import java.util.Locale;

public class CallerInfoUtils {
	public static String getDisplayName(CallerDetails callerInfo) {
		String display = "";
		if (callerInfo != null) {
			if (!StringUtils.isNullOrEmpty(callerInfo.getContactName())) {
				display = callerInfo.getContactName();
			} else if (!StringUtils.isNullOrEmpty(callerInfo.getNumber())) {
				display = callerInfo.getNumber();
			}
		}

		return display;
	}
	
	public static String getNumber(CallerDetails callerInfo) {
		String display = "";
		// The number is returned as stored, with no formatting.
		if (callerInfo != null && !TextUtils.isEmpty(callerInfo.getNumber())) {
			display = callerInfo.getNumber();
		}
		return display;
	}

	public static String getDisplayNameOnly(CallerDetails callerInfo) {
		String display = "";
		if (callerInfo != null && !TextUtils.isEmpty(callerInfo.getContactName())) {
			display = callerInfo.getContactName();
		}
		return display;
	}

	/**
	 * Returns the same value as getNumber.
	 */
	public static String getSecondaryName(CallerDetails callerInfo) {
		String display = "";
		if (callerInfo != null && !TextUtils.isEmpty(callerInfo.getNumber())) {
			display = callerInfo.getNumber();
		}
		return display;
	}
	
	public static String getLocation(CallerDetails callerInfo) {
		String location = "";
		if (callerInfo != null && !TextUtils.isEmpty(callerInfo.getLocation())) {
			location = callerInfo.getLocation();
		} else if (callerInfo != null) {
			// The lookup is chosen by UI language: Chinese uses CallerInfoProvider's geo lookup,
			// and any other language uses PhoneNumberUtils. A null callerInfo skips both, and the
			// R.string.unknown text is passed as the alternative.
			Locale locale = ApplicationEx.getInstance().getResources().getConfiguration().locale;
			if (Locale.CHINA.getLanguage().equals(locale.getLanguage())) {
				location = CallerInfoProvider.getInstance().getGeoLocation(callerInfo.getNumber());
			} else {
				location = PhoneNumberUtils.getLocation(ApplicationEx.getInstance(), callerInfo.getNumber());
			}
		}

		return StringUtils.firstNonEmpty(location, ResourceHelper.getStringById(R.string.unknown));
	}

	public static String getCountry(CallerDetails callerInfo) {
		String country = "";
		if (callerInfo != null && !TextUtils.isEmpty(callerInfo.getCountryCode())) {
			country = callerInfo.getCountryCode();
		}

		return country;
	}

	/**
	 * callerInfo must not be null, because the label is read without a check.
	 */
	public static String getCategory(CallerDetails callerInfo) {
		String category = null;
		if (!StringUtils.isNullOrEmpty(callerInfo.getLabel())) {
			try {
				// A label of "3" returns "3" and "-1" returns null; a non-numeric label such as
				// "spam" throws, is caught, and falls through to the lookup below.
				if (Integer.parseInt(callerInfo.getLabel()) >= 0) {
					category = callerInfo.getLabel();
				}
				// a negative code yields null without a fallback lookup
				return category;
			} catch (Exception e) {
			}
		}

		// fall back to the local lookup by raw number
		if (category == null) {
			// Also reached when the label is null or empty.
			category = CallerInfoProvider.getInstance().getContactName(callerInfo.getNumber());
		}

		return category;
	}
	
	public static String getTag(CallBlockHistory callerHistory) {
		String tag = "";
		if (callerHistory != null && !TextUtils.isEmpty(callerHistory.tag)) {
			tag = callerHistory.tag;
		}

		return tag;
	}
}
