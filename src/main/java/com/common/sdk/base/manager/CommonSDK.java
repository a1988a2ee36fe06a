/*
 * Sets up the SDK once from an Application. init stores the application context and listener in
 * static fields and rejects any app whose package name differs, ignoring case, from the single
 * accepted one. It then stores the SDK version and starts crash capture, AdMob, analytics, ad
 * priority, test ads, server parameters and event logging, in that order. Other managers read the
 * static context and listener, so init must run before them; ServerParamManager's constructor, for
 * example, takes CommonSDK.mContext. updateOtherSDK forces the ad priority, test ad and server
 * parameter data to refresh.
 */
package com.common.sdk.base.manager;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.common.sdk.base.data.ContentManager;
import com.common.sdk.base.util.AppUtils;
import com.common.sdk.base.util.DeviceUtils;
import com.google.android.gms.ads.MobileAds;
import com.mopub.test.manager.TestManager;

/**
 * SDK初始化类
 */
public class CommonSDK {
    private static final String CLASS_NAME = "Initialize";
    private static final String LOG_TAG = "CommonSDK";
    protected static Application mApplication;
    protected static Context mContext;// 全局 application context
    /**
     * Set by init and called by ServerParamManager after a successful parameter fetch; it may stay
     * null.
     */
    protected static InitDataListener initDataListener = null;


    // SDK版本缓存
    private static int SdkVersion=0;
    /**
     * 初始化SDK
     * @param application 应用的Application
     * @param listener 服务器参数变化回调
     */
    public static void init(Application application,InitDataListener listener) {
        mApplication = application;
        mContext = application.getApplicationContext();// 拿到全局context
        initDataListener = listener;

        ContentManager.getManager(mContext);

        // The static fields above are already set when this throws, but no version is stored and
        // no other SDK is started.
        if (mContext.getPackageName().equalsIgnoreCase("com.security.antivirus.scan")) {
        } else {
            throw new IllegalArgumentException("Package name mismatch, did you use the wrong SDK? [com.security.antivirus.scan => "
                    + mContext.getPackageName() + "]");
        }
        //setSDK版本
        setDefaultSdkVersion();
        // 初始化其他SDK使用的方法
        initOtherSDK();

    }

    //设置SDK版本
    private static void setDefaultSdkVersion() {
        ContentManager.getManager(mContext).put("key_sdk_version", 10);
    }
    /**
     * Caches the stored version; a stored or missing value of 0 leaves the cache at 0, so each
     * call reads ContentManager again.
     */
    private static int getSdkVersion(){
        if(SdkVersion==0){
            SdkVersion=ContentManager.getManager(mContext).getInt("key_sdk_version", 0);
        }
        return SdkVersion;
    }
    private static void initOtherSDK() {

        // 异常捕捉
        UncaughtCrashHandler.getInstance();

        try {
            // AdMob starts only when the manifest meta-data holds a non-empty app ID;
            // Class.forName throws ClassNotFoundException when the library is absent, which skips
            // AdMob setup instead of failing init.
            String gmsAppId = DeviceUtils.getAppMetaData(mContext, "com.google.android.gms.ads.APPLICATION_ID");
            if (!TextUtils.isEmpty(gmsAppId)) {
                // 检测是否导入了 admob SDK
                Class.forName("com.google.android.gms.ads.MobileAds");
                // 初始化 Google AdMob
                MobileAds.initialize(mContext, gmsAppId);
            }
        } catch (ClassNotFoundException e) {
        }

        // 分析
        AnalyticsManager.init();

        // 广告优先级
        AdPriorityManager.getInstance().getAdPriorityData();

        // 测试广告
        if (AppUtils.isMainProcess(mContext)) {
            // Test ads run only in the main process, and any exception here is swallowed.
            // updateData takes the client ID and channels from AnalyticsManager, which is
            // initialized a few lines above.
            try {
                // 检测是否导入了测试广告
                Class.forName("com.mopub.test.manager.TestManager");
                TestManager.getInstance(mContext).init();
                // 测试广告
                TestManager.getInstance(mContext).updateData(AnalyticsManager.getClientID(), AnalyticsManager.getCh(), AnalyticsManager.getSubCh(),
                        "http://info.sdk.example", "http://parameter.sdk.example");
            } catch (Exception e) {
            }
        }


        // 备用参数数据
        ServerParamManager.getInstance();

        // 日志
        EventLogger.init(mContext);
    }

    /**
     * 强制刷新其他SDK的数据
     */
    protected static void updateOtherSDK(){
        // true forces a reload; in this method only a missing TestManager class is caught, so
        // other exceptions from TestManager reach the caller.
        AdPriorityManager.getInstance().getAdPriorityData(true);

        // 测试广告
        if (AppUtils.isMainProcess(mContext)) {
            try {
                // 检测是否导入了测试广告
                Class.forName("com.mopub.test.manager.TestManager");
                TestManager.getInstance(mContext).updateData(AnalyticsManager.getClientID(), AnalyticsManager.getCh(), AnalyticsManager.getSubCh(),
                        "http://info.sdk.example", "http://parameter.sdk.example");
            } catch (ClassNotFoundException e) {
            }
        }
        // 备用参数数据
        ServerParamManager.getInstance().tryRefreshData(true);
    }

    private static void showLog(String log) {
    }

    /**
     * Implemented by the host app to learn that new server parameters were stored.
     */
    public interface InitDataListener{
        void onServerParamChanged();
    }
}
