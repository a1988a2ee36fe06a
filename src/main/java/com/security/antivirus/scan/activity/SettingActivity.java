/*
 * Shows the settings screen, where each row toggles one switch and redraws its icon, x71 for on
 * and x67 for off. Most switches are boolean preferences read and inverted through PrefsManager,
 * while real-time protection goes through MonitorController; every switch except the install
 * source check logs its change to FlurryTracker. The caller reminder switch needs CALL_PHONE and
 * READ_PHONE_STATE; without them a click requests them under code 6 and the switch flips later, in
 * onAllGranted or onActivityResult. The toolbar switch row is shown or hidden by a server config
 * value, read at creation and again on each ServerConfigChangedEvent.
 */
package com.security.antivirus.scan.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.security.antivirus.scan.R;
import com.security.antivirus.scan.analytics.FlurryTracker;
import com.security.antivirus.scan.manager.MonitorController;
import com.security.antivirus.scan.manager.PrefsManager;
import com.security.antivirus.scan.manager.ServerConfigManager;
import com.security.antivirus.scan.manager.ServiceLauncher;
import com.security.antivirus.scan.event.ToolbarSwitchEvent;
import com.security.antivirus.scan.event.ServerConfigChangedEvent;
import com.security.antivirus.scan.util.PermissionHelper;
import com.security.antivirus.scan.util.ToastUtils;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingActivity extends BaseActivity implements View.OnClickListener, PermissionHelper.PermissionListener {

    /**
     * Set when PermissionHelper.hasPermissions reports the phone permissions held although the
     * direct check found one missing; showRationale consumes it once instead of opening settings.
     */
    private boolean permissionRequested;

    /**
     * A null context is ignored.
     */
    public static void start(Context context) {
        if (context != null) {
            Intent intent = new Intent(context, SettingActivity.class);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout37);
        // Registration is needed for the ServerConfigChangedEvent handler below.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initViews();
        initClickListeners();
    }

    @Override
    public void onBackPressed() {
        closeScreen(false);
    }

    /**
     * Draws every switch from its stored state; the defaults match the toggle methods, so with
     * nothing stored the toolbar switch (NOTIFICATION_ENABLED, default true) shows on while the
     * preference switches show off.
     */
    private void initViews() {
        findTypedView(TextView.class, R.id.tv_title).setText(R.string.d206);
        // The toolbar switch row is visible only while this server config value is true.
        boolean forceOpen = ServerConfigManager.getValue("", Boolean.class);
        findTypedView(LinearLayout.class, R.id.layout_toolbar_switch).setVisibility(forceOpen ? View.VISIBLE : View.GONE);

        boolean riskCheckInstallSource = PrefsManager.getBoolean("enable_risk_check_install_source", false);
        findTypedView(ImageView.class, R.id.iv_app_source_check).setImageResource(riskCheckInstallSource ? R.drawable.x71 : R.drawable.x67);

        boolean installQuitScanSettingEnable = PrefsManager.getBoolean("install_quit_scan_setting_enable", false);
        findTypedView(ImageView.class, R.id.iv_install_quit_switch).setImageResource(installQuitScanSettingEnable ? R.drawable.x71 : R.drawable.x67);

        boolean enable = PrefsManager.getBoolean("caller_reminder_enable", false);
        findTypedView(ImageView.class, R.id.iv_caller_reminder_switch).setImageResource(enable ? R.drawable.x71 : R.drawable.x67);

        findTypedView(ImageView.class, R.id.iv_real_time_protect_switch)
                .setImageResource(MonitorController.getInstance().isMonitorEnabled() ? R.drawable.x71 : R.drawable.x67);
        boolean enableRiskCheckWifi = PrefsManager.getBoolean("enable_risk_check_wifi", false);
        findTypedView(ImageView.class, R.id.iv_wifi_risk_notify_switch).setImageResource(enableRiskCheckWifi ? R.drawable.x71 : R.drawable.x67);

        boolean enableNotify = PrefsManager.getBoolean("NOTIFICATION_ENABLED", true);
        findTypedView(ImageView.class, R.id.iv_toolbar_switch).setImageResource(enableNotify ? R.drawable.x71 : R.drawable.x67);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventAsync(ServerConfigChangedEvent event) {
        boolean forceOpen = ServerConfigManager.getValue("", Boolean.class);
        findViewById(R.id.layout_toolbar_switch).setVisibility(forceOpen ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so config changes no longer reach this destroyed screen.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    private void initClickListeners() {
        // Routes clicks on all seven rows, the back row included, to onClick.
        bindClicks(new int[]{
                R.id.ll_back,
                R.id.layout_wifi_risk_notify,
                R.id.layout_app_source_check,
                R.id.layout_install_quit_scan,
                R.id.layout_real_time_protect,
                R.id.layout_toolbar_switch,
                R.id.layout_caller_reminder
        }, this);
    }

    /**
     * Flips the install source check preference (default false) and its icon; unlike the other
     * switches it logs no analytics event.
     */
    private void toggleInstallSource() {
        boolean enable = !PrefsManager.getBoolean("enable_risk_check_install_source", false);
        PrefsManager.putBoolean("enable_risk_check_install_source", enable);
        findTypedView(ImageView.class, R.id.iv_app_source_check).setImageResource(enable ? R.drawable.x71 : R.drawable.x67);
    }

    /**
     * Flips the install-quit scan switch; turning it on also asks for usage access on Android 7.0
     * (API 24) and later when it is not yet granted, and every change is logged twice to
     * FlurryTracker.
     */
    private void toggleInstallQuit() {
        boolean installQuitScanSettingEnable = !PrefsManager.getBoolean("install_quit_scan_setting_enable", false);
        PrefsManager.putBoolean("install_quit_scan_setting_enable", installQuitScanSettingEnable);
        findTypedView(ImageView.class, R.id.iv_install_quit_switch).setImageResource(installQuitScanSettingEnable ? R.drawable.x71 : R.drawable.x67);
        if (installQuitScanSettingEnable) {
            FlurryTracker.logEventWithParam(FlurryTracker.EVENT_INSTALL_QUIT_SCAN, FlurryTracker.VALUE_INSTALL_QUIT_SCAN_ON, "from setting");
            // This is the manager package PermissionHelper, distinct from the imported util
            // PermissionHelper used for runtime permissions.
            if (!com.security.antivirus.scan.manager.PermissionHelper.isUsageAccessReady()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    com.security.antivirus.scan.manager.PermissionHelper.requestUsageAccessWithDialog(this, "");
                }
            }
        } else {
            FlurryTracker.logEventWithParam(FlurryTracker.EVENT_INSTALL_QUIT_SCAN, FlurryTracker.VALUE_INSTALL_QUIT_SCAN_OFF, "from setting");
        }
        // Double-brace map with one entry: the switch's Chinese label mapped to the Chinese word
        // for on or off.
        FlurryTracker.logEventWithParams(FlurryTracker.EVENT_SETTING_SWITCH, new HashMap<String, String>() {
            {
                put("侦测新安装开关", (installQuitScanSettingEnable ? "开启" : "关闭"));
            }
        });
    }

    @Override
    protected void closeScreen(boolean fromClick) {
        // Closing only finishes this screen; no other screen is opened.
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_wifi_risk_notify:
                toggleWifiRiskNotify();
                break;
            case R.id.ll_back:
                closeScreen(false);
                break;
            case R.id.layout_app_source_check:
                toggleInstallSource();
                break;
            case R.id.layout_install_quit_scan:
                toggleInstallQuit();
                break;
            case R.id.layout_real_time_protect:
                toggleRealTimeProtect();
                break;
            case R.id.layout_caller_reminder:
                // Caller reminder needs both phone permissions; when one is missing the switch is
                // not flipped here but after request code 6 succeeds.
                if (isMissingPhonePermissions()) {
                    String[] permissions =
                            new String[]{
                                    Manifest.permission.CALL_PHONE,
                                    Manifest.permission.READ_PHONE_STATE};
                    // Marks the case where the helper already treats the permissions as held, so
                    // the next showRationale call is skipped once.
                    if (PermissionHelper.hasPermissions(SettingActivity.this, permissions)) {
                        permissionRequested = true;
                    }
                    PermissionHelper.requestPermissions(this, permissions, this, 6);
                } else {
                    toggleCallerReminder();
                }
                break;
            case R.id.layout_toolbar_switch: {
                // With nothing stored the first tap reads the default true, stores false and shows
                // the off icon; ToolbarSwitchEvent tells subscribers about the change, and turning
                // it on also calls ServiceLauncher.ensureServiceRunning.
                boolean enable = !PrefsManager.getBoolean("NOTIFICATION_ENABLED", true);
                findTypedView(ImageView.class, R.id.iv_toolbar_switch).setImageResource(enable ? R.drawable.x71 : R.drawable.x67);
                PrefsManager.putBoolean("NOTIFICATION_ENABLED", enable);
                EventBus.getDefault().post(new ToolbarSwitchEvent());
                if (enable) {
                    ServiceLauncher.ensureServiceRunning(this, 2, null);
                }
                FlurryTracker.logEventWithParams(FlurryTracker.EVENT_SETTING_SWITCH, new HashMap<String, String>() {
                    {
                        put("工具栏开关", (enable ? "开启" : "关闭"));
                    }
                });
            }
            break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 4096 logs whether usage access is now granted; code 6 flips the caller reminder
        // once both phone permissions are held.
        if (requestCode == 4096) {
            FlurryTracker.logEventWithParam(FlurryTracker.EVENT_USAGE_ACCESS_PERMISSION, "STAT_ACCESS_PERMISSION " + "SettingActivity", com.security.antivirus.scan.manager.PermissionHelper.isUsageAccessReady() ? "true" : "false");
        }
        if (requestCode == 6 && !isMissingPhonePermissions()) {
            toggleCallerReminder();
        }
    }

    private void toggleRealTimeProtect() {
        // Inverts real-time protection in MonitorController and reads it back for both the icon
        // and the logged value, so both show the state MonitorController now reports.
        MonitorController.getInstance().setMonitorEnabled(!MonitorController.getInstance().isMonitorEnabled());
        findTypedView(ImageView.class, R.id.iv_real_time_protect_switch).setImageResource(MonitorController.getInstance().isMonitorEnabled() ? R.drawable.x71 : R.drawable.x67);
        FlurryTracker.logEventWithParams(FlurryTracker.EVENT_SETTING_SWITCH, new HashMap<String, String>() {
            {
                put("实时防护开关", (MonitorController.getInstance().isMonitorEnabled() ? "开启" : "关闭"));
            }
        });
    }

    private void toggleWifiRiskNotify() {
        // Flips the Wi-Fi risk notification preference (default false), redraws its icon and logs
        // the new value.
        boolean enable = !PrefsManager.getBoolean("enable_risk_check_wifi", false);
        PrefsManager.putBoolean("enable_risk_check_wifi", enable);
        findTypedView(ImageView.class, R.id.iv_wifi_risk_notify_switch).setImageResource(enable ? R.drawable.x71 : R.drawable.x67);
        FlurryTracker.logEventWithParams(FlurryTracker.EVENT_SETTING_SWITCH, new HashMap<String, String>() {
            {
                put("wifi风险提醒开关", (enable ? "开启" : "关闭"));
            }
        });
    }

    private void toggleCallerReminder() {
        // Flips the caller reminder preference (default false) and logs it twice: as a caller
        // reminder event and as a settings switch event.
        boolean enable = !PrefsManager.getBoolean("caller_reminder_enable", false);
        PrefsManager.putBoolean("caller_reminder_enable", enable);
        findTypedView(ImageView.class, R.id.iv_caller_reminder_switch).setImageResource(enable ? R.drawable.x71 : R.drawable.x67);
        FlurryTracker.logEventWithParam(FlurryTracker.EVENT_CALLER_REMINDER, enable ? FlurryTracker.VALUE_CALLER_REMINDER_ON : FlurryTracker.VALUE_CALLER_REMINDER_OFF, "from setting");
        FlurryTracker.logEventWithParams(FlurryTracker.EVENT_SETTING_SWITCH, new HashMap<String, String>() {
            {
                put("来电提醒开关", (enable ? "开启" : "关闭"));
            }
        });
    }

    @Override
    public void onAllGranted(int requestCode) {
        // Called once all requested permissions are granted; only request code 6 flips the caller
        // reminder.
        if (requestCode == 6) {
            toggleCallerReminder();
        }
    }

    @Override
    public void onDenied(int requestCode) {
    }

    @Override
    public void showRationale(int requestCode, PermissionHelper.OpenSettingsCallback callback) {
        // After the hasPermissions case in onClick this only clears permissionRequested; otherwise
        // it opens settings through the callback and shows a long toast, and does nothing when the
        // callback is null.
        if (permissionRequested) {
            permissionRequested = false;
        } else {
            if (callback != null) {
                callback.openSettings(requestCode);
                ToastUtils.showToast(R.string.d23, Toast.LENGTH_LONG);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the raw result to the util PermissionHelper with this activity as its
        // PermissionListener.
        PermissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults, this);
    }

    private boolean isMissingPhonePermissions() {
        // True when either phone permission is missing; the caller reminder needs both.
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED;
    }

}
