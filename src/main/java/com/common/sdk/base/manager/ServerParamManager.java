/*
 * Keeps a JSON object of server parameters, cached in ContentManager and in memory, and refreshes
 * it from the server. The singleton's constructor takes CommonSDK's context, listens for screen
 * unlock and fetches when no cached string exists. Each unlock calls tryRefreshData, which
 * throttles non-forced fetches. requestFromServer stores a successful payload, decrypting it when
 * flagged, notifies CommonSDK's listener and records the fetch time. If a forced refresh arrives
 * while a fetch is running, the isRequesting and mReloadDataImmediately flags make it run once
 * more five seconds after that fetch ends. The typed getters read the in-memory object.
 */
package com.common.sdk.base.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.text.TextUtils;

import com.android.volley.toolbox.Volley;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.common.sdk.base.data.ContentManager;
import com.common.sdk.base.request.ServerParamRequest;
import com.common.sdk.base.util.EncryptUtils;

import java.util.Calendar;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerParamManager {
    private static final String ENTRY_URI = "/app_encrypt.php";
    private static final String CLASS_NAME = "ServerParamManager";
    private static final String LOG_TAG = "CommonSDK";

    private static volatile ServerParamManager instance = null;

    private Context mContext;
    /**
     * This is 14,400,000 ms, measured from the last successful fetch only, so a failed fetch can
     * be retried at the next unlock.
     */
    private long DEFAULT_UPDATE_MIN_INTERVAL = 4 * 60 * 60 * 1000;// 距离上次4小时后才新获取一次数据，避免长时间锁屏频繁读数据

    private AtomicBoolean isRequesting = new AtomicBoolean(false);// 标记是否在更新数据
    /**
     * Only a forced refresh sets this; a non-forced refresh that arrives during a fetch is
     * dropped.
     */
    private AtomicBoolean mReloadDataImmediately = new AtomicBoolean(false);// 正在更新时又要求强制更新，请求结束后再重新拉取一次

    private static final int MSG_RELOAD = 1;

    /**
     * Created without a Looper argument, so it posts to the looper of the thread that first loads
     * this class.
     */
    private static final Handler handler = new Handler();


    private RequestQueue queue;// 请求队列

    private String dataString;
    private JSONObject dataObject;

    /**
     * CommonSDK.init must have set mContext before the first getInstance call.
     */
    private ServerParamManager() {
        mContext = CommonSDK.mContext;

        registerReceive();

        initConfigData();
    }

    public static ServerParamManager getInstance() {
        if (instance == null) {
            synchronized (ServerParamManager.class) {
                if (instance == null) {
                    instance = new ServerParamManager();
                }
            }
        }
        return instance;
    }

    /**
     * 注册解锁广播，解锁时尝试更新数据并补发日志
     */
    private void registerReceive() {
        // 注册Receiver
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, Intent intent) {
                // Besides the refresh attempt, each unlock asks LogCoreManager to resend pending
                // log events.
                if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
                    // 尝试更新一次数据
                    tryRefreshData();
                    LogCoreManager.getManager(context).reissueLogEvent(context);
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_USER_PRESENT);
        mContext.registerReceiver(receiver, filter);
    }

    /**
     * 如果本地没有数据，尝试更新
     */
    private void initConfigData() {
        if (TextUtils.isEmpty(getParamString())) {
            tryRefreshData();
        }
    }

    /**
     * 尝试拉取数据
     */
    protected void tryRefreshData() {
        tryRefreshData(false);
    }

    /**
     * @param targetForce 为true时忽略更新间隔，强制拉取数据
     */
    protected void tryRefreshData(boolean targetForce) {
        if (!targetForce) {
            long lastTime = ContentManager.getManager(mContext).getLong("key_server_config_last_time", 0L);
            // Math.abs treats a stored time in the future as recent too. A time 1 hour ahead gives
            // 3,600,000 ms, which is under the interval, so nothing is fetched.
            if (Math.abs(System.currentTimeMillis() - lastTime) < DEFAULT_UPDATE_MIN_INTERVAL) {
                // 距离上次更新小于4小时
                return;
            }

            // When cached data exists, a fetch at minute 0 or 30 is skipped about half the time;
            // with no cache it always goes ahead.
            if (!TextUtils.isEmpty(getParamString())) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(System.currentTimeMillis());
                // 整点和半点时随机跳过，分散请求
                if (calendar.get(Calendar.MINUTE) == 0 || calendar.get(Calendar.MINUTE) == 30) {
                    if (Math.random() > 0.5) return;
                }
            }
        }

        // A forced call during a fetch only sets the reload flag, which reloadDataMethod handles
        // after that fetch ends.
        if (isRequesting.get()) {
            if (targetForce) {
                mReloadDataImmediately.set(true);
            }
        } else {
            requestFromServer();
        }
    }

    // 向服务器请求参数数据
    private void requestFromServer() {
        // This queue is separate from SendLogManager's and is created on first use.
        if (queue == null) {
            queue = Volley.newRequestQueue(mContext.getApplicationContext());// 创建请求队列
        }

        isRequesting.set(true);

        ServerParamRequest request = new ServerParamRequest(mContext, 1,
                "http://parameter.sdk.example" + ENTRY_URI, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    // Server time and country code are applied even when code is non-zero. A
                    // missing status or timestamp throws and is caught below, leaving the stored
                    // data unchanged.
                    JSONObject responseObject = new JSONObject(response);
                    // 拿到请求状态标识
                    JSONObject statusObject = responseObject.getJSONObject("status");
                    // 修正服务器时间
                    long timestamp = statusObject.getLong("timestamp");
                    if (timestamp > 0) {
                        AnalyticsManager.setLastServerTime(timestamp * 1000);
                    }
                    // 设置数据返回的国家码
                    String country_code = statusObject.optString("country_code");
                    if (!TextUtils.isEmpty(country_code)) {
                        AnalyticsManager.setCountryCode(country_code);
                    }
                    // 判断状态
                    if (statusObject.getInt("code") == 0) {
                        String data = responseObject.getString("data");//返回的数据
                        // Decryption happens only when status.encrypt is present and equals 1;
                        // otherwise data is stored as received.
                        if (statusObject.has("encrypt") && statusObject.getInt("encrypt") == 1) {
                            data = EncryptUtils.decrypt(data);
                        }

                        // 保存新数据
                        setParamString(data);

                        if (CommonSDK.initDataListener != null) {
                            CommonSDK.initDataListener.onServerParamChanged();
                        }

                        // 记录本次检测的数据更新时间
                        ContentManager.getManager(mContext).put("key_server_config_last_time", System.currentTimeMillis());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs whether parsing succeeded or not, so a failed response never leaves
                    // isRequesting set to true.
                    isRequesting.set(false);

                    reloadDataMethod();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                isRequesting.set(false);
                reloadDataMethod();
            }
        });
        isRequesting.set(true);
        queue.add(request);// 添加到请求队列
    }

    private void reloadDataMethod() {
        // Clears the flag before posting, so several forced calls during one fetch lead to a
        // single re-fetch 5,000 ms later.
        if (mReloadDataImmediately.get()) {
            mReloadDataImmediately.set(false);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tryRefreshData(true);
                }
            }, 1000 * 5L);
        }
    }

    public String getParamString() {
        // Loads from ContentManager only while the in-memory string is empty. An empty stored
        // string fails to parse, and dataObject then keeps its previous value, possibly null.
        if (TextUtils.isEmpty(dataString)) {
            dataString = ContentManager.getManager(mContext).getString("key_server_config_string", "");
            try {
                dataObject = new JSONObject(dataString);
            } catch (Exception e) {

            }
        }
        return dataString;
    }

    /**
     * Writes to ContentManager before updating memory. An unparsable string is still stored, but
     * dataObject keeps the last object that parsed.
     */
    private void setParamString(String dataString) {
        ContentManager.getManager(mContext).put("key_server_config_string", dataString);
        this.dataString = dataString;
        try {
            dataObject = new JSONObject(this.dataString);
        } catch (Exception e) {

        }
    }

    /**
     * These getters catch everything and return defaultValue: a null dataObject (never parsed), a
     * missing key or a wrong type.
     */
    public int getInt(String key, int defaultValue) {
        try {
            return dataObject.getInt(key);
        } catch (Exception e) {

        } catch (Throwable e1) {

        }
        return defaultValue;
    }

    public long getLong(String key, long defaultValue) {
        try {
            return dataObject.getLong(key);
        } catch (Exception e) {

        } catch (Throwable e1) {

        }
        return defaultValue;
    }

    public double getDouble(String key, double defaultValue) {
        try {
            return dataObject.getDouble(key);
        } catch (Exception e) {

        } catch (Throwable e1) {

        }
        return defaultValue;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        try {
            return dataObject.getBoolean(key);
        } catch (Exception e) {

        } catch (Throwable e1) {

        }
        return defaultValue;
    }

    /**
     * Returns true only for the int 1, false for any other int, and defaultValue when the value
     * can't be read as an int.
     */
    public boolean getNumbericBoolean(String key, boolean defaultValue) {
        try {
            return dataObject.getInt(key) == 1 ? true : false;
        } catch (Exception e) {

        } catch (Throwable e1) {

        }
        return defaultValue;
    }

    public String getString(String key, String defaultValue) {
        try {
            return dataObject.getString(key);
        } catch (Exception e) {

        } catch (Throwable e1) {

        }
        return defaultValue;
    }

    public JSONObject getJSONObject(String key, JSONObject defaultValue) {
        try {
            return dataObject.getJSONObject(key);
        } catch (Exception e) {

        } catch (Throwable e1) {

        }
        return defaultValue;
    }

    public JSONArray getJSONArray(String key, JSONArray defaultValue) {
        try {
            return dataObject.getJSONArray(key);
        } catch (Exception e) {

        } catch (Throwable e1) {

        }
        return defaultValue;
    }

    private static void showLog(String log) {
    }
}
