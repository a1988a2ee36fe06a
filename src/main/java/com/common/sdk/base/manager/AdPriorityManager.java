/*
 * Keeps a per-placement list of ad IDs that it fetches from a server, caches in local storage and
 * refreshes at most once every four hours. The singleton constructor restores the last stored JSON
 * through parseData. Each getPriorityList call first triggers getAdPriorityData, which returns
 * early while the stored copy is fresh and otherwise posts an encrypted request on a new thread. A
 * successful reply is decrypted, parsed into a new map that replaces priorityMap in one
 * assignment, and stored with its timestamp. isRequesting lets one request run at a time, and a
 * forced refresh refused during a request is replayed five seconds after that request ends.
 */
package com.common.sdk.base.manager;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;

import com.common.sdk.base.data.LocalDataManager;
import com.common.sdk.base.util.EncryptUtils;
import com.common.sdk.base.util.ServerAddress;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdPriorityManager {
    /** 进入广告优先级界面 */
    private static final String ENTRY_URI = "/app_encrypt.php";
    /** 广告优先级api */
    private static final String ACTION_GET_PRIORITY = "native_ads_priority";
    /** 广告优先级 */
    private static final String CLASS_NAME = "AdPriorityManager";
    /** Debug log Tag */
    private static final String LOG_TAG = "CommonSDK";
    /** 默认key */
    private static final String DEFAULT_KEY = "DEFAULT";
    /** SP 文件 */
    private static final String PRIORITY_DATA = "Priority_Data";
    /**
     * Appended to PRIORITY_DATA to form the storage key of the last successful refresh time,
     * "Priority_Data_Time".
     */
    private static final String TIME_SUFFIX = "_Time";
    private static final String PRIORITY_DATA_TIME = PRIORITY_DATA + TIME_SUFFIX;
    /**
     * Storage key of a flag that each successful refresh sets to true; nothing in this class reads
     * it.
     */
    private static final String HAS_ADJUST_SPECIAL_PLACEMENT = "has_adjust_special_placement";
    /** 请求间隔 4小时 */
    private static final long REFRESH_DURING = 4 * 60 * 60 * 1000;
    /**
     * Connect and read timeouts of 5 seconds each, so one failed request holds isRequesting for a
     * bounded time.
     */
    private static final int CONNECTION_TIMEOUT = 5 * 1000;
    private static final int READ_TIMEOUT = 5 * 1000;
    private static final int MSG_RELOAD = 1;
    /**
     * A Handler built with no looper argument binds to the looper of the thread that loads this
     * class; reloadDataMethod posts delayed refreshes on it.
     */
    private static final Handler mHandler = new Handler();
    /** 优先级列表 */
    private volatile Map<String, List<String>> priorityMap;
    private long lastRefresh;
    private String androidID = "";
    private String packgeName = "";
    private int appVersion;
    /** 保证多线程顺序调用 */
    private AtomicBoolean isRequesting = new AtomicBoolean(false);
    /**
     * Records that a forced refresh arrived while a request was running, so that reloadDataMethod
     * replays it once.
     */
    private AtomicBoolean mReloadDataImmediately = new AtomicBoolean(false);
    /**
     * Taken from CommonSDK when the singleton is built; getAdPriorityData does nothing while it is
     * null.
     */
    private Context mContext = CommonSDK.mContext;

    private static volatile AdPriorityManager instance = null;

    /**
     * 获取单例
     * 
     * @return
     */
    public static AdPriorityManager getInstance() {
        // Double-checked locking on the class, with instance volatile, so that concurrent first
        // calls build one instance.
        if (instance == null) {
            synchronized (AdPriorityManager.class) {
                if (instance == null) {
                    instance = new AdPriorityManager();
                }
            }
        }

        return instance;
    }

    private AdPriorityManager() {
        // Any exception here is swallowed, which leaves appVersion at 0 in the request body.
        try {
            mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(),
                    PackageManager.GET_META_DATA);
            appVersion = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
            LocalDataManager.setContext(mContext);
        } catch (Exception ex) {
        }

        packgeName = mContext.getPackageName();
        androidID = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);

        // Starts with an empty map, so lookups return null rather than failing before any data has
        // loaded.
        priorityMap = new ConcurrentHashMap<String, List<String>>();
        String data = LocalDataManager.getString(PRIORITY_DATA, "");
        if (!TextUtils.isEmpty(data)) {
            parseData(data);
        }
    }

    /**
     * Not forced, so the call returns at once while the stored data is under four hours old.
     */
    protected void getAdPriorityData() {
        getAdPriorityData(false);
    }

    /**
     * Starts a background refresh unless it is skipped. A forced call (ignoreDelay true) ignores
     * the age check, and if a request is already running it is queued for replay instead of sent.
     */
    protected void getAdPriorityData(boolean ignoreDelay) {
        if (mContext == null) {
            return;
        }
        final long nowTimeMillis = new Date().getTime();
        try {
            // The call is skipped only when every condition holds: it is not forced, the last
            // success is positive and under four hours ago, and stored data is non-empty. A
            // success 3 h ago returns here; one 5 h ago goes on. A read error falls through and
            // sends a request.
            lastRefresh = LocalDataManager.getLong(PRIORITY_DATA_TIME, 0L);
            if (!ignoreDelay && (nowTimeMillis - lastRefresh) < REFRESH_DURING && lastRefresh > 0
                    && !TextUtils.isEmpty(LocalDataManager.getString(PRIORITY_DATA, ""))) {
                return;
            }
        } catch (Exception e) {
        }
        if (!isRequesting.compareAndSet(false, true)) {
            if (ignoreDelay) {
                mReloadDataImmediately.set(true);
            }
            return;
        }
        // The blocking HTTP exchange runs on a new thread, so the caller gets the cached list at
        // once.
        new Thread(new Runnable() {

            @Override
            public void run() {
                HttpURLConnection httpUrlConnection = null;
                try {
                    URL url = new URL(ServerAddress.resolve("http://ad.sdkserver.example" + ENTRY_URI));
                    httpUrlConnection = (HttpURLConnection) url.openConnection();
                    httpUrlConnection.setConnectTimeout(CONNECTION_TIMEOUT);
                    httpUrlConnection.setUseCaches(false);
                    httpUrlConnection.setReadTimeout(READ_TIMEOUT);
                    httpUrlConnection.setDoInput(true);
                    httpUrlConnection.setDoOutput(true);
                    httpUrlConnection.setRequestMethod("POST");
                    httpUrlConnection.setRequestProperty("Content-Type",
                            "application/x-www-form-urlencoded;charset=UTF-8");
                    httpUrlConnection.connect();

                    // The request fields are built as JSON. The whole object is then encrypted and
                    // URL-encoded as the form field "data", with the client ID also sent
                    // unencrypted as "new".
                    JSONObject g_object = new JSONObject();
                    g_object.put("action", ACTION_GET_PRIORITY);
                    g_object.put("android_id", androidID);
                    g_object.put("pkg_name", packgeName);
                    g_object.put("client_id", AnalyticsManager.getClientID());
                    g_object.put("api_level", Build.VERSION.SDK_INT);
                    g_object.put("ver", appVersion);
                    g_object.put("first_time", AnalyticsManager.getFirstServerTime());
                    g_object.put("first_launch", AnalyticsManager.getFirstLaunchTime());
                    g_object.put("ch", AnalyticsManager.getCh());
                    g_object.put("sub_ch", AnalyticsManager.getSubCh());
                    String reqMsg = "data=" + URLEncoder.encode(EncryptUtils.encrypt(g_object.toString()), "UTF-8");
                    reqMsg += "&new=" + AnalyticsManager.getClientID();
                    OutputStream out = httpUrlConnection.getOutputStream();
                    out.write(reqMsg.getBytes());
                    out.flush();
                    out.close();
                    // Any status other than 200 skips to finally and leaves the stored data and
                    // timestamp unchanged, so the next call tries again.
                    int code = httpUrlConnection.getResponseCode();
                    if (code == 200) {
                        InputStream in = httpUrlConnection.getInputStream();
                        // The body is read in 1024-byte chunks until read returns -1, then decoded
                        // as UTF-8.
                        byte[] buffer = new byte[1024];
                        int len = -1;
                        len = in.read(buffer, 0, 1024);
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        while (len != -1) {
                            baos.write(buffer, 0, len);
                            len = in.read(buffer, 0, 1024);
                        }
                        String data = new String(baos.toByteArray(), "UTF-8");
                        baos.close();
                        JSONObject object = new JSONObject(data);
                        if (object != null) {
                            // The server timestamp is in seconds and is passed on in milliseconds;
                            // a missing or zero value is ignored.
                            long serverTimeTemp = object.optLong("timestamp", 0);
                            if (serverTimeTemp > 0) {
                                AnalyticsManager.setLastServerTime(serverTimeTemp * 1000);
                            }
                            // Only code 0 counts as success; any other code leaves the cache and
                            // its timestamp as they were.
                            if (object.optInt("code", -1) == 0) {
                                String decodeData = object.optString("data", "");
                                try {
                                    // If decryption throws, decodeData keeps the raw field text,
                                    // and that text is what gets compared, parsed and stored.
                                    decodeData = EncryptUtils.decrypt(decodeData);
                                } catch (Exception e) {
                                }
                                if (mContext != null) {
                                    // The reply is parsed and stored only when its text differs
                                    // from the stored copy, but the refresh time is written either
                                    // way, which restarts the four-hour window.
                                    if (!LocalDataManager.getString(PRIORITY_DATA, "").equals(decodeData)) {
                                        parseData(decodeData);
                                        // 存配置
                                        LocalDataManager.setString(PRIORITY_DATA, decodeData);
                                    }
                                    LocalDataManager.setLong(PRIORITY_DATA_TIME, new Date().getTime());
                                    LocalDataManager.setBoolean(HAS_ADJUST_SPECIAL_PLACEMENT, true);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                } finally {
                    if (httpUrlConnection != null) {
                        httpUrlConnection.disconnect();
                    }
                    // The flag is released before reloadDataMethod, so that the replayed forced
                    // call can acquire it.
                    isRequesting.set(false);
                    reloadDataMethod();
                }
            }
        }).start();
    }

    /**
     * If a forced refresh was refused during the request just ended, this clears the marker and
     * schedules one forced getAdPriorityData after 5000 ms on mHandler.
     */
    private void reloadDataMethod() {
        if (mReloadDataImmediately.get()) {
            mReloadDataImmediately.set(false);
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    getAdPriorityData(true);
                }
            }, 5000L);
        }
    }

    /**
     * Each key must map to a JSON array of strings, and empty entries are dropped, so
     * {"a":["x","","y"]} gives a → [x, y]. The new map is built apart and assigned at the end, so
     * any parse error leaves the previous map whole.
     */
    private void parseData(String decodeData) {
        if (!TextUtils.isEmpty(decodeData)) {
            try {
                JSONObject dataObject = new JSONObject(decodeData);
                Iterator<?> keys = dataObject.keys();
                Map<String, List<String>> newMap = new ConcurrentHashMap<String, List<String>>();
                while (keys.hasNext()) {
                    String key = (String)keys.next();
                    JSONArray array = dataObject.getJSONArray(key);
                    List<String> tempList = new CopyOnWriteArrayList<String>();
                    for (int i = 0; i < array.length(); i++) {
                        String value = array.getString(i);
                        if (!TextUtils.isEmpty(value)) {
                            tempList.add(value);
                        }
                    }
                    newMap.put(key, tempList);
                }
                priorityMap = newMap;
            } catch (Exception e) {
            }
        }
    }

    /**
     * 返回广告依赖ID集合
     * 
     * @param placement_id
     * @return
     */
    public List<String> getPriorityList(String placement_id) {
        // Passes isPreloaded true, so a placement with no entry falls back to the DEFAULT list.
        return getPriorityList(placement_id, true);
    }

    /**
     * 返回广告依赖ID集合
     * 
     * @param placement_id
     * @return
     */
    public List<String> getPriorityList(String placement_id, boolean isPreloaded) {
        // Triggers a refresh that is possibly skipped or runs in the background, then returns the
        // currently cached list without waiting for it. The result is null when the placement is
        // absent and either isPreloaded is false or no DEFAULT entry exists.
        getAdPriorityData();
        List<String> list = priorityMap.get(placement_id);
        if (list == null && isPreloaded) {
            list = priorityMap.get(DEFAULT_KEY);
        }
        return list;
    }

    private static void showLog(String info) {
    }
}
