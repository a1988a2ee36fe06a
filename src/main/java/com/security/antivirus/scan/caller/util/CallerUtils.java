/*
 * Gathers caller helpers: validating and dialing numbers, stripping spaces, formatting times,
 * building the country list from the countries.json asset, and copying contact photo ids onto
 * block-history records. loadCountriesJson feeds loadCountries, and each loadCountries call
 * rereads the asset and returns a new list.
 */
package com.security.antivirus.scan.caller.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.security.antivirus.scan.R;
import com.security.antivirus.scan.app.ApplicationEx;
import com.security.antivirus.scan.caller.a.CallBlockHistory;
import com.security.antivirus.scan.caller.a.Contact;
import com.security.antivirus.scan.caller.manager.CallerInfoProvider;
import com.security.antivirus.scan.util.JsonOptHelper;
import com.security.antivirus.scan.util.ResourceHelper;
import com.security.antivirus.scan.util.StringUtils;
import com.security.antivirus.scan.util.ToastUtils;
import com.security.antivirus.scan.util.TimeUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CallerUtils {
  private static ArrayList<CountryInfo> countries = new ArrayList<>();

  public static boolean isDigitsNumber(String number) {
    // False for null or empty input and for anything with a non-digit, so "+201234" and "555 1234"
    // are rejected while "5551234" passes.
    return !StringUtils.isNullOrEmpty(number) && TextUtils.isDigitsOnly(number);
  }

  public static void dialNumber(Context context, String number) {
    // An invalid number and a failed start, such as a SecurityException when the call permission
    // is not granted, both end in the same toast.
    if (isDigitsNumber(number)) {
      try {
        Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
        // Needed because context may not be an Activity, and starting an activity from outside one
        // requires a new task.
        callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(callIntent);
      } catch (Exception ignore) {
        ToastUtils.showToast(ResourceHelper.getStringById(R.string.b24), Toast.LENGTH_SHORT);
      }
    } else {
      ToastUtils.showToast(ResourceHelper.getStringById(R.string.b24), Toast.LENGTH_SHORT);
    }
  }

  public static String formatTime(long timestamp) {
    return TimeUtil.formatTime(timestamp);
  }


  public static String removeSpaces(String phoneNumber) {
    if (!StringUtils.isNullOrEmpty(phoneNumber)) {
      // Removes only the space character; tabs and other whitespace stay, and null or empty input
      // is returned unchanged.
      phoneNumber = phoneNumber.replaceAll(" ", "");
    }
    return phoneNumber;
  }

  private static String loadCountriesJson() {
    StringBuilder buf = new StringBuilder();
    InputStream json = null;
    try {
      AssetManager assetManager = ApplicationEx.getInstance().getAssets();
      json = assetManager.open("countries.json");
      BufferedReader in = new BufferedReader(new InputStreamReader(json));
      String line;
      // Lines are joined without separators, which JSON tolerates because line breaks between
      // tokens are only whitespace.
      while ((line = in.readLine()) != null) {
        buf.append(line);
      }
    } catch (IOException e) {
    } finally {
      if (json != null) {
        try {
          json.close();
        } catch (IOException ignore) {
        }
      }
    }

    // A read failure is swallowed, so this returns whatever was read before it, possibly an empty
    // string.
    return buf.toString();
  }

  public static List<CountryInfo> loadCountries() {
    List<CountryInfo> countries = new ArrayList<>();
    try {
      // Expects {"COUNTRY_LIST":{"C":[{"CID":...,"CC":...}]}}; an empty or malformed asset throws
      // JSONException here and the method returns an empty list.
      JSONObject jsonObject = new JSONObject(loadCountriesJson());
      jsonObject = JsonOptHelper.optJSONObject(jsonObject, "COUNTRY_LIST", null);
      JSONArray array = JsonOptHelper.optJSONArray(jsonObject, "C", null);
      // An entry missing CID or CC throws and ends the loop, keeping the countries added before
      // it.
      for (int i = 0; i < array.length(); i++) {
        countries.add(new CountryInfo(array.getJSONObject(i).getString("CID"),
                                      array.getJSONObject(i).getString("CC")));
      }
    } catch (JSONException e) {
    }
    return countries;
  }

  public static class CountryInfo {
    public String countryId;
    public String countryCode;

    public CountryInfo(String countryId, String countryCode) {
      this.countryId = countryId;
      this.countryCode = countryCode;
    }


    /**
     * q must not be null. countryId is matched as a case-insensitive prefix and countryCode as a
     * case-sensitive substring, so q "eg" matches a countryId of "Egypt" and q "20" matches any
     * countryCode containing "20".
     */
    public boolean matchesPrefix(String q) {
      String lower = q.toLowerCase();
      return this.countryId.toLowerCase().startsWith(lower) || this.countryCode.contains(q);
    }
  }

  /**
   * For each history item, copies photoId from the first cached contact whose digits-only number
   * equals item.number exactly; items with no match keep their photoId. A null list does nothing,
   * and each item's number must be non-null.
   */
  public static void fillContactNames(List<CallBlockHistory> callBlockHistoryList) {
    List<Contact> contacts = CallerInfoProvider.getInstance().getCachedInfos();
    if (callBlockHistoryList != null) {
      for (CallBlockHistory item : callBlockHistoryList) {
        for (Contact c : contacts) {
          // normalizeNumber caches on the contact, so each contact's digits are computed once
          // across all history items.
          String normalizeNumber = c.normalizeNumber(c.getNumber());
          if (item.number.equals(normalizeNumber)) {
            item.photoId = c.photoId;
            break;
          }
        }
      }
    }

  }
}
