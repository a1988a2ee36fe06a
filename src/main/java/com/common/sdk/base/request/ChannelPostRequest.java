/*
 * Builds the encrypted channel request and adds the install referrer string to the shared device
 * fields.
 */
package com.common.sdk.base.request;

import android.content.Context;

import com.android.volley.Response;

/**
 * 安装来源上报（app_encrypt.php），返回 {code, timestamp, msg}，msg 为加密的 {ch, sub_ch}
 */
public class ChannelPostRequest extends EncryptedPostRequest {

    public ChannelPostRequest(Context context, String referrer, int method, String url, Response.Listener<String> listener,
            Response.ErrorListener errorListener) {
        super(context, "channel", method, url, listener, errorListener);
        put("referrer", referrer);
    }
}
