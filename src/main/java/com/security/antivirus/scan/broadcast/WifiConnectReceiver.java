/*
 * Reacts to connectivity changes. When Wi-Fi becomes connected, it logs the connection and may
 * start a background Wi-Fi risk scan through ScanTaskManager. When the network disconnects, it
 * posts a WifiDisconnectedEvent on the default EventBus. The type of the currently active network
 * decides whether a connection counts as Wi-Fi, while the broadcast's own NetworkInfo supplies the
 * connection state.
 */
package com.security.antivirus.scan.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.WifiManager;

import com.security.antivirus.scan.activity.spa;
import com.security.antivirus.scan.app.ApplicationEx;
import com.security.antivirus.scan.event.WifiDisconnectedEvent;
import com.security.antivirus.scan.cache.AppInfoCache;
import com.security.antivirus.scan.manager.PrefsManager;
import com.security.antivirus.scan.manager.ScanTaskManager;
import com.security.antivirus.scan.manager.SecurityLogFactory;
import com.security.antivirus.scan.util.NetworkUtils;
import com.security.antivirus.scan.util.WifiUtils;

import org.greenrobot.eventbus.EventBus;

public class WifiConnectReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();

        // Comes from the active network rather than the broadcast extra and is compared with
        // ConnectivityManager.TYPE_WIFI below.
        int netWorkState = NetworkUtils.getNetworkType(activeNetInfo);

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Any other action falls through with nothing done; the NetworkInfo extra is read only for
        // CONNECTIVITY_ACTION.
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            DetailedState detailedState = networkInfo.getDetailedState();
            if (detailedState == DetailedState.CONNECTED && networkInfo.isConnected()
                    && netWorkState == ConnectivityManager.TYPE_WIFI) {
                String ctBssid = wifiManager.getConnectionInfo().getBSSID();
                String ip = WifiUtils.intToIp(wifiManager.getConnectionInfo().getIpAddress());

                // The connection is logged every time. The scan starts only if spa is not running,
                // the enable_risk_check_wifi preference is on (it defaults to off), AppInfoCache
                // has no result for this BSSID, and more than 60,000 ms have passed since the
                // application's recorded start time.
                SecurityLogFactory.getInstance().logWifiConnection();
                // 应用启动一分钟内不做后台检查
                if (!spa.isRunning
                        && PrefsManager.getBoolean("enable_risk_check_wifi", false)
                        && !AppInfoCache.getInstance().hasCachedResult(ctBssid)
                        && System.currentTimeMillis() - ApplicationEx.getInstance().getStartTime() > 1000 * 60) {
                    String wifiName = wifiManager.getConnectionInfo().getSSID();
                    // The scan is keyed by the same BSSID checked in AppInfoCache above, so a
                    // network with a cached result is not scanned again.
                    ScanTaskManager.getInstance().startScan(ctBssid, wifiName, ip);
                }

            } else if (DetailedState.DISCONNECTED.equals(detailedState)) {
                EventBus.getDefault().post(new WifiDisconnectedEvent());
            }
        }

    }
}
