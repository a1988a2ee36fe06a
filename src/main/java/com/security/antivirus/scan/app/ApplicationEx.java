/*
 * Boots the app process. onCreate stores a static instance, and when
 * ProcessUtil.isAppProcessRunning passes it sets up Crashlytics, registers on EventBus and runs
 * initModules. initModules creates SDKs and singleton managers, queues background jobs that fire 2
 * to 11 seconds later, and wires the EasySwipe listeners. Later ServerConfigChangedEvent
 * deliveries re-evaluate the opt-out preferences, EasySwipe start/stop and service startup. The
 * swipe panel's ad slot uses a lazily built AdController hosted by the inner SwipeAdPanel, and
 * that controller is dropped once an ad is shown.
 */
package com.security.antivirus.scan.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.support.multidex.MultiDex;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.FrameLayout;

import com.crashlytics.android.Crashlytics;

import com.common.sdk.base.manager.CommonSDK;
import com.facebook.FacebookSdk;
import com.garbage.b.f;
import com.google.android.gms.ads.AdRequest;
import com.quick.easyswipe.EasySwipe;
import com.security.antivirus.scan.R;
import com.security.antivirus.scan.ads.AdController;
import com.security.antivirus.scan.ads.NativeAdCard;
import com.security.antivirus.scan.ads.OverlayWindow;
import com.security.antivirus.scan.ads.SequenceInterstitialAdLoader.SequenceAdRequest;
import com.security.antivirus.scan.activity.swsac;
import com.security.antivirus.scan.analytics.AdConfig;
import com.security.antivirus.scan.analytics.FlurryTracker;
import com.security.antivirus.scan.event.ServerConfigChangedEvent;
import com.security.antivirus.scan.caller.manager.CallerInfoProvider;
import com.security.antivirus.scan.caller.manager.CallerService;
import com.security.antivirus.scan.concurrent.AsyncExecutor;
import com.security.antivirus.scan.concurrent.AsyncJob;
import com.security.antivirus.scan.concurrent.DelayedJob;
import com.security.antivirus.scan.config.apps.HiddenAppsList;
import com.security.antivirus.scan.cache.AppInfoCache;
import com.security.antivirus.scan.locker.cover.LockCoverManager;
import com.security.antivirus.scan.log.LogUtil;
import com.security.antivirus.scan.manager.ActionTracker;
import com.security.antivirus.scan.manager.ActionTracker.ActionType;
import com.security.antivirus.scan.manager.AppStartManager;
import com.security.antivirus.scan.manager.InstallTimeTracker;
import com.security.antivirus.scan.manager.ForegroundAppMonitor;
import com.security.antivirus.scan.manager.InstalledAppsCache;
import com.security.antivirus.scan.manager.JunkScanner;
import com.security.antivirus.scan.manager.MonitorController;
import com.security.antivirus.scan.manager.PassiveScanScheduler;
import com.security.antivirus.scan.manager.PrefsManager;
import com.security.antivirus.scan.manager.ReceiverRegistry;
import com.security.antivirus.scan.manager.ScanScheduler;
import com.security.antivirus.scan.manager.ScreenStateMonitor;
import com.security.antivirus.scan.manager.ServerConfigManager;
import com.security.antivirus.scan.manager.ServiceLauncher;
import com.security.antivirus.scan.task.ExpiredRecordCleaner;
import com.security.antivirus.scan.task.StaleVirusCleaner;
import com.security.antivirus.scan.util.AppIconCache;
import com.security.antivirus.scan.util.AppUtils2;
import com.security.antivirus.scan.util.CleanScoreCalculator;
import com.security.antivirus.scan.util.DebugConfig;
import com.security.antivirus.scan.util.ProcessUtil;
import com.security.antivirus.scan.util.ResourceHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import io.fabric.sdk.android.Fabric;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ApplicationEx extends Application {
    /**
     * Assigned first thing in onCreate, so getInstance returns null to any caller that runs before
     * the application is created.
     */
    private static ApplicationEx instance;
    /**
     * Captured in the constructor, so it marks object creation rather than the end of onCreate;
     * read through getStartTime.
     */
    private long startTime;
    private final String channelCode = "ccc";
    private AtomicInteger counter;
    private long lastEventTime;
    private Set<String> tags;
    private Set<String> ignoredPackages;
    /**
     * One-shot hand-off slot: takePendingCallback returns the stored request and clears it, so
     * each stored request is handed out at most once and a second take returns null.
     */
    private SequenceAdRequest pendingCallback;
    /**
     * Built lazily by showAd and set back to null in SwipeAdPanel.onAdShown after destroy, so
     * every listener that reaches it checks for null first.
     */
    private AdController adController;
    // Relaunches the clean screen when neither the main process nor the app's process is alive
    Runnable cleanRunnable = new Runnable() {
        @Override
        public void run() {
            if (!ProcessUtil.isAppProcessRunning(ApplicationEx.this) && !AppUtils2.isProcessRunning(ApplicationEx.this, ApplicationEx.this.getPackageName())) {
                try {
                    // An implicit action intent, resolved through intent filters.
                    // FLAG_ACTIVITY_NEW_TASK is needed because an Application context has no task
                    // of its own. A failed launch is swallowed so it never propagates out of the
                    // repeating runnable.
                    Intent intent = new Intent("com.security.antivirus.scan.action.clean.live.remote");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ApplicationEx.this.startActivity(intent);
                } catch (Exception e) {
                }
            }
        }
    };

    public ApplicationEx() {
        this.startTime = System.currentTimeMillis();
        this.counter = new AtomicInteger(0);
        this.lastEventTime = 0;
        this.tags = new HashSet();
        this.ignoredPackages = new HashSet();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any initialisation so code reached from initModules can already call
        // getInstance.
        instance = this;
        // Runs in every process, and before DebugConfig.DEBUG is read below.
        DebugConfig.init(this);
        // Full initialisation only runs in the main process
        if (ProcessUtil.isAppProcessRunning(this)) {
            if (DebugConfig.DEBUG) {
                LogUtil.logDebug("app_init", "Application-doInitWork begin");
            }
            Fabric.with(this, new Crashlytics());
            // The guard keeps a second registration of the same subscriber from making EventBus
            // throw.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
            initModules();
            if (DebugConfig.DEBUG) {
                LogUtil.logDebug("app_init", "Application-doInitWork end");
            }
        } else if (DebugConfig.DEBUG) {
            LogUtil.logDebug("app_init", "Application-jump-doInitWork");
        }
        // Sits outside the branch, so it is evaluated in every process; it only schedules work
        // when its own process check passes.
        scheduleCleanTask();
    }

    public static ApplicationEx getInstance() {
        return instance;
    }

    private void scheduleCleanTask() {
        // The process name is the package name plus a suffix from a string resource. The 600000 ms
        // (10 minute) value is both the first delay and the repeat period of cleanRunnable.
        if (AppUtils2.isMainProcessRunning(this, getPackageName() + ResourceHelper.getStringById(R.string.clean_process))) {
            AsyncExecutor.scheduleAtFixedRate(600000, 600000, this.cleanRunnable);
        }
    }

    public void setPendingCallback(SequenceAdRequest callback) {
        this.pendingCallback = callback;
    }

    public SequenceAdRequest takePendingCallback() {
        SequenceAdRequest callback = this.pendingCallback;
        this.pendingCallback = null;
        return callback;
    }

    public AdRequest.Builder newAdRequestBuilder() {
        return new AdRequest.Builder();
    }

    private void initModules() {
        initCommonSdk();
        initManagers();
        scheduleDelayedTasks();
        initQuickManager();
        initSwipeFeatures();
    }

    private void initQuickManager() {
        ScanScheduler.getInstance().register();
    }

    private void initCommonSdk() {
        // The callback only forwards server parameter changes to ServerConfigManager.updateConfig.
        CommonSDK.init(this, new CommonSDK.InitDataListener() {
            @Override
            public void onServerParamChanged() {
                ServerConfigManager.getInstance().updateConfig();
            }
        });
    }

    private void initManagers() {
        // Most calls here discard their result; they create the singletons eagerly for their
        // construction side effects during startup.
        FlurryTracker.initFlurry();
        InstallTimeTracker.getInstance();
        PassiveScanScheduler.getInstance();
        // A Facebook SDK initialisation failure is swallowed so the remaining managers still get
        // created.
        try {
            FacebookSdk.sdkInitialize(getApplicationContext());
        } catch (Exception e) {
        }
        ServerConfigManager.getInstance();
        ReceiverRegistry.getInstance();
        AppStartManager.getInstance();
        AppInfoCache.getInstance();
        // After the first full scan, turn the risk checks on once
        if (PrefsManager.getLong("last_security_full_scan", 0) > 0 && PrefsManager.getBoolean("should_auto_enable_risk_check", true)) {
            PrefsManager.putBoolean("enable_risk_check_install_source", true);
            PrefsManager.putBoolean("enable_risk_check_wifi", true);
            PrefsManager.putBoolean("should_auto_enable_risk_check", false);
        }
        MonitorController.getInstance();
        CallerService.getInstance();
        ScreenStateMonitor.getInstance();
        // CallerInfoProvider is created 5 seconds later instead of during this method.
        AsyncExecutor.postDelayed(5000, new Runnable() {
            @Override
            public void run() {
                CallerInfoProvider.getInstance();
            }
        });
    }

    private void scheduleDelayedTasks() {
        // After 10 seconds, starts all services and then refreshes the foreground app monitor.
        AsyncExecutor.schedule(10000, new Runnable() {
            @Override
            public void run() {
                ServiceLauncher.startAllServices(ApplicationEx.this.instance);
                ForegroundAppMonitor.getInstance().refreshMonitor();
            }
        });
        // After 2 seconds, StaleVirusCleaner is posted and InstalledAppsCache is asked for its
        // label map.
        AsyncExecutor.schedule(2000, new Runnable() {
            @Override
            public void run() {
                new StaleVirusCleaner().postNow();
                InstalledAppsCache.getInstance().getAppLabels();
            }
        });
        // ExpiredRecordCleaner is posted with a 5 second delay.
        new ExpiredRecordCleaner().postDelayed(5000);
        AsyncExecutor.schedule(11000, new Runnable() {
            @Override
            public void run() {
                LockCoverManager.getInstance().loadLockablePackages(true, true);
            }
        });
        AsyncExecutor.schedule(2000, new DelayedJob("Application->2") {
            @Override
            public void doWork() {
                // hasScore is true only for a non-zero clean score; for example, a score of 0
                // passes false.
                boolean hasScore = false;
                if (CleanScoreCalculator.getCleanScore() != 0) {
                    hasScore = true;
                }
                com.garbage.b.a_2.a(ApplicationEx.this.getInstance()).a(hasScore);
                // The anonymous object passed here answers from this app's own sources: icons from
                // AppIconCache, packages and labels from InstalledAppsCache, and the list from
                // HiddenAppsList. It runs supplied Runnables through AsyncExecutor.
                com.garbage.b.a_2.a(ApplicationEx.this.getInstance()).a(new f() {
                    @Override
                    public Bitmap a(String packageName) {
                        return AppIconCache.getAppIcon(packageName);
                    }

                    @Override
                    public List<PackageInfo> a() {
                        return InstalledAppsCache.getInstance().loadPackages(false);
                    }

                    @Override
                    public Map<String, String> b() {
                        return InstalledAppsCache.getInstance().getAppLabels();
                    }

                    @Override
                    public List<String> c() {
                        return HiddenAppsList.getPackages();
                    }

                    @Override
                    public void a(final Runnable task) {
                        // Wraps the task in a named AsyncJob for AsyncExecutor.execute; the
                        // sibling methods either enqueue the raw Runnable or schedule it after the
                        // given delay.
                        AsyncExecutor.execute(new AsyncJob("JunkCleanApi->1") {
                            @Override
                            protected void doWork() {
                                task.run();
                            }
                        });
                    }

                    @Override
                    public void b(Runnable r) {
                        AsyncExecutor.enqueue(r);
                    }

                    @Override
                    public void a(long delay, final Runnable task) {
                        AsyncExecutor.schedule(delay, new DelayedJob("JunkCleanApi->2") {
                            @Override
                            protected void doWork() {
                                task.run();
                            }
                        });
                    }
                });
                // The junk check only runs when READ_EXTERNAL_STORAGE is granted; otherwise it is
                // skipped for this start.
                if (ActivityCompat.checkSelfPermission(ApplicationEx.this.instance, "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
                    JunkScanner.getInstance().checkJunk();
                }
            }
        });
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs the secondary dex files before onCreate, so classes outside the primary dex can
        // load during initialisation.
        MultiDex.install(base);
    }

    public long getStartTime() {
        return this.startTime;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ServerConfigChangedEvent event) {
        checkAutoDisableReset();
        checkQuickChargingEnable();
        // Start needs the config flag, the install-age gate and no user opt-out. Stop runs when
        // the flag or the gate fails. If the flag and gate pass but the user opted out, EasySwipe
        // is neither started nor stopped.
        if (ServerConfigManager.getValue("", Boolean.class).booleanValue() && shouldShowQuickCharging()) {
            if (!PrefsManager.getBoolean("sfhsdfg_disable_by_user", false)) {
                EasySwipe.setEnabled(true);
                EasySwipe.init();
                EasySwipe.start();
            }
        } else {
            EasySwipe.stop();
        }
        // NOTIFICATION_ENABLED defaults to true, so services start unless the user stored false
        // and the config flag is off.
        if (PrefsManager.getBoolean("NOTIFICATION_ENABLED", true)) {
            ServerConfigManager.getInstance();
            if (ServerConfigManager.getValue("", Boolean.class).booleanValue()) {
                ServiceLauncher.startAllServices(instance);
            }
        }
    }

    // Clears the user's opt-out once the configured number of days has passed
    private void checkAutoDisableReset() {
        if (PrefsManager.getBoolean("sfhsdfg_disable_by_user", false)) {
            int interval = ServerConfigManager.getValue("", Integer.class).intValue();
            // Example: an interval of 3 gives 3 × 86400000 = 259200000 ms, and the flag is cleared
            // once the server time is more than that past fdjst_close_by_user_time. An interval of
            // -1 disables the reset. A missing close time reads as 0, so any server time above the
            // threshold clears the flag.
            if (interval != -1 && InstallTimeTracker.getInstance().getLastServerTime() - PrefsManager.getLong("fdjst_close_by_user_time", 0) > ((long) interval) * 86400000) {
                PrefsManager.putBoolean("sfhsdfg_disable_by_user", false);
            }
        }
    }

    public void checkQuickChargingEnable() {
        if (ServerConfigManager.getValue("", Boolean.class).booleanValue()) {
            // The default is the server flag, which is true inside this branch, so a missing
            // preference reads true and nothing changes; only a stored false leads to the reset
            // check.
            boolean userSet = PrefsManager.getBoolean("quick_charging_enable", ServerConfigManager.getValue("", Boolean.class).booleanValue());
            if (!userSet) {
                int interval = ServerConfigManager.getValue("", Integer.class).intValue();
                // Uses the same day-count rule as checkAutoDisableReset, here against
                // kghmn_close_by_user_time, and turns quick_charging_enable back on.
                if (interval != -1 && InstallTimeTracker.getInstance().getLastServerTime() - PrefsManager.getLong("kghmn_close_by_user_time", 0) > ((long) interval) * 86400000) {
                    PrefsManager.putBoolean("quick_charging_enable", true);
                }
            }
        }
    }

    /**
     * Reuses an existing controller. A new one has auto refresh off and a 120000 ms (2 minute)
     * Facebook interval. Every call asks for a fresh load with loadAd(true).
     */
    private void showAd(final FrameLayout adContainer) {
        if (this.adController == null) {
            this.adController = new AdController(new SwipeAdPanel(adContainer, "", "", "", false));
            this.adController.setAutoRefresh(false);
            this.adController.setFbInterval(120000);
        }
        this.adController.loadAd(true);
    }

    public void initSwipeFeatures() {
        EasySwipe.init(this);
        // Opening settings starts swsac in a new task, since an Application context is used, then
        // closes the swipe panel; the boolean callback always returns false.
        EasySwipe.setSettingsListener(new com.quick.easyswipe.b.d_2() {
            @Override
            public void a() {
                Intent intent = new Intent(ApplicationEx.this.getInstance(), swsac.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ApplicationEx.this.getInstance().startActivity(intent);
                EasySwipe.closePanel();
            }

            @Override
            public boolean b() {
                return false;
            }
        });
        // Panel content shown loads the ad into the supplied container and marks it visible; the
        // other two callbacks release or hide it. Each checks for null because onAdShown may
        // already have destroyed the controller.
        EasySwipe.setAdListener(new com.quick.easyswipe.b.b_2() {
            @Override
            public void a(FrameLayout content) {
                ApplicationEx.this.showAd(content);
                if (ApplicationEx.this.adController != null) {
                    ((SwipeAdPanel) ApplicationEx.this.adController.getHost()).setAdVisible(true);
                }
            }

            @Override
            public void a(long duration) {
                if (ApplicationEx.this.adController != null) {
                    ((SwipeAdPanel) ApplicationEx.this.adController.getHost()).release();
                }
            }

            @Override
            public void a() {
                if (ApplicationEx.this.adController != null) {
                    ((SwipeAdPanel) ApplicationEx.this.adController.getHost()).setAdVisible(false);
                }
            }
        });
        // The callbacks mix server-config values with fixed constants, and the one long value also
        // comes from ServerConfigManager.
        EasySwipe.setConfig(new com.quick.easyswipe.b.e() {
            @Override
            public boolean a() {
                return ServerConfigManager.getValue("", Boolean.class).booleanValue();
            }

            @Override
            public boolean b() {
                return ServerConfigManager.getValue("", Boolean.class).booleanValue();
            }

            @Override
            public boolean c() {
                return false;
            }

            @Override
            public boolean d() {
                return true;
            }

            @Override
            public long e() {
                return ServerConfigManager.getValue("", Long.class).longValue();
            }

            @Override
            public boolean f() {
                return true;
            }

            @Override
            public boolean g() {
                return false;
            }

            @Override
            public boolean h() {
                return false;
            }

            @Override
            public boolean i() {
                return true;
            }

            @Override
            public int j() {
                return 0;
            }
        });
        // The no-argument init runs here only when the config flag and the install-age gate pass;
        // starting happens later in onEventMainThread.
        if (ServerConfigManager.getValue("", Boolean.class).booleanValue() && shouldShowQuickCharging()) {
            EasySwipe.init();
        }
    }

    // True once the configured number of hours has passed since the first install
    private boolean shouldShowQuickCharging() {
        // Example: a gate value of 24 gives 24 × 3600000 = 86400000 ms, and the difference must be
        // strictly greater. The long literal 3600000L makes the product long, so large hour values
        // do not overflow int.
        return InstallTimeTracker.getInstance().getLastServerTime() - InstallTimeTracker.getInstance().getFirstInstallServerTime() > ServerConfigManager.getValue("", Integer.class).intValue() * 3600000L;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * A non-static inner class, so its callbacks can read and clear the enclosing adController.
     */
    private class SwipeAdPanel extends NativeAdCard {
        private ArrayList<String> history;

        public SwipeAdPanel(View adView, String adProfile, String eightAdCategory, String installerPkg, boolean isAdToAdmob) {
            // Passes three empty strings for the middle parameters and always uses
            // AdConfig.virusPlacement, whatever the caller supplies.
            super(adView, adProfile, eightAdCategory, "", "", "", installerPkg, isAdToAdmob, AdConfig.virusPlacement);
            this.history = new ArrayList<String>() {
            };
        }

        public void setAdVisible(boolean visible) {
        }

        /**
         * Only two keys are tracked: bannerKey logs the card description and defaultNetwork logs
         * its action text; any other key is ignored. The key must be non-null because equals is
         * called on it.
         */
        private void trackAction(String key, ActionType actionType) {
            if (key.equals(AdConfig.bannerKey)) {
                ActionTracker.getInstance().track(actionType, this.description);
            } else if (key.equals(AdConfig.defaultNetwork)) {
                ActionTracker.getInstance().track(actionType, this.actionText);
            }
        }

        @Override
        public int getLayoutId() {
            return R.layout.layout93;
        }

        @Override
        public void onAdRequested(String adType) {
            super.onAdRequested(adType);
            trackAction(adType, ActionType.ACTION_LOAD);
        }

        /**
         * Besides tracking, destroys the controller and nulls it, so the next panel opening makes
         * showAd build a fresh one. It then closes the panel and shows the overlay for a duration
         * from server config.
         */
        @Override
        public void onAdShown(String adType) {
            super.onAdShown(adType);
            trackAction(adType, ActionType.ACTION_CLICK);
            if (ApplicationEx.this.adController != null) {
                ApplicationEx.this.adController.destroy();
                ApplicationEx.this.adController = null;
            }
            EasySwipe.closePanel();
            OverlayWindow.getInstance().showForDuration(ServerConfigManager.getValue("", Long.class).longValue());
        }

        @Override
        public void setAdState(String adType, boolean isImpression) {
            // Runs the base state handling first, then records an ACTION_SHOW for the two tracked
            // keys.
            super.setAdState(adType, isImpression);
            trackAction(adType, ActionType.ACTION_SHOW);
        }

        public void release() {
        }
    }
}
