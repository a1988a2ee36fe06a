/*
 * Builds and posts the app's custom-layout notifications: virus status, Wi-Fi scan result,
 * app-lock hint, blocked call, message security, junk size, APK install verdict,
 * blocked-notification summary and schedule reminders. Each send method checks its own gates (time
 * since app start, preferences, counts), fills a RemoteViews layout, wraps a target Intent in a
 * PendingIntent and hands everything to postNotification, which picks the platform builder and
 * calls NotificationManager.notify. Each kind of notification uses a fixed integer id, so a new
 * post replaces the previous one of that kind, and several cancel-only methods remove a kind by
 * that same id through ExpiringNotificationManager. Many send methods also record an analytics
 * event named by typeNames for their id.
 */
package com.security.antivirus.scan.manager.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.security.antivirus.scan.R;
import com.security.antivirus.scan.activity.AppLockActivity;
import com.security.antivirus.scan.activity.AutoBoostActivity;
import com.security.antivirus.scan.activity.JunkCleanActivity;
import com.security.antivirus.scan.activity.MessageSecurityMgrActivity;
import com.security.antivirus.scan.activity.NotificationCleanActivity;
import com.security.antivirus.scan.activity.ScanProgressActivity;
import com.security.antivirus.scan.activity.ScanResultActivity;
import com.security.antivirus.scan.activity.ScheduledScanActivity;
import com.security.antivirus.scan.activity.WifiScanResultActivity;
import com.security.antivirus.scan.analytics.FlurryTracker;
import com.security.antivirus.scan.app.ApplicationEx;
import com.security.antivirus.scan.caller.manager.CallerService;
import com.security.antivirus.scan.caller.b.ContactResult;
import com.security.antivirus.scan.caller.util.PhoneNumberUtils;
import com.security.antivirus.scan.concurrent.AsyncExecutor;
import com.security.antivirus.scan.engine.storage.model.entity.ThreatItem;
import com.security.antivirus.scan.db.SecurityProblemDbHelper;
import com.security.antivirus.scan.data.wifi.WifiHistoryManager;
import com.security.antivirus.scan.locker.settings.LockerHelper;
import com.security.antivirus.scan.manager.PrefsManager;
import com.security.antivirus.scan.manager.SecurityStatusManager;
import com.security.antivirus.scan.manager.ServerConfigManager;
import com.security.antivirus.scan.model.entity.ActionResult;
import com.security.antivirus.scan.util.AppIconCache;
import com.security.antivirus.scan.util.CallerInfoUtils;
import com.security.antivirus.scan.util.IntentHelper;
import com.security.antivirus.scan.util.LocaleManager;
import com.security.antivirus.scan.util.PackageUtils;
import com.security.antivirus.scan.util.ResourceHelper;
import com.security.antivirus.scan.util.ScreenUtil;
import com.security.antivirus.scan.util.SizeFormatter;
import com.security.antivirus.scan.util.SplashIntentUtil;
import com.security.antivirus.scan.util.StringUtils;
import com.security.antivirus.scan.util.TimeUtil;
import com.security.antivirus.scan.util.WifiUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

/**
 * One process-wide instance is reached through getInstance; the constructor is public, so other
 * instances can be created directly.
 */
public class NotificationHelper {

    /**
     * Taken from the application object once, then used by every BitmapFactory.decodeResource call
     * for the launcher icon.
     */
    private Resources resources;
    /**
     * Starts as the application context; ensureContext reloads it if it is null before the methods
     * that depend on it.
     */
    private Context context = null;
    /**
     * Only used here to cancel notifications by id; no notification is posted through it.
     */
    public ExpiringNotificationManager logger;

    private static volatile NotificationHelper instance = null;
    /**
     * Maps notification ids to analytics event names. The same integer is passed as the
     * notification id, as the notify-type extra and as the key here, for example 5 for the Wi-Fi
     * result.
     */
    public static Map<Integer, String> typeNames = new HashMap<Integer, String>() {
        {
            put(1, "security_full");
            put(3, "message security switch");
            put(2, "message security");
            put(5, "wifi_check");
            put(8, "call_block");
            put(7, "call_security");
            put(9, "junk_pre_scan");
        }
    };

    /**
     * Three image slots in the blocked-notification layout, filled in order by fillAppIcons; index
     * i holds the icon of the i-th blocked package.
     */
    private static final int[] appIconIds = {R.id.iv_app_ico_1, R.id.iv_app_ico_2, R.id.iv_app_ico_3};
    public NotificationHelper() {
        this.context = ApplicationEx.getInstance();
        this.logger = ExpiringNotificationManager.getInstance();
        this.resources = ApplicationEx.getInstance().getResources();
    }

