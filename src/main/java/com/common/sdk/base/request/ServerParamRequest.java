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

import org.json.JSONObject;

/**
 * 服务器参数请求（app_encrypt.php），返回 {status:{code, timestamp, country_code, encrypt}, data}
 */
public class ServerParamRequest extends Request<String> {
    private final Map<String, String> mParams = new HashMap<String, String>();
    private final Response.Listener<String> mListener;

    public ServerParamRequest(Context context, int method, String url, Response.Listener<String> listener,
            Response.ErrorListener errorListener) {
        super(method, ServerAddress.resolve(url), errorListener);
        mListener = listener;
        JSONObject object = new JSONObject();
        try {
            object.put("action", "get_server_param");
            object.put("android_id", DeviceUtils.getAndroidId(context));
            object.put("pkg_name", context.getPackageName());
            object.put("client_id", AnalyticsManager.getClientID());
            object.put("api_level", Build.VERSION.SDK_INT);
            object.put("ver", DeviceUtils.pkgVersion(context));
            object.put("ch", AnalyticsManager.getCh());
            object.put("sub_ch", AnalyticsManager.getSubCh());
            object.put("country", java.util.Locale.getDefault().getCountry());
        } catch (Exception e) {
        }
        mParams.put("data", EncryptUtils.encrypt(object.toString()));
        mParams.put("new", String.valueOf(AnalyticsManager.getClientID()));
    }

    // POST: data=加密后的 JSON, new=client id
    @Override
    protected Map<String, String> getParams() {
        return mParams;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
        }
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }
}
