/*
 * Abstract Volley POST request behind every SDK call. The constructor fills one JSONObject with
 * the action and device fields, and subclasses append their own keys with put. When Volley asks
 * for the form body, getParams sends that JSON through EncryptUtils as the "data" field, next to
 * the client id as "new". The response body is decoded into a String with the charset from its
 * headers and handed to the listener on delivery.
 */
package com.common.sdk.base.request;

import android.content.Context;
import android.os.Build;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.common.sdk.base.manager.AnalyticsManager;
import com.common.sdk.base.util.DeviceUtils;
import com.common.sdk.base.util.EncryptUtils;
import com.common.sdk.base.util.ServerAddress;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK 服务器的 POST 请求：data=加密后的 JSON（action 与设备字段，再加子类的字段）, new=client id
 */
abstract class EncryptedPostRequest extends Request<String> {
    /**
     * Collects every field until getParams serializes it, so later put calls still reach the body.
     */
    private final JSONObject object = new JSONObject();
    /**
     * The client id is captured as a string once, when the object is created.
     */
    private final String clientId = String.valueOf(AnalyticsManager.getClientID());
    private final Response.Listener<String> mListener;

    EncryptedPostRequest(Context context, String action, int method, String url, Response.Listener<String> listener,
            Response.ErrorListener errorListener) {
        // ServerAddress.resolve can rewrite the URL's scheme and host before Volley stores it.
        super(method, ServerAddress.resolve(url), errorListener);
        mListener = listener;
        // Subclass constructors call put after this one returns, so a subclass key with the same
        // name replaces a base field.
        put("action", action);
        put("android_id", DeviceUtils.getAndroidId(context));
        put("pkg_name", context.getPackageName());
        put("client_id", AnalyticsManager.getClientID());
        put("api_level", Build.VERSION.SDK_INT);
        put("ver", DeviceUtils.pkgVersion(context));
        put("ch", AnalyticsManager.getCh());
        put("sub_ch", AnalyticsManager.getSubCh());
    }

    protected final void put(String key, Object value) {
        // A JSONException on a single field is dropped, so the request is still sent without that
        // key.
        try {
            object.put(key, value);
        } catch (JSONException e) {
        }
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();
        // The JSON is serialized at send time and encoded by EncryptUtils.encrypt; the server must
        // apply the matching decrypt.
        params.put("data", EncryptUtils.encrypt(object.toString()));
        params.put("new", clientId);
        return params;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // The charset comes from the Content-Type header, or UTF-8 when none is given. On an
            // unsupported name the platform default charset is used instead.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
        }
        // Caching follows the response's HTTP cache headers.
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        // A null listener means the response is parsed and then dropped.
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }
}
