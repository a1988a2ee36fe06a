/*
 * Keeps a foreground notification showing a three-panel toolbar with security status, junk size
 * and boost score, and each panel sends a broadcast to ToolbarActionReceiver when tapped. onCreate
 * registers with EventBus, posts the notification through toggleForeground and starts a repeating
 * task that rebuilds it, scheduled with 2000 ms and 1800000 ms (30 minutes). buildRemoteViews
 * reads the manager singletons and draws the junk bar and boost dots into bitmaps, which are
 * cached in static maps keyed by slot index. EventBus events turn the toolbar on or off, or pause
 * and resume the rebuild, based on the NOTIFICATION_ENABLED preference and a Boolean from
 * ServerConfigManager.
 */
package com.security.antivirus.scan.service;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RemoteViews;

import com.security.antivirus.scan.R;
import com.security.antivirus.scan.activity.bscaa;
import com.security.antivirus.scan.activity.MainActivity;
import com.security.antivirus.scan.app.ApplicationEx;
import com.security.antivirus.scan.broadcast.ToolbarActionReceiver;
import com.security.antivirus.scan.concurrent.AsyncExecutor;
import com.security.antivirus.scan.log.LogUtil;
import com.security.antivirus.scan.manager.BoostScoreManager;
import com.security.antivirus.scan.manager.InstallTimeTracker;
import com.security.antivirus.scan.manager.JunkCleanStatus;
import com.security.antivirus.scan.manager.JunkScanner;
import com.security.antivirus.scan.manager.PrefsManager;
import com.security.antivirus.scan.manager.SecurityStatusManager;
import com.security.antivirus.scan.manager.ServerConfigManager;
import com.security.antivirus.scan.event.PauseRefreshEvent;
import com.security.antivirus.scan.event.ResumeRefreshEvent;
import com.security.antivirus.scan.event.ServerConfigChangedEvent;
import com.security.antivirus.scan.event.ToolbarSwitchEvent;
import com.security.antivirus.scan.util.DensityUtil;
import com.security.antivirus.scan.util.IntentHelper;
import com.security.antivirus.scan.util.ResourceHelper;
import com.security.antivirus.scan.util.ScreenUtil;
import com.security.antivirus.scan.util.SizeFormatter;
import com.security.antivirus.scan.view.DotProgressView;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 创建前台 Service，用来显示通知栏工具条
 */
public class ForegroundToolBarService extends Service {
    /**
     * Created once, lazily, in scheduleRefresh and then kept, so cancelRefresh hands
     * AsyncExecutor.cancel the same instance that was scheduled.
     */
    private Runnable refreshTask;
    /**
     * Prevents overlapping rebuilds: it is set when a rebuild is posted and cleared when that
     * rebuild finishes, so ticks that arrive in between are dropped.
     */
    private AtomicBoolean refreshing = new AtomicBoolean(false);

    /**
     * The application context from ApplicationEx, used to create the channel, inflate the bar
     * layout and check permissions.
     */
    private Context context;
    /**
     * Static, so it outlives a single service instance. Key 1 holds the junk bar and key 2 the
     * boost dots; together with progressCache it lets a rebuild reuse the last bitmap when the
     * percent has not changed.
     */
    public static Map<Integer, Bitmap> bitmapCache = new HashMap<Integer, Bitmap>();
    /**
     * The percent last drawn for each bitmapCache key, compared against the new percent to decide
     * whether to redraw.
     */
    public static Map<Integer, Integer> progressCache = new HashMap<Integer, Integer>();

    /**
     * Used as the notification channel id; the channel's visible name is the package name.
     */
    private static final String TAG_FORGROUND_TOOLBAR = "security_toolbar";

    @Override
    public void onCreate() {
        super.onCreate();
        context = ApplicationEx.getInstance();
        // The check is needed because greenrobot EventBus throws when the same subscriber is
        // registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // startForeground must run soon after creation, because on Android O and later a service
        // started with startForegroundService is stopped with an error if it does not go
        // foreground in time.
        toggleForeground(true);
        scheduleRefresh();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The base Service returns START_STICKY here, so the system may recreate the service after
        // killing it, and onCreate then posts the toolbar again.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is started, never bound.
        return null;
    }

