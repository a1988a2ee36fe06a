package com.security.antivirus.scan.caller.util;

import android.content.Context;
import android.text.TextUtils;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.security.antivirus.scan.caller.manager.CallerInfoProvider;
import com.security.antivirus.scan.manager.PrefsManager;

import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneNumberUtils {
  /**
   * shared phone number parser
   */
  private static PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

  /**
   * Joins the digits of countryCallingCode and normalizeNumber, so ("020 1234", "+44") gives
   * "440201234". Null, empty, one-character or sentinel input gives the sentinel
   * "bc_unknown_phone_001".
   */
  public static String formatWithPrefix(String normalizeNumber, String countryCallingCode) {
    String formattedNumber;
    if (!TextUtils.isEmpty(normalizeNumber) && normalizeNumber.trim().length() > 1
        && !normalizeNumber.equals("bc_unknown_phone_001")) {
      normalizeNumber = PhoneNumberUtils.extractDigits(normalizeNumber);
      countryCallingCode = PhoneNumberUtils.extractDigits(countryCallingCode);
      formattedNumber = countryCallingCode + normalizeNumber;
    } else {
      formattedNumber = "bc_unknown_phone_001";
    }

    return formattedNumber;
  }

  /**
   * @param str String to extract digits from
   * @return normalize string and remove any non digit character
   */
  public static String extractDigits(String str) {
    String digits = "";
    if (str != null && str.trim().length() != 0) {
      str = str.trim();
      // \d* also matches the empty runs between non-digits, so empty groups are skipped. "+1 (555)
      // 010" yields "1555010", and null or blank input yields "".
      Matcher m = Pattern.compile("\\d*").matcher(str);
      StringBuilder sb = new StringBuilder();
      while (m.find()) {
        if (!"".equals(m.group())) {
          sb.append(m.group());
        }
      }
      digits = sb.toString();
    }
    return digits;
  }

  /**
   * @param sourceNumber full incoming number
   * @return dial code the number starts with, or the current country code
   */
  public static String getCountryName(String sourceNumber) {
    String countryName = "";
    // Only a number starting with "+" is matched. The first map entry whose dial code prefixes the
    // rest wins, so map iteration order decides between codes that share a prefix.
    if (!TextUtils.isEmpty(sourceNumber) && sourceNumber.startsWith("+")) {
      String sCountryCode = sourceNumber.substring(1);
      for (Map.Entry<String, String> entry : CountryCodes.COUNTRY_DIAL_CODES.entrySet()) {
        if (sCountryCode.startsWith(entry.getValue())) {
          countryName = entry.getValue();
          break;
        }
      }
    }

    // Falls back to the provider's country code when there is no "+" or no code matches.
    if (TextUtils.isEmpty(countryName)) {
      countryName = CallerInfoProvider.getInstance().getCountryCode();
    }
    return countryName;
  }

  public static void enableCallerNotifications() {
    PrefsManager.putBoolean("caller_reminder_enable", true);
    PrefsManager.putBoolean("caller_missed_call_notify_enable", true);
  }

  /**
   * @param context incoming context
   * @param number fully formatted number
   * @return geo location of the number (eg. : cairo)
   */
  public static String getLocation(Context context, String number) {
    com.google.i18n.phonenumbers.geocoding.PhoneNumberOfflineGeocoder geocoder = com.google.i18n.phonenumbers.geocoding.PhoneNumberOfflineGeocoder.getInstance();
    String description = null;
    Phonenumber.PhoneNumber numberProto = parseNumber(number);
    Locale language = context.getResources().getConfiguration().locale;
    // Any exception from the lookup is swallowed and the method returns null.
    try {
      description = geocoder.getDescriptionForNumber(numberProto, language);
    } catch (Exception ignored) {
    }
    return description;
  }

  /**
   * @param number fully number which include country code and dial code
   * @return parsed phone number, or null if it cannot be parsed
   */
  public static Phonenumber.PhoneNumber parseNumber(String number) {
    Phonenumber.PhoneNumber numberProto = null;
    try {
      // The provider's country ISO is passed along with the number. A thrown NumberParseException
      // leaves the result null, so callers must handle null.
      numberProto = phoneUtil.parse(number, CallerInfoProvider.getInstance().getCountryIso());
    } catch (NumberParseException ignore) {
    }
    return numberProto;
  }
}
