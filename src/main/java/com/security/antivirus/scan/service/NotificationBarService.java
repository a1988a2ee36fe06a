/*
 * Keeps an ongoing foreground notification whose custom views show protection state, junk size and
 * memory usage, with three buttons that broadcast one shared action told apart by a "ButtonId"
 * extra. onCreate registers with EventBus, builds and shows the notification, and schedules
 * refreshTask, whose runs call setForegroundEnabled(true) again while refreshEnabled is set. Two
 * event types lead to onPrefChanged, which re-reads NOTIFICATION_ENABLED and a ConfigStore flag to
 * show or hide the notification and to schedule or cancel refreshing; a third event type only
 * reschedules. Bar bitmaps are cached in static maps keyed by bar id, so an unchanged score reuses
 * the bitmap drawn earlier. onDestroy unregisters, stops refreshing and starts the service again
 * while both flags are still on.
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
import android.support.v4.app.NotificationCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RemoteViews;

import com.google.android.zz.zzzjj.zzzzzjjz;
import com.google.android.zz.zzzjj.zzzzzjyj;
import com.google.android.zz.zzzjj.zzzzzjzy;
import com.security.antivirus.scan.R;
import com.security.antivirus.scan.a.MainActivity;
import com.security.antivirus.scan.a.ProtectionState;
import com.security.antivirus.scan.app.ApplicationEx;
import com.security.antivirus.scan.monitor.BooleanSettings;
import com.security.antivirus.scan.monitor.ConfigStore;
import com.security.antivirus.scan.monitor.JunkScanner;
import com.security.antivirus.scan.monitor.MemoryStats;
import com.security.antivirus.scan.monitor.ScanCounter;
import com.security.antivirus.scan.monitor.ScanSettings;
import com.security.antivirus.scan.monitor.SizeStats;
import com.security.antivirus.scan.u.DensityUtils;
import com.security.antivirus.scan.u.FileSizeFormatter;
import com.security.antivirus.scan.u.IntentFactory;
import com.security.antivirus.scan.util.ResourceHelper;
import com.security.antivirus.scan.u.SystemUtils;
import com.security.antivirus.scan.v.DotProgressView;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NotificationBarService extends Service {

    /**
     * Set from ApplicationEx in onCreate and used for inflating the bar views, creating the
     * channel and building the notification.
     */
    private Context appContext;
    /**
     * Created once by scheduleRefresh and then reused, so the same instance reaches z.z when
     * scheduling and z.zz when cancelling.
     */
    private Runnable refreshTask;
    /**
     * Guards the refresh task: getAndSet(true) lets one run through at a time, and a run that
     * arrives while another is active is skipped, not queued.
     */
    private AtomicBoolean refreshing = new AtomicBoolean(false);
    /**
     * Cleared in onDestroy so a refresh run that arrives afterwards leaves the notification alone.
     */
    private AtomicBoolean refreshEnabled = new AtomicBoolean(true);

    /**
     * Static, so it outlives a single service instance; key 1 holds the junk bar and key 2 the
     * memory dots.
     */
    public static Map<Integer, Bitmap> bitmapCache = new HashMap<Integer, Bitmap>();
    /**
     * Score each cached bitmap was drawn with; a new score is compared against it to decide
     * whether to redraw.
     */
    public static Map<Integer, Integer> progressCache = new HashMap<Integer, Integer>();
    @Override
    public IBinder onBind(Intent intent) {
        // Null means the service cannot be bound and is used only by starting it.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = ApplicationEx.getInstance();
        refreshEnabled.set(true);

        // Subscribe events
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Show notification bar.
        setForegroundEnabled(true);

        scheduleRefresh();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * When enabling, the views are built on the calling thread and a Runnable calling
     * showNotification is passed to z.zzz; when disabling, stopForeground(true) also removes the
     * notification.
     */
    private void setForegroundEnabled(boolean enable) {
        if (enable) {
            // Declared final so the anonymous Runnable can capture it.
            final RemoteViews remoteViews = buildRemoteViews();
            com.google.android.zz.zzzjzjzj.z.zzz(new Runnable() {
                @Override
                public void run() {
                    showNotification(remoteViews);
                }
            });
        } else {
            stopForeground(true);
        }
    }

    private void showNotification(RemoteViews remoteViews) {

        Intent intent = IntentFactory.createIntent(this, MainActivity.class);
        // Tapping the notification body opens MainActivity through this PendingIntent with request
        // code 0.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
        Notification notification;
        // For Android O or newer version: create notification channel.
        if (SystemUtils.isAtLeastO()) {
            // The id "security_toolbar" must match setChannelId below, or on Android O and later
            // the notification is not shown; calling createNotificationChannel again with the same
            // id on each refresh does not add a second channel.
            NotificationChannel channel = new NotificationChannel("security_toolbar", appContext
                    .getPackageName(), NotificationManager.IMPORTANCE_LOW);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            NotificationManager notificationManager = (NotificationManager) appContext
                    .getSystemService(
                            Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);

            notification = new Notification.Builder(appContext).setContent(remoteViews)
                    .setChannelId("security_toolbar")
                    .setContentIntent(pendingIntent).setSmallIcon
                            (R.drawable.kh)
                    .setPriority(Notification.PRIORITY_MAX).getNotification();
        } else {
            // Before Android O no channel exists, so ongoing and no-auto-cancel are set on the
            // compat builder instead.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext);
            builder.setContent(remoteViews).setWhen(System.currentTimeMillis()).setPriority(Notification.PRIORITY_MAX)
                    .setContentIntent(pendingIntent).setOngoing(true)
                    .setAutoCancel(false).setSmallIcon(R.drawable.kh);
            notification = builder.build();
        }
        // Replaces whatever flags the builder set, so the notification stays ongoing and cannot be
        // cleared by the user.
        notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
        // start foreground service
        startForeground(12, notification);
    }

    private RemoteViews buildRemoteViews() {
        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.em);
        // When z.z() returns true the view shows the protected state without consulting
        // ScanSettings.
        boolean protect = !com.google.android.zz.zzzjzjzj.z.z() ? ScanSettings.getInstance().isProtectionEnabled() : true;

        remoteViews.setImageViewResource(R.id.hl, protect ? R.drawable.js : R.drawable.jr);
        // The protected text is the scan count followed by string rn, so a count of 5 yields "5"
        // plus that suffix.
        remoteViews.setTextViewText(R.id.xd, protect ? ScanCounter.getInstance()
                .getCount() + ResourceHelper.getStringById(R.string.rn) :
                ResourceHelper.getStringById(R.string.nt));
        remoteViews.setTextViewText(R.id.xm, protect ? ResourceHelper.getStringById(R.string.rp) :
                ResourceHelper.getStringById(R.string.sc));

        // set cleaning
        boolean checkJunk = android.support.v4.app.ActivityCompat.checkSelfPermission(appContext, Manifest.permission
                .READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        boolean junkEmpty = false;
        long junkSize = 0;
        int junkScore = 0;
        if (checkJunk) {
            JunkScanner.JunkDegree junkDegree = JunkScanner.getInstance().getJunkDegree();
            // Three cases: JUNK_EMPTY shows sg/sd in color hx with the red bar; a size of 0 that
            // is not JUNK_EMPTY shows the hint with score 0; otherwise the formatted size with the
            // bar at junkScore.
            junkEmpty = junkDegree == JunkScanner.JunkDegree.JUNK_EMPTY;
            junkSize = SizeStats.getInstance().getJunkSize();
            junkScore = junkDegree.getScore();
            if (junkEmpty) {
                remoteViews.setTextViewText(R.id.v6, ResourceHelper.getStringById(R.string.sg));
                remoteViews.setTextColor(R.id.v5, ResourceHelper.getColorById(R.color.hx));
                remoteViews.setTextViewText(R.id.v5, ResourceHelper.getStringById(R.string.sd));
                remoteViews.setImageViewBitmap(R.id.g7, renderProgressBitmap(true, 1
                        , junkScore, false));
            } else if (junkSize == 0) {
                remoteViews.setTextViewText(R.id.v6, ResourceHelper.getStringById(R.string.se));
                remoteViews.setTextViewText(R.id.v5, SystemUtils.getJunkHintText());
                remoteViews.setImageViewBitmap(R.id.g7, renderProgressBitmap(false, 1, 0, false));
            } else {
                remoteViews.setTextViewText(R.id.v6, ResourceHelper.getStringById(R.string.sg));
                // Appending "" turns the formatted result into a String.
                remoteViews.setTextViewText(R.id.v5, FileSizeFormatter.formatSize(
                        ApplicationEx.getInstance(), junkSize, true) + "");
                remoteViews.setImageViewBitmap(R.id.g7, renderProgressBitmap(false, 1, junkScore, false));

            }
        } else {
            remoteViews.setTextViewText(R.id.v6, ResourceHelper.getStringById(R.string.se));
            remoteViews.setTextViewText(R.id.v5, SystemUtils.getJunkHintText());
            remoteViews.setTextColor(R.id.v5, ResourceHelper.getColorById(R.color.bp));
            remoteViews.setImageViewBitmap(R.id.g7, renderProgressBitmap(false, 1, 0, false));
        }

        //set memory
        int memoryUsage = getMemoryUsagePercent();
        // At risk, the memory row shows string sd in color hx and red dots; otherwise the
        // percentage, so 63 becomes "63%".
        boolean hasRisk = !ProtectionState.isSafe();
        remoteViews.setTextColor(R.id.ug, hasRisk ? ResourceHelper.getColorById(R.color
                .hx) : ResourceHelper.getColorById(R.color.bp));
        remoteViews.setTextViewText(R.id.uh, ResourceHelper.getStringById(R.string.pk));
        remoteViews.setTextViewText(R.id.ug, hasRisk ? (ResourceHelper.getStringById(R.string.sd)) : (memoryUsage + "%"));
        remoteViews.setImageViewBitmap(R.id.fx, renderDotBitmap(hasRisk, 2, memoryUsage, false));


        // set on clicked pending intent.
        Intent broomIntent = new Intent("com.security.antivirus.scan.toolbar.ButtonClick");
        broomIntent.putExtra("ButtonId", 1);
        // FLAG_UPDATE_CURRENT puts the current extras into the existing PendingIntent on every
        // rebuild.
        remoteViews.setOnClickPendingIntent(R.id.mc, PendingIntent.getBroadcast(this, 1,
                broomIntent, PendingIntent.FLAG_UPDATE_CURRENT));

        Intent boostIntent = new Intent("com.security.antivirus.scan.toolbar.ButtonClick");
        boostIntent.putExtra("ButtonId", 2);
        remoteViews.setOnClickPendingIntent(R.id.kw, PendingIntent.getBroadcast(this, 2,
                boostIntent, PendingIntent.FLAG_UPDATE_CURRENT));

        Intent scanIntent = new Intent("com.security.antivirus.scan.toolbar.ButtonClick");
        scanIntent.putExtra("ButtonId", 3);
        // Carries the current memory usage percent to whatever handles the scan button.
        scanIntent.putExtra("scan_boost_size", memoryUsage);
        remoteViews.setOnClickPendingIntent(R.id.j_, PendingIntent.getBroadcast(this, 3,
                scanIntent, PendingIntent.FLAG_UPDATE_CURRENT));

        return remoteViews;
    }


    private int getMemoryUsagePercent() {
        return MemoryStats.getInstance().getUsagePercent();
    }

    /**
     * render the progress and fill it with color
     *
     * @param buttonId cache key of the bitmap; only 1 is drawn here.
     */
    private Bitmap renderProgressBitmap(boolean shouldRed, int buttonId, int score, boolean reset) {
        // Redraws when there is no cached score, the score changed, no bitmap is cached, reset is
        // set or the old score was 0; otherwise returns the cached bitmap, so 40 after 40 reuses
        // it while 55 after 40 redraws.
        Bitmap bitmap = bitmapCache.get(buttonId);
        Integer oldScore = progressCache.get(buttonId);
        LayoutInflater inflater = LayoutInflater.from(appContext);
        // The layout is inflated on every call, even when the cached bitmap is returned.
        View v = inflater.inflate(R.layout.er, null);
        if (oldScore == null || oldScore != score || bitmap == null ||
                reset || oldScore == 0) {
            if (buttonId == 1) {
                ProgressBar pgBar = (ProgressBar) v.findViewById(R.id.qd);
                // A detached view has no parent to measure it, so it is laid out by hand at 100 by
                // 6 dp before its drawing cache is read.
                pgBar.setDrawingCacheEnabled(true);
                int width = DensityUtils.dpToPx(100,getResources());
                int height = DensityUtils.dpToPx(6,getResources());
                pgBar.layout(0, 0, width, height);
                // When shouldRed is set the bar is fixed at progress 1 with drawable dz; otherwise
                // it shows score with e0 above 50 and dz at 50 or below, so 70 uses e0 and 50 uses
                // dz.
                if (shouldRed) {
                    pgBar.setProgress(1);
                    pgBar.setProgressDrawable(ResourceHelper.getDrawableById(R.drawable.dz));
                } else {
                    pgBar.setProgress(score);
                    pgBar.setProgressDrawable((score > 50) ?
                            ResourceHelper.getDrawableById(R.drawable.e0) : ResourceHelper.getDrawableById(R.drawable.dz));
                }

                // The bitmap is taken before the drawing cache is destroyed and disabled.
                bitmap = Bitmap.createBitmap(pgBar.getDrawingCache(true));
                pgBar.destroyDrawingCache();
                pgBar.setDrawingCacheEnabled(false);
            }
            // Storing the score with the bitmap lets the next call with the same score skip
            // drawing.
            bitmapCache.put(buttonId, bitmap);
            progressCache.put(buttonId, score);
        }
        return bitmap;
    }

    /**
     * Same caching as renderProgressBitmap but under key 2, and without the extra redraw when the
     * old score was 0; draws a DotProgressView whose dots use color eo at risk and ev otherwise.
     */
    private Bitmap renderDotBitmap(boolean shouldRed, int buttonId, int score, boolean reset) {
        Bitmap bitmap = bitmapCache.get(buttonId);
        Integer oldScore = progressCache.get(buttonId);
        final LayoutInflater inflater = LayoutInflater.from(appContext);
        View v = inflater.inflate(R.layout.er, null);
        if (oldScore == null || oldScore != score || bitmap == null || reset) {
            if (buttonId == 2) {
                DotProgressView dpv = (DotProgressView) v.findViewById(R.id.qi);
                dpv.setDrawingCacheEnabled(true);
                dpv.setDotBgColor(ResourceHelper.getColorById(R.color.bd));
                dpv.setDotFgColor(shouldRed ? ResourceHelper.getColorById(R.color.eo) : ResourceHelper.getColorById(R.color.ev));
                // The score passed here is the memory usage percent from buildRemoteViews.
                dpv.setmCurrProgress(score);
                int width = DensityUtils.dpToPx(100,getResources());
                int height = DensityUtils.dpToPx(6,getResources());
                dpv.layout(0,0,width,height);
                // Invalidated after layout so the drawing cache reflects the new colors and
                // progress.
                dpv.invalidate();
                bitmap = Bitmap.createBitmap(dpv.getDrawingCache(true));
                dpv.destroyDrawingCache();
                dpv.setDrawingCacheEnabled(false);
            }
            bitmapCache.put(buttonId, bitmap);
            progressCache.put(buttonId, score);
        }
        return bitmap;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregister eventBus.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        try {
            // refreshEnabled is cleared after the task is passed to z.zz, so a run still in flight
            // does not post the notification again.
            com.google.android.zz.zzzjzjzj.z.zz(refreshTask);
            refreshEnabled.set(false);
            // Restarts itself only when both the setting and the config flag are on; on Android O
            // and later this needs startForegroundService, and onCreate then calls
            // setForegroundEnabled(true), the path to startForeground.
            if (BooleanSettings.getBoolean("NOTIFICATION_ENABLED", true)
                    && ConfigStore.getInstance().getValue("", Boolean.class)) {
                if (SystemUtils.isAtLeastO()) {
                    startForegroundService(new Intent(this, NotificationBarService.class));
                } else {
                    startService(new Intent(this, NotificationBarService.class));
                }
            }
        } catch (Exception e) {
            //DO nothing
        }
    }

    /**
     * ASYNC runs on an EventBus background thread, so onPrefChanged builds the views off the
     * posting thread.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventAsync(final zzzzzjyj event) {
        onPrefChanged();
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventAsync(final zzzzzjjz event) {
        onPrefChanged();
    }

    /**
     * No threadMode is given, so EventBus uses POSTING and this runs on the poster's thread.
     */
    @Subscribe
    public void onEventMainThread(final zzzzzjzy event) {
        scheduleRefresh();
    }

    private void onPrefChanged() {
        // Both NOTIFICATION_ENABLED, defaulting to true, and the ConfigStore flag must be true to
        // keep the notification.
        boolean enabled = BooleanSettings.getBoolean("NOTIFICATION_ENABLED", true) && ConfigStore
                .getInstance().getValue("", Boolean.class);

        setForegroundEnabled(enabled);
        if (enabled) {
            scheduleRefresh();
        } else {
            cancelRefresh();
        }
    }

    /**
     * Only NOTIFICATION_ENABLED is checked here; each call passes the single refreshTask with
     * 2000L and 1800000L to z.z.
     */
    private void scheduleRefresh() {
        if (BooleanSettings.getBoolean("NOTIFICATION_ENABLED", true)) {
            if (refreshTask == null) {
                synchronized (NotificationBarService.class) {
                    refreshTask = new Runnable() {
                        @Override
                        public void run() {
                            // A run that finds refreshing already set does nothing.
                            if (!refreshing.getAndSet(true)) {
                                if (refreshEnabled.get()) {
                                    setForegroundEnabled(true);
                                }
                                // Cleared after the update so the next run can proceed.
                                refreshing.set(false);
                            }
                        }
                    };
                }
            }
            com.google.android.zz.zzzjzjzj.z.z(2000L,
                    1800000L, refreshTask);
        }
    }

    private void cancelRefresh() {
        // Passes the same refreshTask instance that scheduleRefresh gave to z.z; the result is not
        // used.
        if (com.google.android.zz.zzzjzjzj.z.zz(refreshTask)) {
        }
    }
}
