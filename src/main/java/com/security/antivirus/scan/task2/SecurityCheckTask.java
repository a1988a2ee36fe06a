/*
 * Runs one quick network check chosen by its action type and turns it into a safe verdict plus a
 * description that depends on state. run() marks the task started and running, evaluates the check
 * through WifiUtils, then finishes. For the Wi-Fi encryption check only, it then records the
 * connected network on a background thread. createResult shares one string between started and
 * running and another between finished and cancelled.
 */
package com.security.antivirus.scan.task2;

import android.content.Context;

import com.security.antivirus.scan.R;
import com.security.antivirus.scan.app.ApplicationEx;
import com.security.antivirus.scan.concurrent.AsyncExecutor;
import com.security.antivirus.scan.data.dao.WifiInfoManager;
import com.security.antivirus.scan.model.entity.ActionResult;
import com.security.antivirus.scan.cache.AppInfoCache;
import com.security.antivirus.scan.manager.notification.NotificationHelper;
import com.security.antivirus.scan.util.ResourceHelper;
import com.security.antivirus.scan.util.WifiUtils;

public class SecurityCheckTask extends TimedAction {

    private Context appContext = ApplicationEx.getInstance().getApplicationContext();
    /**
     * Starts true, so a result built before run() has evaluated the check, or for an unmatched
     * type, reports safe.
     */
    private boolean safe = true;

    public SecurityCheckTask(ActionType type, Listener l) {
        super(l);
        action = type;
        // A fixed 800 ms delay; ScanTaskQueue weights progress by these delays.
        delay  = 800;
    }

    @Override
    public void run() {
        start();
        markRunning();
        switch (action) {
            case ACTION_WIFI_ENCRYPT:
                int securityType = WifiUtils.getConnectedSecurityType();
                // A security type of 0 or -1 counts as unsafe, and any other value counts as safe.
                safe = securityType != 0 && securityType != -1;
                break;
            case ACTION_DNS_SAFE:
                safe = WifiUtils.isModernWifiApi();
                break;
            case ACTION_ARP_SAFE:
                safe = !WifiUtils.isLegacyWifiApi();
                break;
            case ACTION_SSL_SAFE:
                safe = !WifiUtils.isHiddenNetworkSupported();
                break;
            default:
                break;
        }
        // finishAction runs before the background work is queued, so the check finishes without
        // waiting for the bookkeeping below.
        finishAction();
        if (ActionType.ACTION_WIFI_ENCRYPT == action) {
            // The BSSID and SSID are read on the executor thread, so they reflect the network
            // connected at that moment.
            AsyncExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    String bssid = WifiUtils.getConnectedBssid();
                    String ssid  = WifiUtils.getConnectedSsid();
                    WifiInfoManager.getInstance().addWifiInfo(bssid, ssid);
                    AppInfoCache.getInstance().markOpened(bssid);
                    NotificationHelper.getInstance().logNotificationType(5);
                }
            });
        }
    }

    @Override
    protected ActionResult createResult() {
        ActionResult result = new ActionResult();
        // For each check, started and running share one string and finished or cancelled use
        // another; any other state leaves desc unset.
        switch (action) {
            case ACTION_WIFI_ENCRYPT:
                if (STATE_STARTED == state) {
                    result.desc = ResourceHelper.getStringById(R.string.a95);
                } else if (STATE_RUNNING == state) {
                    result.desc = ResourceHelper.getStringById(R.string.a95);
                } else if (STATE_FINISHED == state || STATE_CANCELLED == state) {
                    result.desc = ResourceHelper.getStringById(R.string.a96);
                }
                break;
            case ACTION_DNS_SAFE:
                if (STATE_STARTED == state) {
                    result.desc = ResourceHelper.getStringById(R.string.a97);
                } else if (STATE_RUNNING == state) {
                    result.desc = ResourceHelper.getStringById(R.string.a97);
                } else if (STATE_FINISHED == state || STATE_CANCELLED == state) {
                    result.desc = ResourceHelper.getStringById(R.string.a98);
                }
                break;
            case ACTION_ARP_SAFE:
                if (STATE_STARTED == state) {
                    result.desc = ResourceHelper.getStringById(R.string.a99);
                } else if (STATE_RUNNING == state) {
                    result.desc = ResourceHelper.getStringById(R.string.a99);
                } else if (STATE_FINISHED == state || STATE_CANCELLED == state) {
                    result.desc = ResourceHelper.getStringById(R.string.a100);
                }
                break;
            case ACTION_SSL_SAFE:
                if (STATE_STARTED == state) {
                    result.desc = ResourceHelper.getStringById(R.string.a101);
                } else if (STATE_RUNNING == state) {
                    result.desc = ResourceHelper.getStringById(R.string.a101);
                } else if (STATE_FINISHED == state || STATE_CANCELLED == state) {
                    result.desc = ResourceHelper.getStringById(R.string.a103);
                }
                break;
        }
        // The verdict is attached in every state, including before run() has set it.
        result.isSafe = safe;
        return result;
    }
}
