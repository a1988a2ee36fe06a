/*
 * Records facts about install and use (first launch, first install version, launch count, server
 * time, channel, sub-channel, country) in static fields mirrored in ContentManager storage, and
 * reports them to an analytics server through one shared Volley queue. Each getter reloads its
 * field from storage while it holds its zero or empty value, and most setters ignore zero or empty
 * input. onUserActive posts base data until one post succeeds that day, guarded by a stored
 * in-flight flag. On the main process, init reads the install referrer with up to three tries and
 * posts it as channel data, whose reply may replace the stored channel and sub-channel. Both kinds
 * of reply also update the first and last server time and the clock offset.
 */
package com.common.sdk.base.manager;

import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.volley.toolbox.Volley;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.common.sdk.base.data.ChannelData;
import com.common.sdk.base.data.ContentManager;
import com.common.sdk.base.request.AppBasePostRequest;
import com.common.sdk.base.request.ChannelPostRequest;
import com.common.sdk.base.util.AppUtils;
import com.common.sdk.base.util.DeviceUtils;
import com.common.sdk.base.util.EncryptUtils;
import com.common.sdk.base.util.TimeUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsManager {
    private static final String ENTRY_URI = "/app_api.php";
    private static final String ENCRYPT_URI = "/app_encrypt.php";
    /** AnalyticsManager */
    private static final String CLASS_NAME = "AnalyticsManager";
    /** Debug log Tag */
    private static final String LOG_TAG = "CommonSDK";

    // create a RequestQueue to process all request
    private static volatile RequestQueue queue;
    /**
     * A Handler built with no looper argument binds to the looper of the thread that loads this
     * class; sendChannelData posts its delayed retries on it.
     */
    private static final Handler mHandler = new Handler();

    /**
     * Ch and the statics below cache values held in ContentManager; a zero or empty value means
     * "not loaded yet" to the matching getter.
     */
    private static String Ch = "";
    private static String Sub_ch = "";
    private static long FirstLaunchTime = 0;
    /**
     * 首次联网时间
     */
    private static long FirstServerTime = 0;
    private static long LastServerTime = 0;
    /**
     * 第一次安装时所在的版本号
     */
    private static int FirstInstallVersion = 0;
    /**
     * 累计启动次数
     */
    private static long LaunchNumber = 0;
    private static String CountryCode = "";
    /**
     * In-process copy of the posting flag. It stays null until a base post starts in this process,
     * which lets onServiceRestart act when no post has run here.
     */
    private static Boolean IS_BASE_POSTING_DATA = null;

    /**
     * Must run before any request is queued. The install referrer is read only in the main
     * process, so other processes never start the referrer connection or the channel post.
     */
    protected static void init() {
        // get request queue
        getQueue();
        // initInstallReferrer. Only in main process
        if (AppUtils.isMainProcess(CommonSDK.mContext)) {
            initInstallReferrerListener();
        }
    }

    /**
     * 时间偏移值（秒）
     */
    private static long Offset = 0;

    /**
     * create a RequestQueue to process all request
     *
     * @return RequestQueue
     */
    private static RequestQueue getQueue() {
        // Double-checked creation of one queue, built from the application context rather than
        // whatever context CommonSDK holds.
        if (queue == null) {
            synchronized (RequestQueue.class) {
                if (queue == null) {
                    queue = Volley.newRequestQueue(CommonSDK.mContext.getApplicationContext());
                }
            }
        }
        return queue;
    }

    /**
     * 应用启动调用此方法
     */
    public static void onAppLaunch() {
        // First launch time and first install version are written only while unset, and the launch
        // count grows by one per call; a stored 4 becomes 5.
        if (getFirstLaunchTime() == 0) {
            setFirstLaunchTime(System.currentTimeMillis());
        }
        if (getFirstInstallVersion() == 0) {
            setFirstInstallVersion(DeviceUtils.pkgVersion(CommonSDK.mContext));
        }
        setLaunchNumber(getLaunchNumber() + 1);
    }

    /**
     * 用户主动使用调用该方法
     */
    public static void onUserActive() {
        if (getFirstLaunchTime() == 0) {
            setFirstLaunchTime(System.currentTimeMillis());
        }
        if (getFirstInstallVersion() == 0) {
            setFirstInstallVersion(DeviceUtils.pkgVersion(CommonSDK.mContext));
        }
        // The stored day-of-year is written only after a successful base post, so later calls on
        // that day skip the post. The post runs on a new thread so the caller does not wait on the
        // synchronized sendBaseData.
        if (ContentManager.getManager(CommonSDK.mContext).getInt("used_day_base", 0) != TimeUtil.getTodayDayInYear()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    sendBaseData();
                }
            }).start();
        }
    }

    /**
     * SDK开始post base数据
     */
    private static synchronized void sendBaseData() {
        // synchronized plus the stored "is_base_posting_data" flag keep a second base post from
        // starting while one is in flight; the flag is cleared in every reply and error path.
        final ContentManager manager = ContentManager.getManager(CommonSDK.mContext);

        if (!manager.getBoolean("is_base_posting_data", false)) {
            manager.put("is_base_posting_data", true);
            IS_BASE_POSTING_DATA = true;

            final String url = "http://analysis.sdkserver.example" + ENTRY_URI;
            // Reset to false before each post, so that onServiceRestart can tell a started but
            // unfinished post from one that never began.
            ContentManager.getManager(CommonSDK.mContext).put("base_post_success", false);
            AppBasePostRequest placementRequest = new AppBasePostRequest(CommonSDK.mContext,
                    1, url, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String dataStr) {
                            try {
                                JSONObject data = new JSONObject(dataStr);
                                // getLong throws if "timestamp" is missing, and the catch still
                                // clears the flag. The server gives seconds, stored as
                                // milliseconds, and the first server time is written only once.
                                long serverTimeTemp = data.getLong("timestamp");
                                if (serverTimeTemp > 0) {
                                    if (AnalyticsManager.getFirstServerTime() == 0) {
                                        setFirstServerTime(serverTimeTemp * 1000);
                                    }
                                    setLastServerTime(serverTimeTemp * 1000);
                                }
                                // Only code 0 marks today as done and records success; any other
                                // code leaves the post to be retried on a later onUserActive.
                                if (data.getInt("code") == 0) {
                                    ContentManager.getManager(CommonSDK.mContext).put(
                                            "used_day_base",
                                            TimeUtil.getTodayDayInYear());
                                    ContentManager.getManager(CommonSDK.mContext).put("base_post_success", true);
                                }
                                manager.put("is_base_posting_data", false);
                                IS_BASE_POSTING_DATA = false;
                            } catch (Exception ex) {
                                manager.put("is_base_posting_data", false);
                                IS_BASE_POSTING_DATA = false;
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            manager.put("is_base_posting_data", false);
                            IS_BASE_POSTING_DATA = false;
                        }
                    });
            getQueue().add(placementRequest);
        }
    }

    /** Service重启时 */
    public static void onServiceRestart() {
        // The post is retried only in the main process, and only when base_post_success exists but
        // is false and no post is known to run in this process. The stored flag is forced back to
        // false because a process that ended mid-request could have left it true.
        if (AppUtils.isMainProcess(CommonSDK.mContext)) {
            if (ContentManager.getManager(CommonSDK.mContext).contains("base_post_success")
                    && !ContentManager.getManager(CommonSDK.mContext).getBoolean("base_post_success", false)) {
                if (IS_BASE_POSTING_DATA == null || !IS_BASE_POSTING_DATA) {
                    ContentManager.getManager(CommonSDK.mContext).put("is_base_posting_data", false);
                    IS_BASE_POSTING_DATA = false;
                    onUserActive();
                }
            }
        }
    }

    private static final String INSTALL_ACTION = "com.android.vending.INSTALL_REFERRER";
    private static InstallReferrerClient mReferrerClient = null;
    private static InstallReferrerStateListener mReferrerListener = null;
    /**
     * Count for the try in progress. The shared listener is built once and reused, so its delayed
     * retries read this field to get the next count.
     */
    private static int mReferrerFailedTimes = 0;

    private static void initInstallReferrerListener() {
        tryToGetInstallReferrer(0);
    }

    /**
     * Tries run for counts 0, 1 and 2; a failure on try 2 schedules a call with 3, which only ends
     * the connection. Nothing is done once a referrer is stored, and the client and listener are
     * each created once.
     */
    private static void tryToGetInstallReferrer(final int failedTimes) {
        if (failedTimes < 3) {
            mReferrerFailedTimes = failedTimes;
            try {
                if (!ContentManager.getManager(CommonSDK.mContext).contains("key_referrer_20190225")) {
                    if (mReferrerClient == null) {
                        mReferrerClient = InstallReferrerClient.newBuilder(CommonSDK.mContext).build();
                    }
                    if (mReferrerListener == null) {
                        mReferrerListener = new InstallReferrerStateListener() {
                            @Override
                            public void onInstallReferrerSetupFinished(int responseCode) {
                                switch (responseCode) {
                                    // Response code 0 means the referrer service connected. The
                                    // referrer is stored first, so later calls skip the lookup,
                                    // and it is then posted after a one-second pause on a new
                                    // thread.
                                    case 0: // 连接成功
                                        try {
                                            final String referrer = mReferrerClient.getInstallReferrer().getInstallReferrer();
                                            ContentManager.getManager(CommonSDK.mContext).put("key_referrer_20190225", referrer);
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // 等待1秒
                                                    SystemClock.sleep(1000);
                                                    sendChannelData(referrer, 0);
                                                }
                                            }).start();
                                        } catch (Exception e) {
                                        }
                                        // The connection is ended even when reading the referrer
                                        // threw.
                                        mReferrerClient.endConnection();
                                        break;
                                    // Any other response code retries after 15 seconds with the
                                    // count raised by one.
                                    default: // 连接错误 延迟重试
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                tryToGetInstallReferrer(mReferrerFailedTimes + 1);
                                            }
                                        }, 15 * 1000);
                                        break;
                                }
                            }

                            @Override
                            public void onInstallReferrerServiceDisconnected() { // 连接断开 延迟重试
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        tryToGetInstallReferrer(mReferrerFailedTimes + 1);
                                    }
                                }, 15 * 1000);
                            }
                        };
                    }
                    mReferrerClient.startConnection(mReferrerListener);
                }
            } catch (Exception e) {
            }
        } else if (mReferrerClient != null) {
            mReferrerClient.endConnection();
        }
    }

    /**
     * A first call (errorIndex 0) is skipped while the stored flag says a channel post is in
     * flight, but retries bypass the check. Errors retry after 5 seconds at indexes 1, 2 and 3,
     * giving at most four attempts, and an error at index 3 clears the flag.
     */
    private static void sendChannelData(String referrer, final int errorIndex) {
        final String referrer1 = referrer;
        boolean isPostingChannel = ContentManager.getManager(CommonSDK.mContext).getBoolean("key_is_posting_channel", false);
        if (errorIndex > 0 || !isPostingChannel) {
            ContentManager.getManager(CommonSDK.mContext).put("key_is_posting_channel", true);
            ChannelPostRequest channelPostRequest = new ChannelPostRequest(CommonSDK.mContext, referrer, 1,
                    "http://analysis.sdkserver.example" + ENCRYPT_URI,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject data = new JSONObject(response);
                                long serverTimeTemp = data.getLong("timestamp");
                                if (serverTimeTemp > 0) {
                                    if (AnalyticsManager.getFirstServerTime() == 0) {
                                        setFirstServerTime(serverTimeTemp * 1000);
                                    }
                                    setLastServerTime(serverTimeTemp * 1000);
                                }
                                if (data.getInt("code") == 0) {
                                    ChannelData channelData = packageData(data);
                                    String oldChannel = getCh();
                                    String oldSubCh = getSubCh();
                                    // The reply's channel is applied only when its MD5 differs
                                    // from a fixed hash and the channel or sub-channel differs
                                    // from the cached one. setCh and setSubCh still drop empty or
                                    // "empty" values before updateOtherSDK runs.
                                    if (!"b9cfa4908a3166afa335ac1c6b1b4fa7".equalsIgnoreCase(EncryptUtils.MD5Encode(channelData.getChannel()))
                                            && ((channelData.getChannel() != null && !channelData.getChannel().equals(oldChannel))
                                            || (channelData.getSubCh() != null && !channelData.getSubCh().equals(oldSubCh)))) {
                                        setCh(channelData.getChannel());
                                        setSubCh(channelData.getSubCh());
                                        CommonSDK.updateOtherSDK();
                                    }
                                    ContentManager.getManager(CommonSDK.mContext).put("key_is_posting_channel", false);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    if (errorIndex < 3) {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                sendChannelData(referrer1, errorIndex + 1);
                            }
                        }, 5 * 1000);
                    } else {
                        ContentManager.getManager(CommonSDK.mContext).put("key_is_posting_channel", false);
                    }
                }
            });
            getQueue().add(channelPostRequest);
        }
    }

    /**
     * The channel pair is read from the encrypted "msg" field; a missing "ch" or "sub_ch" throws
     * JSONException, which onResponse catches.
     */
    private static ChannelData packageData(JSONObject jsonObject) throws JSONException {
        String decodeData = EncryptUtils.decrypt(jsonObject.getString("msg"));

        JSONObject dataObj = new JSONObject(decodeData);
        String ch = dataObj.getString("ch");
        String subCh = dataObj.getString("sub_ch");
        ChannelData myChannelData = new ChannelData();
        myChannelData.setChannel(ch);
        myChannelData.setSubCh(subCh);
        return myChannelData;
    }

    /**
     * Fixed client ID, sent with requests here and in AdPriorityManager.
     */
    public static int getClientID() {
        return 114;
    }

    /**
     * Empty input or "empty" in any letter case is ignored, so a stored channel is never cleared
     * through this setter.
     */
    protected static void setCh(String ch) {
        if (!TextUtils.isEmpty(ch) && !"empty".equalsIgnoreCase(ch)) {
            ContentManager.getManager(CommonSDK.mContext).put("key_channel", ch);
            Ch = ch;
        }
    }

    /**
     * Reloads from storage when the cache is empty or exactly "empty" (case-sensitive here), with
     * "gp_new" as the default when nothing is stored.
     */
    public static String getCh() {
        if (TextUtils.isEmpty(Ch) || "empty".equals(Ch)) {
            Ch = ContentManager.getManager(CommonSDK.mContext).getString("key_channel", "gp_new");
        }
        return Ch;
    }

    protected static void setSubCh(String sub_ch) {
        if (!TextUtils.isEmpty(sub_ch) && !"empty".equalsIgnoreCase(sub_ch)) {
            ContentManager.getManager(CommonSDK.mContext).put("key_sub_channel", sub_ch);
            Sub_ch = sub_ch;
        }
    }

    /**
     * Only an empty cache triggers a reload; the default "empty" is then cached and returned until
     * setSubCh stores a real value.
     */
    public static String getSubCh() {
        if (TextUtils.isEmpty(Sub_ch)) {
            Sub_ch = ContentManager.getManager(CommonSDK.mContext).getString("key_sub_channel", "empty");
        }
        return Sub_ch;
    }

    /**
     * Non-positive times are ignored, so 0 keeps meaning "unset" both in memory and in storage.
     */
    protected static void setFirstLaunchTime(long firstLaunchTime) {
        if (firstLaunchTime > 0) {
            ContentManager.getManager(CommonSDK.mContext).put("key_firstLaunch_time", firstLaunchTime);
            FirstLaunchTime = firstLaunchTime;
        }
    }

    public static long getFirstLaunchTime() {
        if (FirstLaunchTime == 0) {
            FirstLaunchTime = ContentManager.getManager(CommonSDK.mContext).getLong("key_firstLaunch_time", 0);
        }
        return FirstLaunchTime;
    }

    /**
     * The first server time is written only when positive; callers also check that it is still 0
     * first, so it is kept once set.
     */
    protected static void setFirstServerTime(long firstServerTime) {
        if (firstServerTime > 0) {
            ContentManager.getManager(CommonSDK.mContext).put("key_first_server_time", firstServerTime);
            FirstServerTime = firstServerTime;
        }
    }

    public static long getFirstServerTime() {
        if (FirstServerTime == 0) {
            FirstServerTime = ContentManager.getManager(CommonSDK.mContext).getLong("key_first_server_time", 0);
        }
        return FirstServerTime;
    }

    /**
     * The last server time only moves forward. The offset is the device time minus the server
     * time, in seconds: a device at 1,000,060,000 ms and a server at 1,000,000,000 ms give 60, and
     * a positive value means the device clock is ahead.
     */
    protected static void setLastServerTime(long serverTime) {
        if (serverTime > getLastServerTime()) {
            ContentManager.getManager(CommonSDK.mContext).put("key_last_server_time", serverTime);
            LastServerTime = serverTime;
            setOffset((System.currentTimeMillis() - LastServerTime) / 1000);
        }
    }

    public static long getLastServerTime() {
        if (LastServerTime == 0) {
            LastServerTime = ContentManager.getManager(CommonSDK.mContext).getLong("key_last_server_time", 0);
        }
        return LastServerTime;
    }

    protected static void setFirstInstallVersion(int firstInstallVersion) {
        if (firstInstallVersion > 0) {
            ContentManager.getManager(CommonSDK.mContext).put("key_first_install_version", firstInstallVersion);
            FirstInstallVersion = firstInstallVersion;
        }
    }

    /**
     * getInt is used here where the other counters use getLong, to match the int put by
     * setFirstInstallVersion.
     */
    public static int getFirstInstallVersion() {
        if (FirstInstallVersion == 0) {
            FirstInstallVersion = ContentManager.getManager(CommonSDK.mContext).getInt("key_first_install_version", 0);
        }
        return FirstInstallVersion;
    }

    /**
     * Values of 0 or below are ignored, so the count can only be set to a positive number.
     */
    protected static void setLaunchNumber(long launchNumber) {
        if (launchNumber > 0) {
            ContentManager.getManager(CommonSDK.mContext).put("key_launch_number", launchNumber);
            LaunchNumber = launchNumber;
        }
    }

    public static long getLaunchNumber() {
        if (LaunchNumber == 0) {
            LaunchNumber = ContentManager.getManager(CommonSDK.mContext).getLong("key_launch_number", 0);
        }
        return LaunchNumber;
    }

    protected static void setCountryCode(String countryCode) {
        if (!TextUtils.isEmpty(countryCode)) {
            ContentManager.getManager(CommonSDK.mContext).put("key_country_code", countryCode);
            CountryCode = countryCode;
        }
    }

    /**
     * Defaults to "NOT_SET" when no country code has been stored.
     */
    public static String getCountryCode() {
        if (TextUtils.isEmpty(CountryCode)) {
            CountryCode = ContentManager.getManager(CommonSDK.mContext).getString("key_country_code", "NOT_SET");
        }
        return CountryCode;
    }

    /**
     * 设置时间偏移值（秒）
     *
     * @param offset
     */
    private static void setOffset(long offset) {
        // A zero offset is stored too, unlike the other values; getOffset then reads storage again
        // on each call and gets the same 0.
        ContentManager.getManager(CommonSDK.mContext).put("key_offset", offset);
        Offset = offset;
    }

    protected static long getOffset() {
        if (Offset == 0) {
            Offset = ContentManager.getManager(CommonSDK.mContext).getLong("key_offset", 0);
        }
        return Offset;
    }

    private static void showLog(String message) {
    }
}
