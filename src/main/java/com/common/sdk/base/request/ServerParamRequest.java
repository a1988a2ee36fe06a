/*
 * Builds the encrypted get_server_param request and adds the country of the default locale, which
 * is read when the request is built.
 */
package com.common.sdk.base.request;

import android.content.Context;

import com.android.volley.Response;

/**
 * 服务器参数请求（app_encrypt.php），返回 {status:{code, timestamp, country_code, encrypt}, data}
 */
public class ServerParamRequest extends EncryptedPostRequest {

    public ServerParamRequest(Context context, int method, String url, Response.Listener<String> listener,
            Response.ErrorListener errorListener) {
        super(context, "get_server_param", method, url, listener, errorListener);
        // getCountry can return an empty string when the locale has no region.
        put("country", java.util.Locale.getDefault().getCountry());
    }
}
