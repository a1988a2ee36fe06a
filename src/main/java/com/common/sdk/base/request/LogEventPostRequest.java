/*
 * Builds the encrypted log_event request and adds the serialized log batch as the "logs" field.
 */
package com.common.sdk.base.request;

import android.content.Context;

import com.android.volley.Response;

/**
 * 日志上报（app_entry.php），返回 {status:{code, timestamp}}
 */
public class LogEventPostRequest extends EncryptedPostRequest {

    public LogEventPostRequest(Context context, String logParams, int method, String url, Response.Listener<String> listener,
            Response.ErrorListener errorListener) {
        super(context, "log_event", method, url, listener, errorListener);
        put("logs", logParams);
    }
}