    /**
     * Null guard for the methods that call it first; it can only fill the field from the
     * application singleton, so later null checks still cover a null application instance.
     */
    private void ensureContext() {
        if (context == null) {
            context = ApplicationEx.getInstance();
        }
    }

    /**
     * Double-checked locking: the unsynchronized read skips the lock once the instance exists, and
     * the volatile field makes sure a second thread never sees a half-built object.
     */
    public static NotificationHelper getInstance() {
        if (instance == null) {
            synchronized (NotificationHelper.class) {
                if (instance == null) {
                    instance = new NotificationHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Cancels the shown notification whose id equals type; nothing is logged here.
     */
    public void logNotificationType(int type) {
        logger.cancelNotification(type);
    }

    /**
     * Posts the virus-status notification with id 1, opening the scan progress screen when tapped.
     */
    public void sendVirusScanNotification() {
        // No notifications within a minute of the start time
        if ((System.currentTimeMillis() - ApplicationEx.getInstance().getStartTime()) < 60000L) {
            return;
        }
        SecurityStatusManager.SecurityState state = SecurityStatusManager.getSecurityState();
        // Posts only when the state is neither SECURITY_SAFE nor SECURITY_HAS_PROBLEM and the
        // "lakhm_switch_checked" preference is false (its default); any other state with that
        // preference false passes.
        if (SecurityStatusManager.SecurityState.SECURITY_SAFE != state
                && !PrefsManager.getBoolean("lakhm_switch_checked", false)
                && SecurityStatusManager.SecurityState.SECURITY_HAS_PROBLEM != state) {
            Intent intent = IntentHelper.createIntent(context, ScanProgressActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("parent_type", "from virus notification");
            // The back-to-main flag is read from server config with an empty key and cast to
            // Serializable, so a null result is stored as a null extra.
            intent.putExtra("back_to_main", (Serializable) ServerConfigManager.getValue("", Boolean.class));
            intent.putExtra(FlurryTracker.extraNotifyType, 1);
            // The screen intent is wrapped with splash code 4, and the result is sent as a
            // broadcast below rather than started as an activity.
            intent = SplashIntentUtil.buildSplashIntent("", 4, intent);

            // The current time, cut to int, is the request code, so each post gets its own
            // PendingIntent. FLAG_ONE_SHOT makes it usable once, and FLAG_IMMUTABLE stops the
            // receiver from changing its extras.
            PendingIntent contentIntent = PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // Runs before the status text and button label are read from resources.
            LocaleManager.updateLocale(ApplicationEx.getInstance());
            final RemoteViews remoteViews = new RemoteViews(ApplicationEx.getInstance().getPackageName(), R.layout.layout121);
            if (null == remoteViews) {
                return;
            }
            // The status text goes into the custom view and also becomes the plain content text
            // passed to postNotification; the title is empty.
            CharSequence contentText = SecurityStatusManager.getStatusText(state, false);
            remoteViews.setTextViewText(R.id.tv_notification_content, contentText);
            remoteViews.setTextViewText(R.id.tv_action, ResourceHelper.getStringById(R.string.d199));
            remoteViews.setImageViewResource(R.id.iv_icon, R.drawable.x26);
            // The layout is passed as the first RemoteViews with null as the second, so
            // postNotification uses it as the collapsed custom content.
            postNotification(remoteViews, null, contentIntent, "sendVirusScanNotification", "",
                    contentText, R.drawable.x25, BitmapFactory.decodeResource(resources,R.drawable.ic_launcher), 1);
            FlurryTracker.logEventByType(typeNames.get(1), 1);
        }
    }

    /**
     * Cancel-only: removes the Wi-Fi notification by id 5, the id
     * sendWifiScannedResultNotification posts under.
     */
    public void sendWifiCheckNotification() {
        logger.cancelNotification(5);
    }

    /**
     * Posts the Wi-Fi scan verdict (id 5) once the app has run for at least a minute and the
     * "enable_risk_check_wifi" preference, off by default, is on.
     */
    public void sendWifiScannedResultNotification(String wifiName, String path, String ip, boolean isSafe) {

        if ((System.currentTimeMillis() - ApplicationEx.getInstance().getStartTime()) < 60000L) {
            return;
        }

        if (!PrefsManager.getBoolean("enable_risk_check_wifi", false)) {
            return;
        }

        // The scan path is recorded in history before any view is built, so it is logged even
        // though the remaining steps could still fail.
        WifiHistoryManager.getInstance().recordScan(path);

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout121);

        if (remoteViews == null) {
            return;
        }

        remoteViews.setImageViewResource(R.id.iv_icon, R.drawable.z14);

        // Normalized before the length check, so the 20-character limit applies to the normalized
        // name.
        wifiName = WifiUtils.normalizeSsid(wifiName);

        // Long names are cut by replacing the tail with "...": a 26-character name
        // "ABCDEFGHIJKLMNOPQRSTUVWXYZ" has tail "UVWXYZ" and becomes "ABCDEFGHIJKLMNOPQRST...", 23
        // characters.
        if (wifiName.length() > 20) {
            wifiName = wifiName.replace(wifiName.substring(20), "...");
        }

        // isSafe chooses between the safe and the risky message template, and the shortened name
        // is formatted into it.
        String contentText = String.format(ResourceHelper.getStringById(isSafe ? R.string.d45 : R.string.d44), wifiName);

        remoteViews.setTextViewText(R.id.tv_notification_content, contentText);
        remoteViews.setTextViewText(R.id.tv_action, ResourceHelper.getStringById(R.string.d91));
        setButtonBackground(remoteViews, R.id.tv_action, R.drawable.btn_ff00b973_selector_round2dp);

        Intent intent = IntentHelper.createIntent(context, WifiScanResultActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("parent_type", "from wifi notification click");
        intent.putExtra("back_to_main", (Serializable) ServerConfigManager.getValue("", Boolean.class));
        intent.putExtra(FlurryTracker.extraNotifyType, 5);
        // The result screen receives the shortened name, not the raw SSID.
        intent.putExtra("extra_wifi_name", wifiName);
        intent.putExtra("extra_ip", ip);
        intent.putExtra("extra_is_safe", isSafe);
        // Wrapped with splash code 2, then sent as a broadcast like the virus notification.
        intent = SplashIntentUtil.buildSplashIntent("", 2, intent);

        PendingIntent contentIntent = PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Here the formatted message is the title and a fixed string is the body, the reverse of
        // the virus notification, which leaves its title empty.
        postNotification(remoteViews, null, contentIntent, "sendWifiScannedResultNotification", contentText,
                ResourceHelper.getStringById(R.string.d129), R.drawable.x24, BitmapFactory.decodeResource(resources,R.drawable.ic_launcher), 5);
        FlurryTracker.logEventByType(typeNames.get(5), 1);
    }

    /**
     * Posts the app-lock suggestion (id 4) at most once every three days, only after the first
     * minute and only when LockerHelper returns non-empty hint text.
     */
    public void sendAppLockerNotification() {
        ensureContext();
        if (null == context) {
            return;
        }

        // Read with a default of 0, so on the first run the three-day check passes as long as
        // hasDaysPassed counts from that stored value.
        long lastScanTime = PrefsManager.getLong("last_time_send_notify_app_locker_guide", 0L);
        if (!TimeUtil.hasDaysPassed(lastScanTime, 3)) {
            return;
        }

        if (System.currentTimeMillis() - ApplicationEx.getInstance().getStartTime() < 60000L) {
            return;
        }

        // The hint is treated as HTML and rendered through Html.fromHtml both in the view and as
        // the plain content text.
        String cont = LockerHelper.getHintText(context);
        if (StringUtils.isNullOrEmpty(cont)) {
            return;
        }
        RemoteViews remoteViews = new RemoteViews(ApplicationEx.getInstance().getPackageName(), R.layout.layout118);
        remoteViews.setTextColor(R.id.tv_notification_content, ResourceHelper.getColorById(R.color.color_8F242E45));
        remoteViews.setTextViewText(R.id.tv_notification_content, Html.fromHtml(cont));
        remoteViews.setTextViewText(R.id.tv_action, ResourceHelper.getStringById(R.string.d126));
        // Same reflective setBackgroundResource call that setButtonBackground wraps.
        remoteViews.setInt(R.id.tv_action, "setBackgroundResource", R.drawable.btn_ff00b973_selector_round2dp);
        remoteViews.setImageViewResource(R.id.iv_icon, R.drawable.z96);

        // Unlike the other send methods, this intent is not wrapped for the splash screen and gets
        // no FLAG_ACTIVITY_NEW_TASK; getActivity below starts it directly.
        Intent intent = IntentHelper.createIntent(context, AppLockActivity.class);

        intent.putExtra("parent_type", "APPLocker-通知消息");
        intent.putExtra("back_to_main", (Serializable) ServerConfigManager.getValue("", Boolean.class));
        intent.putExtra(FlurryTracker.extraNotifyType, 4);

        PendingIntent contentIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Passing null first and the layout second makes postNotification set it only as the
        // expanded (big) content view.
        postNotification(null, remoteViews, contentIntent, "trySendAppLockerNotification", ResourceHelper.getStringById(R.string.a57),
                Html.fromHtml(cont), R.drawable.z4, BitmapFactory.decodeResource(resources,R.drawable.ic_launcher), 4);
        // The timestamp is saved only after posting, so every early return above leaves the
        // three-day window where it was.
        PrefsManager.putLong("last_time_send_notify_app_locker_guide", Long.valueOf(System.currentTimeMillis()));

        FlurryTracker.logEventByType(typeNames.get(4), 1);
    }

    /**
     * EventBus calls this for each ContactResult posted while this object is registered. Tapping
     * sends a caller-security broadcast carrying call_action_type 2.
     */
    @Subscribe
    public void sendCallBlockedNotification(ContactResult result) {
        Intent intent = new Intent("com.security.antivirus.scan.action.caller_security_switch");
        intent.setClass(context, com.security.antivirus.scan.broadcast.csr.class);
        intent.putExtra("isBroadCast", true);
        intent.putExtra("from_notification", true);
        intent.putExtra("back_to_main", (Serializable) ServerConfigManager.getValue("", Boolean.class));
        intent.putExtra("call_action_type", 2);
        intent.putExtra(FlurryTracker.extraNotifyType, 8);

        // This one is a broadcast to the receiver class set above, not a splash-wrapped activity
        // intent.
        PendingIntent contentIntent = PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        LocaleManager.updateLocale(ApplicationEx.getInstance());

        RemoteViews remoteViews = new RemoteViews(ApplicationEx.getInstance().getPackageName(), R.layout.layout121);
        if (remoteViews == null) {
            return;
        }

        String number = result.number;
        // Name order: the display name found for the caller, then result.info.displayName when
        // info is present and non-empty, then the raw number. For example, an unknown caller with
        // no info shows the number itself.
        String numberName = CallerInfoUtils.getDisplayName(CallerService.getInstance().findCaller(number));
        if (TextUtils.isEmpty(numberName)) {
            if (result.info != null && !StringUtils.isNullOrEmpty(result.info.displayName)) {
                numberName = result.info.displayName;
            } else {
                numberName = number;
            }
        }
        // The chosen name is formatted into an HTML template, so markup in the template renders in
        // the view.
        CharSequence contentText = Html.fromHtml(String.format(ResourceHelper.getStringById(R.string.d73), numberName));
        remoteViews.setTextViewText(R.id.tv_notification_content, contentText);
        remoteViews.setTextViewText(R.id.tv_action, ResourceHelper.getStringById(R.string.d194));
        remoteViews.setImageViewResource(R.id.iv_icon, R.drawable.b4);

        // The id is the hash of the extracted digits, so each distinct number gets its own
        // notification and a second block from the same number replaces the first. It shares the
        // "sendMessageSecurityNotification" channel id with the message-security notification.
        postNotification(remoteViews, null, contentIntent, "sendMessageSecurityNotification", "",
                contentText, R.drawable.z1, BitmapFactory.decodeResource(resources,R.drawable.ic_launcher),
                Integer.valueOf(PhoneNumberUtils.extractDigits(result.number).hashCode()));

        FlurryTracker.logEventByType(typeNames.get(8), 1);
    }

    /**
     * Calls setBackgroundResource on the remote view by reflection, since RemoteViews has no
     * direct setter for a background.
     */
    private void setButtonBackground(RemoteViews remoteViews, int id, int resId) {
        remoteViews.setInt(id, "setBackgroundResource", resId);
    }

    /**
     * Cancel-only: removes the message-security notification by id 2, the id the result method
     * posts under.
     */
    public void sendMessageSecurityNotification() {
        logger.cancelNotification(2);
    }


    /**
     * Shows how many messages were caught and the icons of the apps involved. A count of zero or
     * less cancels id 2 instead of posting.
     */
    public void sendMessageSecurityResultNotification() {
        ensureContext();
        if (null == context) {
            return;
        }

        LocaleManager.updateLocale(ApplicationEx.getInstance());
        MessageSecurityManager messageSecurityManager = MessageSecurityManager.getInstance();
        List<String> apps = messageSecurityManager.getPackageNames();
        int count = messageSecurityManager.getTotalCount();

        if (count <= 0) {
            sendMessageSecurityNotification();
        } else {
            Intent intent = IntentHelper.createIntent(context, MessageSecurityMgrActivity.class);
            intent.putExtra("from_notification", true);
            intent.putExtra("back_to_main", (Serializable) ServerConfigManager.getValue("", Boolean.class));
            intent.putExtra("message_security_reload_notification", true);
            intent.putExtra(FlurryTracker.extraNotifyType, 2);
            // No FLAG_ONE_SHOT here, so the same PendingIntent can be fired more than once.
            PendingIntent contentIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout120);
            remoteViews.setViewVisibility(R.id.layout_icon_list, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.layout_header, View.VISIBLE);

            // The count is formatted into an HTML template, but the view receives toString(),
            // which keeps the text and drops any styling spans.
            CharSequence contentText = Html.fromHtml(String.format(ResourceHelper.getStringById(R.string.a71), SizeFormatter.formatNumber(count)));
            remoteViews.setTextViewText(R.id.tv_notify_block_desc, contentText.toString());
            remoteViews.setTextViewText(R.id.tv_action, ResourceHelper.getStringById(R.string.a77));

            final List<Integer> viewIds = new ArrayList<Integer>() {
                {
                    add(R.id.iv_app_icon1);
                    add(R.id.iv_app_icon2);
                    add(R.id.iv_app_icon3);
                    add(R.id.iv_app_icon4);
                }
            };

            // All four icon slots are hidden first, so slots left over from an earlier longer list
            // do not stay on screen.
            for (int i = 0; i < 4; i++) {
                remoteViews.setViewVisibility(viewIds.get(i), View.INVISIBLE);
            }

            // Shows up to four icons: with 2 apps, slots 1 and 2 become visible and 3 and 4 stay
            // invisible; with 6 apps all four show and the "more" marker appears.
            for (int i = 0; i < Math.min(apps.size(), 4); i++) {
                // setBitmap by method name is only called on API 18 and later; on older versions
                // the slot becomes visible without a new bitmap.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    remoteViews.setBitmap(viewIds.get(i), "setImageBitmap", AppIconCache.getAppIcon(apps.get(i)));
                }
                remoteViews.setViewVisibility(viewIds.get(i), View.VISIBLE);
            }

            if (apps.size() > 4) {
                remoteViews.setViewVisibility(R.id.iv_notify_more, View.VISIBLE);
            } else {
                remoteViews.setViewVisibility(R.id.iv_notify_more, View.INVISIBLE);
            }

            if (null == remoteViews) {
                return;
            }

            // Posted under id 2, so it replaces the previous count instead of stacking.
            postNotification(remoteViews, null, contentIntent, "sendMessageSecurityNotification", "",
                    contentText, R.drawable.z2, BitmapFactory.decodeResource(resources,R.drawable.ic_launcher), 2);

            FlurryTracker.logEventByType(typeNames.get(2), 1);
        }
    }

    /**
     * Within a minute of start, or if a full or half junk clean was recorded today, only a stat
     * event is logged and nothing is posted. Otherwise a positive size is shown; a size of zero or
     * less returns silently.
     */
    public void sendJunkPreScanNotification(final long size) {
        if ((System.currentTimeMillis() - ApplicationEx.getInstance().getStartTime()) < 60000L) {
            FlurryTracker.logEventWithParam(FlurryTracker.notificationStatEvent, "junk" + " clean", "init");
        } else if (TimeUtil.isToday(PrefsManager.getLong("last_junk_clean", 0L))
                || TimeUtil.isToday(PrefsManager.getLong("last_half_junk_clean", 0L))) {
            FlurryTracker.logEventWithParam(FlurryTracker.notificationStatEvent, "junk" + " clean", "has cleaned");
        } else {
            if (0 >= size) {
                return;
            }

            // Everything from the intent to the post runs inside a Runnable handed to
            // AsyncExecutor, so this method returns before the notification exists.
            AsyncExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    Intent intent = IntentHelper.createIntent(context, JunkCleanActivity.class);
                    intent.putExtra("parent_type", "from pre scan notification click");
                    intent.putExtra("back_to_main", (Serializable) ServerConfigManager.getValue("", Boolean.class));
                    intent.putExtra(FlurryTracker.extraNotifyType, 9);

                    // Splash code 32 for the junk screen; as with the other splash-wrapped
                    // intents, it is sent as a broadcast.
                    intent = SplashIntentUtil.buildSplashIntent("", 32, intent);

                    PendingIntent contentIntent = PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    LocaleManager.updateLocale(ApplicationEx.getInstance());

                    RemoteViews remoteViews = new RemoteViews(ApplicationEx.getInstance().getPackageName(), R.layout.layout122);
                    remoteViews.setTextColor(R.id.tv_title, ResourceHelper.getColorById(R.color.color_E0120000));
                    remoteViews.setImageViewResource(R.id.iv_icon, R.drawable.z98);
                    remoteViews.setTextViewText(R.id.tv_action, ResourceHelper.getStringById(R.string.clean));
                    setButtonBackground(remoteViews, R.id.tv_action, R.drawable.btn_ff00b973_selector_round2dp);
                    // The size is formatted with formatSize and placed into an HTML title.
                    final CharSequence title = Html.fromHtml(String.format(ResourceHelper.getStringById(R.string.d41), SizeFormatter.formatSize(context, size, true, new String[0])));
                    remoteViews.setTextViewText(R.id.tv_title, title);
                    remoteViews.setTextColor(R.id.tv_content, ResourceHelper.getColorById(R.color.color_8F242E45));
                    remoteViews.setTextViewText(R.id.tv_content, ResourceHelper.getStringById(R.string.d40));
                    if (null == remoteViews) {
                        return;
                    }

                    // The title is formatted a second time for the plain notification title; it
                    // matches the view text as long as size and locale stay unchanged.
                    postNotification(remoteViews, null, contentIntent, "junkPreScanNotification", Html.fromHtml(String.format(ResourceHelper.getStringById(R.string.d41), SizeFormatter.formatSize(context, size, true, new String[0]))),
                            ResourceHelper.getStringById(R.string.d40), R.drawable.z15, BitmapFactory.decodeResource(resources,R.drawable.ic_launcher), 9);

                    // updateLocale runs again after posting, so the locale is applied both before
                    // and after this notification is built.
                    LocaleManager.updateLocale(ApplicationEx.getInstance());
                    FlurryTracker.logEventByType(typeNames.get(9), 1);
                }
            });
        }
    }