    /**
     * With true, it builds a fresh RemoteViews and calls startForeground with the same id 12 each
     * time, so every periodic rebuild replaces the existing notification rather than adding one.
     * With false, stopForeground(true) removes the notification as well.
     */
    private void toggleForeground(boolean isShow) {
        if (isShow) {
            // Taps on the notification body, outside the three panels that have their own intents,
            // open MainActivity.
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                    IntentHelper.createIntent(this, MainActivity.class), PendingIntent.FLAG_IMMUTABLE);
           RemoteViews remoteViews = buildRemoteViews();
            Notification notification;
            if (ScreenUtil.isAndroidO()) {
                // From Android O a notification needs a channel. IMPORTANCE_LOW shows it without
                // sound, and recreating a channel that already exists does not duplicate it.
                NotificationChannel notificationChannel = new NotificationChannel(TAG_FORGROUND_TOOLBAR, context.getPackageName(), NotificationManager.IMPORTANCE_LOW);
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
                mNotificationManager.createNotificationChannel(notificationChannel);
                notification =  new Notification.Builder(context)
                        .setContent(remoteViews)
                        .setChannelId(TAG_FORGROUND_TOOLBAR)
                        .setContentIntent(contentIntent)
                        .setSmallIcon(R.drawable.ico_small_virus_scan)
                        .setPriority(Notification.PRIORITY_MAX).getNotification();
            } else {
                // Before O there is no channel, and the compat builder marks the notification
                // ongoing and not auto-cancelled.
                final NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(context);
                mNotifyBuilder.setContent(remoteViews)
                        .setWhen(System.currentTimeMillis())
                        .setPriority(Notification.PRIORITY_MAX)
                        .setContentIntent(contentIntent)
                        .setOngoing(true).setAutoCancel(false)
                        .setSmallIcon(R.drawable.ico_small_virus_scan);
                notification = mNotifyBuilder.build();
            }
            // This is an assignment, not an OR, so it replaces every flag either builder set with
            // just these two, which keep the user from swiping the notification away.
            notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
            // The id 12 stays fixed, so this call and any later toggle or refresh all refer to one
            // notification.
            startForeground(12, notification);
        }else{
            stopForeground(true);
        }
    }

    /**
     * Builds all three panels from current state on every call, along with new click intents, so
     * each refresh shows live values.
     */
    private RemoteViews buildRemoteViews() {
        RemoteViews mRemoteViews = new RemoteViews(getPackageName(), R.layout.layout_forground_toolbar);

        // 安全
        boolean isSecurity = SecurityStatusManager.getInstance().isSafe();
        // Whether the device is safe picks both the icon and the title; a safe device shows the
        // install-day count, for example 5 becomes "5" followed by the day_full string.
        int safeId = isSecurity ? (R.drawable.ic_toolbar_safe) : (R.drawable.ic_toolbar_risky);
        mRemoteViews.setImageViewResource(R.id.iv_safe_status, safeId);
        if (isSecurity) {
            int daysTimeShow = InstallTimeTracker.getInstance().getInstallDays();
            mRemoteViews.setTextViewText(R.id.tv_safe_status, String.valueOf(daysTimeShow) + ResourceHelper.getStringById(R.string.day_full));
        } else {
            mRemoteViews.setTextViewText(R.id.tv_safe_status, ResourceHelper.getStringById(R.string.d131));
        }
        mRemoteViews.setTextViewText(R.id.tv_security_title, isSecurity ? ResourceHelper.getStringById(R.string.e11) : ResourceHelper.getStringById(R.string.e3));

        // 清理
        int permissionCheck = ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Junk size is shown only with READ_EXTERNAL_STORAGE granted. Without it, the panel shows
        // the default clean status in color_6FD6FF over a bar drawn at 0.
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            JunkCleanStatus.JunkLevel junkLevel = JunkCleanStatus.getInstance().getJunkLevel();
            boolean isEmpty = junkLevel == JunkCleanStatus.JunkLevel.JUNK_EMPTY;
            // The level, which decides the empty case and the bar percent, comes from
            // JunkCleanStatus, while the byte count comes from JunkScanner, so the two can
            // disagree.
            long junkSize = JunkScanner.getInstance().getJunkSize();

            int junkPercent = junkLevel.getPercent();
            // There are three cases. JUNK_EMPTY shows the e5 text in white with an empty-style
            // bar. A non-empty level with 0 bytes shows the default status with a bar at 0.
            // Otherwise it shows the formatted size with the bar at the level's percent.
            if (isEmpty) {
                // 为零
                mRemoteViews.setTextViewText(R.id.tv_clean_title, ResourceHelper.getStringById(R.string.e8));
                mRemoteViews.setTextColor(R.id.tv_clean_status, ResourceHelper.getColorById(R.color.white));
                mRemoteViews.setTextViewText(R.id.tv_clean_status, ResourceHelper.getStringById(R.string.e5));
                // Passing isEmpty true makes renderJunkBar draw progress 1 with the empty
                // drawable, whatever junkPercent is.
                mRemoteViews.setImageViewBitmap(R.id.iv_clean_bg, renderJunkBar(true, 1, junkPercent, false));
            } else if (junkSize == 0) {
                mRemoteViews.setTextViewText(R.id.tv_clean_title, ResourceHelper.getStringById(R.string.e6));
                mRemoteViews.setTextViewText(R.id.tv_clean_status, ScreenUtil.getDefaultCleanStatus());
                mRemoteViews.setImageViewBitmap(R.id.iv_clean_bg, renderJunkBar(false, 1, 0, false));
            } else {
                mRemoteViews.setTextViewText(R.id.tv_clean_title, ResourceHelper.getStringById(R.string.e8));
                // The "%s" format only passes through the string that SizeFormatter builds.
                String clean_size = String.format(Locale.getDefault(), "%s", SizeFormatter.format(ApplicationEx.getInstance(), junkSize, true));
                mRemoteViews.setTextViewText(R.id.tv_clean_status, clean_size);
                mRemoteViews.setImageViewBitmap(R.id.iv_clean_bg, renderJunkBar(false, 1, junkPercent, false));
            }
        } else {
            // 没权限
            mRemoteViews.setTextViewText(R.id.tv_clean_title, ResourceHelper.getStringById(R.string.e6));
            mRemoteViews.setTextViewText(R.id.tv_clean_status, ScreenUtil.getDefaultCleanStatus());
            mRemoteViews.setTextColor(R.id.tv_clean_status, ResourceHelper.getColorById(R.color.color_6FD6FF));
            mRemoteViews.setImageViewBitmap(R.id.iv_clean_bg, renderJunkBar(false, 1, 0, false));
        }

        // 加速
        int boostPercentShow = getBoostPercent();
        // isBoostFinish is the negation of bscaa.applySystemLanguage(). When it is true, the
        // status reads e5 in white and the dots are grey; otherwise it reads the score plus "%",
        // for example 73 becomes "73%", in color_6FD6FF.
        boolean isBoostFinish = !bscaa.applySystemLanguage();
        mRemoteViews.setTextColor(R.id.tv_boost_status, isBoostFinish ? ResourceHelper.getColorById(R.color.white)
                : ResourceHelper.getColorById(R.color.color_6FD6FF));
        mRemoteViews.setTextViewText(R.id.tv_boost_title, ResourceHelper.getStringById(R.string.d198));
        mRemoteViews.setTextViewText(R.id.tv_boost_status, isBoostFinish ? ResourceHelper.getStringById(R.string.e5)
                : String.valueOf(boostPercentShow) + "%");
        mRemoteViews.setImageViewBitmap(R.id.iv_boost_bg, renderBoostDot(isBoostFinish, 2, boostPercentShow, false));

        // 为了区分不同点击的对象发的广播，在 action 后面追加 button_id 作为param：
        Intent security = new Intent("security.toolbar.ButtonClick");
        security.setClass(this, ToolbarActionReceiver.class);
        security.putExtra("ButtonId", 1);
        PendingIntent securityPending = PendingIntent.getBroadcast(this, 1, security, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        mRemoteViews.setOnClickPendingIntent(R.id.layout_security, securityPending);

        //为了区分不同点击的对象发的广播，在 action 后面追加 button_id 作为param：
        Intent clean = new Intent("security.toolbar.ButtonClick");
        clean.setClass(this, ToolbarActionReceiver.class);
        clean.putExtra("ButtonId", 2);
        PendingIntent cleanPending = PendingIntent.getBroadcast(this, 2, clean, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        mRemoteViews.setOnClickPendingIntent(R.id.layout_junk_clean, cleanPending);
        //为了区分不同点击的对象发的广播，在 action 后面追加 button_id 作为param：
        Intent boost = new Intent("security.toolbar.ButtonClick");
        boost.setClass(this, ToolbarActionReceiver.class);
        boost.putExtra("ButtonId", 3);
        // The boost intent also carries the score shown right now, which FLAG_UPDATE_CURRENT keeps
        // current across refreshes.
        boost.putExtra("scan_boost_size", boostPercentShow);
        PendingIntent boostPending = PendingIntent.getBroadcast(this, 3, boost, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        mRemoteViews.setOnClickPendingIntent(R.id.layout_boost, boostPending);

        return mRemoteViews;
    }

    /**
     * Returns BoostScoreManager's score as it is, with no clamping to 0–100.
     */
    private int getBoostPercent() {
        int boostPercent = 0;
        int score = BoostScoreManager.getInstance().getScore();
        boostPercent = score;
        return boostPercent;
    }

    /**
     * Redraws when there is no cached entry or bitmap, when the percent differs, when isNightMode
     * is true, or when the cached percent is 0; otherwise it returns the cached bitmap. The
     * comparison unboxes the Integer, so it compares values. For example, a cached 40 with a new
     * 40 is reused, while a cached 0 is always redrawn. The layout is inflated even when the cache
     * is used.
     */
    private Bitmap renderJunkBar(boolean isEmpty, int index, int percent, boolean isNightMode) {
        Bitmap finalBitmap = bitmapCache.get(index);
        Integer cachedProgress = progressCache.get(index);
        View mNotifyInflateView = LayoutInflater.from(context)
                .inflate(R.layout.layout_notify_inflate_view, null);
        if (cachedProgress == null || cachedProgress != percent || finalBitmap == null || isNightMode || cachedProgress == 0) {
            if (index == 1) {
                ProgressBar mToolBarProgressBar = (ProgressBar) mNotifyInflateView
                        .findViewById(R.id.pb_junk);
                mToolBarProgressBar.setDrawingCacheEnabled(true);
                // The inflated view is never attached to a window, so this manual layout at 100dp
                // by 6dp gives it the size that the drawing cache needs.
                mToolBarProgressBar.layout(0, 0, DensityUtil.dpToPx(100, getResources()), DensityUtil.dpToPx(6, getResources()));

                if (isEmpty) {
                    mToolBarProgressBar.setProgress(1);
                    mToolBarProgressBar.setProgressDrawable(ResourceHelper
                            .getDrawableById(R.drawable.progress_junk_empty));
                } else {
                    mToolBarProgressBar.setProgress(percent);
                    // Above 50 uses the full drawable, so 51 looks full while 50 keeps the empty
                    // style.
                    if (percent > 50) {
                        mToolBarProgressBar
                                .setProgressDrawable(ResourceHelper
                                        .getDrawableById(R.drawable.progress_junk_full));
                    } else {
                        mToolBarProgressBar
                                .setProgressDrawable(ResourceHelper
                                        .getDrawableById(R.drawable.progress_junk_empty));
                    }
                }
                Bitmap drawBitmap = mToolBarProgressBar.getDrawingCache(true);
                // The drawing cache is copied before destroyDrawingCache, so the returned bitmap
                // is still valid after the cache is released.
                finalBitmap = Bitmap.createBitmap(drawBitmap);
                mToolBarProgressBar.destroyDrawingCache();
                mToolBarProgressBar.setDrawingCacheEnabled(false);
            }
            // Both maps are written together, so the next call compares against the percent that
            // this bitmap shows.
            bitmapCache.put(index, finalBitmap);
            progressCache.put(index, percent);
        }
        return finalBitmap;
    }

    /**
     * Uses the same caching scheme under key 2, except that a cached percent of 0 does not force a
     * redraw.
     */
    private Bitmap renderBoostDot(boolean isBoostFinish, int index, int percent, boolean isNightMode) {
        Bitmap finalBitmap = bitmapCache.get(index);
        Integer cachedProgress = progressCache.get(index);
        View mNotifyInflateView = LayoutInflater.from(context)
                .inflate(R.layout.layout_notify_inflate_view, null);
        if (cachedProgress == null || cachedProgress != percent || finalBitmap == null || isNightMode) {
            if (index == 2) {

                DotProgressView mDotProgress = (DotProgressView) mNotifyInflateView
                        .findViewById(R.id.pro_dot_view);
                mDotProgress.setDrawingCacheEnabled(true);
                // The background dots use color_3D000000; the foreground dots are color_FF979797
                // when boost is finished and color_FFDC6850 otherwise.
                mDotProgress.setDotBgColor(ResourceHelper.getColorById(R.color.color_3D000000)); // 背景颜色
                mDotProgress.setDotFgColor(isBoostFinish ? ResourceHelper.getColorById(R.color.color_FF979797)
                        : ResourceHelper.getColorById(R.color.color_FFDC6850));   // 点的颜色
                mDotProgress.setmCurrProgress(percent);
                // Layout comes after the colours and progress are set, and invalidate before
                // getDrawingCache, so the captured bitmap reflects the new values.
                mDotProgress.layout(0, 0, DensityUtil.dpToPx(100, getResources()), DensityUtil.dpToPx(6, getResources()));
                mDotProgress.invalidate();

                Bitmap drawBitmap = mDotProgress.getDrawingCache(true);
                finalBitmap = Bitmap.createBitmap(drawBitmap);
                mDotProgress.destroyDrawingCache();
                mDotProgress.setDrawingCacheEnabled(false);
            }
            bitmapCache.put(index, finalBitmap);
            progressCache.put(index, percent);
        }
        return finalBitmap;
    }

    @Override
    public void onDestroy() {
        // After unregistering and cancelling the refresh, it starts itself again when the
        // preference and the server flag both allow the toolbar. On O and later it uses
        // startForegroundService, because startService from the background is not allowed there.
        // Any failure is only logged.
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        cancelRefresh();

        try {
            boolean isEnbled = PrefsManager.getBoolean("NOTIFICATION_ENABLED", true);
            if (isEnbled && ServerConfigManager.getInstance().getValue("", Boolean.class)) {
                if (ScreenUtil.isAndroidO()) {
                    startForegroundService(new Intent(this, ForegroundToolBarService.class));
                } else {
                    startService(new Intent(this, ForegroundToolBarService.class));
                }
            }
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }

    @Subscribe
    public void onEventAsync(ToolbarSwitchEvent event) {
        boolean show = PrefsManager.getBoolean("NOTIFICATION_ENABLED", true)
                && ServerConfigManager.getInstance().getValue("", Boolean.class);
        toggleForeground(show);
        if (show) {
            scheduleRefresh();
        } else {
            cancelRefresh();
        }
    }
    /**
     * Same decision as the ToolbarSwitchEvent handler, applied again whenever the server config
     * changes.
     */
    @Subscribe
    public void onEventAsync(ServerConfigChangedEvent event) {
        boolean show = PrefsManager.getBoolean("NOTIFICATION_ENABLED", true)
                && ServerConfigManager.getInstance().getValue("", Boolean.class);
        toggleForeground(show);
        if (show) {
            scheduleRefresh();
        } else {
            cancelRefresh();
        }
    }


    /**
     * 取消循环刷新
     */
    @Subscribe
    public void onEventMainThread(PauseRefreshEvent event) {
        // Cancels only the periodic rebuild; the notification that is showing stays as it is.
        cancelRefresh();
    }


    /**
     * 开始循环刷新
     */
    @Subscribe
    public void onEventMainThread(ResumeRefreshEvent event) {
        scheduleRefresh();
    }

    private void scheduleRefresh() {
        // Checks only the preference, not the server flag, before scheduling.
        boolean isEnable = PrefsManager.getBoolean("NOTIFICATION_ENABLED", true);
        if (!isEnable) {
            return;
        }
        if (refreshTask == null) {
            // The class lock wraps only the creation of the Runnable, and it is entered only while
            // refreshTask is still null.
            synchronized (ForegroundToolBarService.class) {
                refreshTask = new Runnable() {
                    @Override
                    public void run() {
                        // getAndSet returns the previous value, so only the tick that changes it
                        // from false to true posts a rebuild. The posted rebuild sets it back to
                        // false when done.
                        if (!refreshing.getAndSet(true)) {
                            AsyncExecutor.post(new Runnable() {
                                @Override
                                public void run() {
                                    toggleForeground(true);
                                    refreshing.set(false);
                                }
                            });
                        }
                    }
                };
            }
        }
        AsyncExecutor.scheduleAtFixedRate(2000L, 1800000L, refreshTask);
    }

    private void cancelRefresh() {
        // Passes the retained refreshTask so AsyncExecutor can match the scheduled entry.
        // refreshTask stays set, so a later scheduleRefresh reuses it.
        if (!AsyncExecutor.cancel(refreshTask)) {

        }
    }

}
