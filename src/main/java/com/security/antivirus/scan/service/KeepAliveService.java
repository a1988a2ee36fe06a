/*
 * On creation, it touches several manager singletons in the background, registers with EventBus,
 * and re-enables the notification-listener component when this app already has listener access.
 * Each start reports a restart to AnalyticsManager, and onDestroy starts the service again. When
 * the configuration changes, it registers a listener that caps the font scale applied to its own
 * resources at 1.3.
 */
package com.security.antivirus.scan.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.IBinder;
import android.support.v4.app.NotificationManagerCompat;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.common.sdk.base.manager.AnalyticsManager;
import com.security.antivirus.scan.concurrent.AsyncExecutor;
import com.security.antivirus.scan.locker.cover.LockCoverManager;
import com.security.antivirus.scan.manager.BlackWhiteListManager;
import com.security.antivirus.scan.manager.PrefsManager;
import com.security.antivirus.scan.manager.ScreenStateMonitor;
import com.security.antivirus.scan.event.FlagBuilder;
import com.security.antivirus.scan.event.KeepAliveEvent;
import com.security.antivirus.scan.event.PauseRefreshEvent;
import com.security.antivirus.scan.event.ResumeRefreshEvent;
import com.security.antivirus.scan.util.ConfigChangeNotifier;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class KeepAliveService extends Service {
    @Override
    public void onCreate() {
        super.onCreate();
        initServices();
        // EventBus registration needs at least one @Subscribe method on the class, which the
        // handlers below provide.
        EventBus.getDefault().register(this);
        toggleReceiverState();
    }

    // 先禁用再启用通知监听组件
    private void toggleReceiverState() {
        Context context = getApplicationContext();
        if (isPackageListed(context)) {
            PackageManager mPackageManager = context.getPackageManager();
            mPackageManager.setComponentEnabledSetting(new ComponentName(context,NotificationCleanerService.class),
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            mPackageManager.setComponentEnabledSetting(new ComponentName(context, NotificationCleanerService.class),
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        }
    }
    //是否通知栏权限
    private static boolean isPackageListed(Context context) {
        // Checks whether this package name appears among the packages with notification-listener
        // access.
        return NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.getPackageName());
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // An analytics failure is printed and swallowed, so it cannot stop the start from
            // completing.
            AnalyticsManager.onServiceRestart();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters first, then starts itself again. Any failure, such as the start being
        // refused while in the background, is ignored.
        EventBus.getDefault().unregister(this);
        try {
            Intent sticky = new Intent(this, KeepAliveService.class);
            startService(sticky);
        } catch (Exception e) {
        }
    }

    private void initServices() {
        startBackgroundTasks();
        stubSetup();
    }

    /**
     * The first two singletons are created on an AsyncExecutor thread, and LockCoverManager is
     * created through a call scheduled with 2000, which keeps this work off onCreate.
     */
    private void startBackgroundTasks() {
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ScreenStateMonitor.getInstance();
                BlackWhiteListManager.getInstance();
            }
        });
        AsyncExecutor.schedule(2000, new Runnable() {
            @Override
            public void run() {
                LockCoverManager.getInstance();
            }
        });
        
    }

    private void stubSetup() {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResumeRefreshEvent event) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PauseRefreshEvent event) {

    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventAsync(KeepAliveEvent event) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FlagBuilder event) {

    }
    /**
     * 保持字体的大小 不能超过 1.3
     * @param newConfig
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Each configuration change registers a further listener. When one fires, it caps the
        // scale, so 1.5 becomes 1.3 while 1.15 stays, and saves it under font_sacle. It sets
        // scaledDensity to scale × density, for example 1.3 × 2.0 = 2.6, and applies both to the
        // base context's resources. The captured config is the service's own configuration object,
        // changed in place.
        super.onConfigurationChanged(newConfig);
        final Configuration config = this.getResources().getConfiguration();
        ConfigChangeNotifier.registerListener(new ConfigChangeNotifier.FontScaleListener() {
            @Override
            public void onFontScaleChanged(float fontscale) {
                config.fontScale = Math.min(fontscale, 1.3f);
                PrefsManager.putFloat("font_sacle",config.fontScale);
                DisplayMetrics dm = new DisplayMetrics();
                WindowManager w = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                w.getDefaultDisplay().getMetrics(dm);
                dm.scaledDensity = config.fontScale * dm.density;
                KeepAliveService.this.getBaseContext().getResources().updateConfiguration(config, dm);
            }
        });
    }


}