    /**
     * Posts a verdict (id 11) for a newly installed package. An unsafe result opens the scan
     * result screen with that single result; a safe one opens the app itself.
     */
    public void sendApkInstallResultNotification(final ActionResult initalResult, final String packageName) {
        ensureContext();

        if (null == context) {
            return;
        }

        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ActionResult result = initalResult;

                Intent intent;
                // The result is placed in a one-element ArrayList so that the extra is
                // Serializable, which is the form the scan result screen receives.
                if (!result.isSafe) {
                    List<ActionResult> scanResultList = new ArrayList<>();
                    scanResultList.add(result);

                    intent = IntentHelper.createIntent(context, ScanResultActivity.class);

                    intent.putExtra("scan_result", (Serializable) scanResultList);
                    intent.putExtra("back_to_main", (Serializable) ServerConfigManager.getValue("", Boolean.class));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("isSafe", result.isSafe);
                    intent.putExtra("has_wifi_scan", true);
                } else {
                    // getLaunchIntentForPackage returns null when the package has no launch
                    // activity; then the check below skips posting entirely.
                    intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                }

                RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout117);
                if (null != intent) {
                    // isSafe picks the title, button label, corner image and button background
                    // together, so a verdict always gets one consistent set of resources.
                    String title = context.getString(result.isSafe ? R.string.d2 : R.string.d1);
                    Bitmap appIcon = AppIconCache.getAppIcon(packageName);
                    remoteViews.setImageViewBitmap(R.id.iv_icon, appIcon);
                    remoteViews.setTextViewText(R.id.tv_notification_title, title);
                    String content = PackageUtils.getAppLabel(packageName);
                    remoteViews.setTextViewText(R.id.tv_notification_content, content);
                    remoteViews.setTextViewText(R.id.tv_action, context.getString(result.isSafe ? R.string.d4 : R.string.d3));
                    remoteViews.setImageViewResource(R.id.vSafetyConer, result.isSafe ? R.drawable.ic_launcher : R.drawable.h2);
                    setButtonBackground(remoteViews, R.id.tv_action, result.isSafe ? R.drawable.bg_r2dp_colorff35bfcd : R.drawable.bg_r2dp_colorffdc5869);
                    PendingIntent contentIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    // The app's own icon is both the view image and the large icon; the body text
                    // is empty.
                    postNotification(remoteViews, null, contentIntent, "sendApkInstallResultNotification", title,
                            "", R.drawable.x25, appIcon, 11);
                }
            }
        });
    }

    /**
     * Posts the blocked-notification summary (id 14), only on API 18 and later; the old one is
     * cancelled first.
     */
    public void sendMessageCleanNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Wrapped so a failing cancel is printed and posting still goes ahead.
            try {
                logger.cancelNotification(14);
            } catch (Exception e) {
                e.printStackTrace();
            }
            int blockCount = NotificationHistoryStore.getInstance().getBlockedCount();

            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout142);

            Intent intent = IntentHelper.createIntent(context, NotificationCleanActivity.class);
            intent.putExtra(FlurryTracker.extraNotifyType, 14);

            // The label is capped: 150 blocked gives formatNumber(99)+"+", while 42 gives
            // formatNumber(42). The content text below uses the uncapped count.
            String count = blockCount >= 100 ? SizeFormatter.formatNumber(99) + "+" : SizeFormatter.formatNumber(blockCount);

            String content = String.format(ResourceHelper.getStringById(R.string.notification_manager_enable_block_des), SizeFormatter.formatNumber(blockCount));
            CharSequence contentText = Html.fromHtml(content);

            remoteViews.setTextViewText(R.id.tv_notification_clean_describe, Html.fromHtml(String.format(
                    ResourceHelper.getStringById(R.string.unimportant_notifications), count)));
            // Fills up to three icons of blocked packages in the same view before it is posted.
            fillAppIcons(remoteViews);

            intent.putExtra("back_to_main",true);
            intent.putExtra("from_notification", true);

            PendingIntent contentIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // No large icon is passed, and the app launcher icon serves as the small icon.
            postNotification(remoteViews, null, contentIntent, "sendMessageCleanAndSecurityNotification",
                    "Notification Manager", String.valueOf(contentText), R.drawable.ic_launcher, null, 14);
        }
    }

    /**
     * Shows the first three blocked packages' icons and the "more" marker only when there are over
     * three; for 5 packages, three icons plus the marker. A null or empty list, or null views,
     * leaves the layout unchanged.
     */
    private void fillAppIcons(RemoteViews remoteViews) {
        List<String> appList = NotificationHistoryStore.getInstance().getBlockedPackages();
        if (null == appList || appList.size() <= 0 || null == remoteViews) {
            return;
        }
        // Same as Math.min(size, 3), so appIconIds is never indexed beyond its three entries.
        int maxShowCount = appList.size() >= 3 ? 3 : appList.size();
        for (int i = 0; i < maxShowCount; i++) {
            remoteViews.setImageViewBitmap(appIconIds[i], AppIconCache.getAppIcon(appList.get(i)));
            remoteViews.setViewVisibility(appIconIds[i], View.VISIBLE);
        }

        if (appList.size() > 3) {
            remoteViews.setViewVisibility(R.id.iv_app_ico_more, View.VISIBLE);
        }
    }

    /**
     * Posts the auto-boost expiry reminder (id 16) that opens the auto-boost screen with its
     * from-notification flag.
     */
    public void sendAutoBoostExpireNotification() {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.layout_boost_expire_notification);
        Intent intent = IntentHelper.createIntent(context, AutoBoostActivity.class);
        intent.putExtra(AutoBoostActivity.FROM_NOTIFY_EXTRA, true);
        intent.putExtra("back_to_main", (Serializable) ServerConfigManager.getValue("", Boolean.class));
        views.setViewVisibility(R.id.vSafetyConer, View.VISIBLE);
        // The drawable is converted to a bitmap and set with setImageViewBitmap rather than by
        // resource id.
        views.setImageViewBitmap(R.id.iv_icon, AppIconCache.drawableToBitmap(ResourceHelper.getDrawableById(R.drawable.ico_schedule_boost)));
        String contentText = ResourceHelper.getStringById(R.string.notification_expire_text);
        views.setTextViewText(R.id.tv_notification_content, contentText);
        views.setTextViewText(R.id.tv_action, ResourceHelper.getStringById(R.string.text_check));
        // FLAG_CANCEL_CURRENT drops any matching earlier PendingIntent before creating this one.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        postNotification(views, null, pendingIntent, "sendAutoBoostExpireNotification", "Auto Boost",
                contentText, R.drawable.ico_small_virus_scan, null, 16);
    }


    /**
     * Posts the scheduled-scan reminder (id 18) that opens the scheduled scan screen marked as
     * coming from a notification.
     */
    public void sendScanTimeExpireNotification() {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.layout_boost_expire_notification);
        Intent intent = IntentHelper.createIntent(context, ScheduledScanActivity.class);
        intent.putExtra("IS_FROM_NOTIFY",true);
        intent.putExtra("back_to_main", (Serializable) ServerConfigManager.getValue("", Boolean.class));
        views.setViewVisibility(R.id.vSafetyConer, View.VISIBLE);
        String contentText = ResourceHelper.getStringById(R.string.not_hava_scan_day_time);
        views.setImageViewBitmap(R.id.iv_icon, AppIconCache.drawableToBitmap(ResourceHelper.getDrawableById(R.drawable.ic_no_scheduledscan)));
        views.setTextViewText(R.id.tv_notification_content, contentText);
        views.setTextViewText(R.id.tv_action, ResourceHelper.getStringById(R.string.text_check));
        PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        postNotification(views, null, pendingIntent, "sendScanTimeExpireNotification", "Auto Scan time",
                contentText, R.drawable.ico_small_virus_scan, null, 18);
    }



    /**
     * Posts the scheduled-scan result (id 17). With number 0 it shows the safe text and opens the
     * scan record page; otherwise it shows the count and opens the scan result screen with all
     * stored problems.
     */
    public void sendAutoScanExpireNotification(int number) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.layout_boost_expire_notification);
        Intent intent = IntentHelper.createIntent(context, ScheduledScanActivity.class);
        intent.putExtra("set_record_page", true);

        Intent intent2 = IntentHelper.createIntent(context, ScanResultActivity.class);
        if (number != 0) {
            // The database is read only when number is non-zero, so the safe path does no database
            // work.
            List<ThreatItem> securityProblems = SecurityProblemDbHelper.loadAllProblems();
            ArrayList<ThreatItem> problems = new ArrayList<>();
            // Copied into an ArrayList so that the extra has a concrete Serializable type.
            problems.addAll(securityProblems);
            intent2.putExtra("unHandle_problem", (Serializable)problems);
        }

        String contentText;
        if (number == 0) {
            contentText = ResourceHelper.getStringById(R.string.schedule_scan_notification_safe);
        } else {
            // The number is formatted into the danger template; it is the caller's count, not the
            // size of the loaded list.
            contentText = String.format(ResourceHelper.getStringById(R.string.schedule_scan_notification_danger), number);
        }
        views.setViewVisibility(R.id.vSafetyConer, View.VISIBLE);
        views.setImageViewBitmap(R.id.iv_icon, AppIconCache.drawableToBitmap(ResourceHelper.getDrawableById(R.drawable.ic_no_scheduledscan)));
        views.setTextViewText(R.id.tv_notification_content, contentText);
        // Button text follows the same split: one label for the safe case, the other for problems.
        views.setTextViewText(R.id.tv_action, ResourceHelper.getStringById(number == 0 ? R.string.d91 : R.string.d126));
        // Both PendingIntents are always created, but only the one matching number is attached
        // below.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        PendingIntent dangerPendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent2, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if (number == 0) {
            postNotification(views, null, pendingIntent, "sendAutoScantExpireNotification", "Auto Scan",
                    contentText, R.drawable.ico_small_virus_scan, null, 17);
        } else {
            postNotification(views, null, dangerPendingIntent, "sendAutoScantExpireNotification", "Auto Scan",
                    contentText, R.drawable.ico_small_virus_scan, null, 17);
        }
    }

    /**
     * Builds and shows a notification. remoteViews is the collapsed custom view, used only when
     * remoteViews1 is null; otherwise remoteViews1 becomes the big view and remoteViews is
     * ignored. actionType is the channel id on Oreo and later. A notification is shown on every
     * call.
     */
    private static void postNotification(RemoteViews remoteViews, RemoteViews remoteViews1, PendingIntent contentIntent, String actionType,
                                         CharSequence title, CharSequence text, int icoId, Bitmap largeBitmap, int notificationId) {

        Notification notification;
        // Newer platforms need a notification channel per action type
        if (ScreenUtil.isAtLeastOreo()) {
            ApplicationEx.getInstance();
            final String CHANNEL_ID = actionType;
            String name = ApplicationEx.getInstance().getPackageName();

            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    name,
                    NotificationManager.IMPORTANCE_DEFAULT);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            NotificationManager notificationManager = (NotificationManager) ApplicationEx.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);

            // The builder starts with a fixed channel id, but setChannelId below replaces it with
            // actionType, so the channel created above is the one used.
            Notification.Builder builder = new Notification.Builder(ApplicationEx.getInstance(), "com.security.antivirus.scan.notification");

            if (remoteViews1 == null) {
                builder.setCustomContentView(remoteViews);

            } else {
                builder.setCustomBigContentView(remoteViews1);

            }
            notification = builder.setContentTitle(title)
                    .setLargeIcon(largeBitmap)
                    .setChannelId(CHANNEL_ID)
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true)
                    .setContentText(text)
                    .setSmallIcon(icoId)
                    .build();

        } else {
            // Before Oreo there are no channels; the compat builder uses setContent for the
            // collapsed view and PRIORITY_MAX.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(ApplicationEx.getInstance(), "com.security.antivirus.scan.notification");
            if (remoteViews1 == null) {
                builder.setContent(remoteViews);
            } else {
                builder.setCustomBigContentView(remoteViews1);
            }

            builder.setContentIntent(contentIntent)
                    .setWhen(System.currentTimeMillis())
                    .setContentTitle(title)
                    .setContentText(text)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setAutoCancel(true)
                    .setLargeIcon(largeBitmap)
                    .setSmallIcon(icoId);

            notification = builder.build();
        }
        // Assigning flags wipes any flags set by build(), leaving only auto-cancel on both paths.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.priority = 2;

        NotificationManager nm = (NotificationManager) ApplicationEx.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        // notify with an id already on screen replaces that notification, which is why each type
        // uses a fixed id.
        nm.notify(notificationId, notification);
    }
}
