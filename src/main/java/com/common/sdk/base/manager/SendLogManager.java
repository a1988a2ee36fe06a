/*
 * Posts an event-log payload over HTTP through a Volley queue shared by all instances, then
 * reports the result to an optional listener. sendLogOfHttp sets key_is_send to true in
 * ContentManager before queuing. Both the response and the error callbacks set it back to false,
 * so the flag stays true only while a request is pending. A success status also corrects
 * AnalyticsManager's server time.
 */
package com.common.sdk.base.manager;

import android.content.Context;

import com.android.volley.toolbox.Volley;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.common.sdk.base.data.ContentManager;
import com.common.sdk.base.request.LogEventPostRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK日志发送
 */
public class SendLogManager {
    private static final String ENTRY_URI = "/app_entry.php";
    private static final String CLASS_NAME = "EventLogger";
    private static final String LOG_TAG = "CommonSDK";
    /**
     * Static and volatile, so every instance shares one queue and the double-checked locking in
     * getQueue only ever sees a fully built one.
     */
    private static volatile RequestQueue queue;// 请求队列
    private Context mContext;
    private OnSendLogEventListener listener;

    SendLogManager(Context context) {
        getQueue(context);

        mContext = context;
    }

    // 通过http发送日志，发送期间标记 key_is_send
    public void sendLogOfHttp(String params) {
        ContentManager.getManager(mContext).put("key_is_send", true);
        LogEventPostRequest request = new LogEventPostRequest(mContext, params, 1,
                "http://event.sdk.example" + ENTRY_URI, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    // Success needs status.code == 0. The status timestamp is in seconds, so 1200
                    // becomes 1,200,000 ms. A missing status, code or timestamp throws
                    // JSONException and is reported as an error.
                    JSONObject jsonObject = new JSONObject(response).getJSONObject("status");
                    if (jsonObject.getInt("code") == 0) {
                        // 修正服务器时间
                        long timestamp = jsonObject.getLong("timestamp");
                        if (timestamp > 0) {
                            AnalyticsManager.setLastServerTime(timestamp * 1000);
                        }
                        if (listener != null) {
                            listener.onSuccessRequest();
                        }
                    } else if (listener != null) {
                        listener.onErrorRequest();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onErrorRequest();
                    }
                }
                ContentManager.getManager(mContext).put("key_is_send", false);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null) {
                    listener.onErrorRequest();
                }
                ContentManager.getManager(mContext).put("key_is_send", false);
            }
        });
        getQueue(mContext).add(request);
    }

    private RequestQueue getQueue(Context _context) {
        // double lock 去做创建锁
        if (queue == null) {
            synchronized (RequestQueue.class) {
                if (queue == null) {
                    // Built from the application context, so the shared queue does not keep the
                    // caller's context alive.
                    queue = Volley.newRequestQueue(_context.getApplicationContext());
                }
            }
        }
        return queue;
    }


    /**
     * Callbacks go to whichever listener is set when the response arrives; with none set, the
     * result only shows in key_is_send.
     */
    public void setListener(OnSendLogEventListener listener) {
        this.listener = listener;
    }

    protected interface OnSendLogEventListener {
        void onSuccessRequest();

        void onErrorRequest();
    }

    private static void showLog(String log) {
    }
}
