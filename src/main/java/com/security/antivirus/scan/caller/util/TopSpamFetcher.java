/*
 * Requests up to 100 top-spam numbers for the current country from the caller service and hands
 * the parsed list to a ResultCallback. fetchTopSpamNumbers builds the action payload,
 * buildRequestParams adds device and app details and puts the encrypted JSON under a data key, and
 * the response handler turns each numberinfolist entry into an IdentifyNumber through
 * parseIdentifyNumber. The callback may be null, in which case results and errors are dropped.
 */
package com.security.antivirus.scan.caller.util;

import android.app.Application;
import android.os.Build;
import android.provider.Settings;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import com.security.antivirus.scan.app.ApplicationEx;
import com.security.antivirus.scan.caller.a.IdentifyNumber;
import com.security.antivirus.scan.caller.manager.CallerInfoProvider;
import com.security.antivirus.scan.util.ApiClient;
import com.security.antivirus.scan.util.AppUtils2;
import com.security.antivirus.scan.util.PackageUtils;
import com.security.antivirus.scan.util.ResultCallback;
import com.security.antivirus.scan.util.ScreenUtil;
import com.security.antivirus.scan.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopSpamFetcher {

  public static void fetchTopSpamNumbers(final ResultCallback<List<IdentifyNumber>> callback) {

    JSONObject paramObj = new JSONObject();
    try {
      paramObj.put("action", "caller_number_top_spam");
      paramObj.put("country", CallerInfoProvider.getInstance().getCountryCode());
      paramObj.put("count", 100);
    } catch (JSONException ignore) {
    }

    Map<String, Object> params = buildRequestParams(paramObj);

    Callback requestCallback = new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        if (callback != null) {
          callback.onError(e);
        }
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        String resultJson = response.body().string();
        List<IdentifyNumber> identifyNumbers = new ArrayList<>();

        try {
          JSONObject json = new JSONObject(resultJson);

          JSONObject status = json.getJSONObject("status");
          int statusCode = status.getInt("code");
          // Only status code 0 counts as success; any other code, or a missing status, data or
          // numberinfolist, falls through to onError(null).
          if (statusCode == 0) {
            JSONObject data = json.getJSONObject("data");
            JSONArray numberList = data.getJSONArray("numberinfolist");
            int length = numberList.length();
            for (int i = 0; i < length; i++) {
              // An entry that fails to parse is skipped instead of failing the whole list, so the
              // result can hold fewer items than the service sent, possibly none.
              try {
                // Passing true marks every entry as top spam and skips taglist parsing.
                IdentifyNumber item = parseIdentifyNumber(numberList.getJSONObject(i), true);
                identifyNumbers.add(item);
              } catch (Exception ignore) {
              }
            }

            if (callback != null) {
              callback.onSuccess(identifyNumbers);
            }
            // Returning here keeps the error callback below from also firing after a success.
            return;
          }
        } catch (JSONException e) {
        }

        if (callback != null) {
          callback.onError(null);
        }
      }
    };
    ApiClient.postAsync("http://caller.example/entry.php", params, requestCallback);
  }

  /**
   * Adds the device's Android ID, package name, version code, time zone, OS version, a fixed cid
   * and the device model to the payload, which it mutates in place, then serializes and encrypts
   * it as the single data entry. If a put throws, the map is never created and null is returned.
   */
  private static Map<String, Object> buildRequestParams(JSONObject paramObj) {
    Map<String, Object> params = null;
    try {
      Application application = ApplicationEx.getInstance();
      String aid = Settings.Secure.getString(application.getContentResolver(),
                                             Settings.Secure.ANDROID_ID);
      paramObj.put("aid", aid);
      paramObj.put("pkg_name", application.getPackageName());
      paramObj.put("ver", PackageUtils.getCurrentVersionCode(ApplicationEx.getInstance()));
      paramObj.put("timezone", TimeZone.getDefault().getID());
      paramObj.put("os_ver", ScreenUtil.getOsVersion());
      paramObj.put("cid", 114);
      paramObj.put("model_code", Build.MODEL);

      params = new HashMap<>();
      params.put("data", AppUtils2.encrypt(paramObj.toString()));
    } catch (JSONException ignore) {
    }
    return params;
  }

  private static IdentifyNumber parseIdentifyNumber(JSONObject data, boolean markAsSpam) throws JSONException {
    // Throws JSONException when number, number_type, istopspam, identified or update_time is
    // missing or not convertible, and the fetch loop then skips the entry.
    String phone = data.getString("number");
    // the item is rejected when these fields are missing
    data.getString("contactname");
    data.getString("title");
    int numberType = data.getInt("number_type");
    int isTopSpam = data.getInt("istopspam");
    int identified = data.getInt("identified");

    IdentifyNumber number = new IdentifyNumber();
    number.number = phone;
    // The contact label prefers the provider's carrier label for the number and falls back to the
    // raw number when that is null or empty; title copies the same value, so the service's
    // contactname and title are not used.
    String carrierLabel = CallerInfoProvider.getInstance().getCarrierLabel(phone);
    number.contact = StringUtils.isNullOrEmpty(carrierLabel) ? phone : carrierLabel;
    // The service sends 1 for true; any other value, such as 0 or 2, gives false.
    number.topSpam = isTopSpam == 1;
    number.identified = identified == 1;
    number.title = number.contact;
    number.numberType = numberType;

    // With markAsSpam set, topSpam is forced true whatever istopspam said.
    if (markAsSpam) {
      number.topSpam = true;
    } else {
      JSONArray tagList = data.getJSONArray("taglist");
      if (tagList != null) {
        int tagsLength = tagList.length();
        for (int j = 0; j < tagsLength; j++) {
          JSONObject tag = tagList.getJSONObject(j);

          if (tag.has("tagcount")) {
            int tagCount = tag.getInt("tagcount");
            // Any single tag with a count above 40 marks the number as spam, so a count of 41 sets
            // identifySpam and 40 does not; counts are not summed across tags.
            if (tagCount > 40) {
              number.identifySpam = true;
            }
          }
        }
      }
    }
    // Read last, so a missing update_time rejects the item only after everything else has been
    // parsed.
    number.updateTime = data.getLong("update_time");
    return number;
  }
}
