/*
 * Builds the encrypted base_post request. After the shared device fields it adds the first server
 * time, first launch time, first installed version, launch count and country code, all read from
 * AnalyticsManager when the request is constructed.
 */
package com.common.sdk.base.request;

import android.content.Context;

import com.android.volley.Response;
import com.common.sdk.base.manager.AnalyticsManager;

/**
 * 每日一次的基础数据上报（app_api.php），返回 {code, timestamp}
 */
public class AppBasePostRequest extends EncryptedPostRequest {

    public AppBasePostRequest(Context context, int method, String url, Response.Listener<String> listener,
            Response.ErrorListener errorListener) {
        super(context, "base_post", method, url, listener, errorListener);
        // These values are read when the request is built, not when it is sent.
        put("first_time", AnalyticsManager.getFirstServerTime());
        put("first_launch", AnalyticsManager.getFirstLaunchTime());
        put("first_install_ver", AnalyticsManager.getFirstInstallVersion());
        put("launch_number", AnalyticsManager.getLaunchNumber());
        put("country_code", AnalyticsManager.getCountryCode());
    }
}
