/*
 * Reacts to connectivity change broadcasts. When the broadcast's network is connected and
 * NetworkStateHelper reports type 1, it notifies NetworkTracker and may run a risk check. That
 * check needs RiskSettings.riskCheckSuppressed off, "enable_risk_check_wifi" on (default false), a
 * BSSID unknown to KnownWifiStore, and more than a minute since launch. A DISCONNECTED state posts
 * a WifiDisconnectedEvent.
 */
package com.security.antivirus.scan.b;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.security.antivirus.scan.event.WifiDisconnectedEvent;
import com.google.android.lib.wifi.KnownWifiStore;
import com.security.antivirus.scan.app.ApplicationEx;
import com.security.antivirus.scan.co.RiskSettings;
import com.security.antivirus.scan.monitor.BooleanSettings;
import com.security.antivirus.scan.monitor.NetworkTracker;
import com.security.antivirus.scan.monitor.RiskChecker;
import com.security.antivirus.scan.u.IpFormatter;
import com.security.antivirus.scan.u.NetworkStateHelper;

import org.greenrobot.eventbus.EventBus;

public class WifiConnectReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The type comes from the currently active network, while state below comes from the
        // broadcast's own NetworkInfo; both must agree for the connect branch.
        NetworkInfo gprs = manager.getActiveNetworkInfo();
        int type = NetworkStateHelper.getNetworkType(gprs);
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
            NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            NetworkInfo.DetailedState state = info.getDetailedState();
            if (state == NetworkInfo.DetailedState.CONNECTED && info.isConnected() && type == 1) {
                String bssid = wm.getConnectionInfo().getBSSID();
                // The int IP from WifiInfo is turned into text by IpFormatter and passed to the
                // risk check.
                String local = IpFormatter.format(wm.getConnectionInfo().getIpAddress());
                NetworkTracker.getInstance().onWifiConnected();

                if(!RiskSettings.riskCheckSuppressed
                        && BooleanSettings.getBoolean("enable_risk_check_wifi", false))  {
                    // BSSIDs already in KnownWifiStore are never checked again.
                    if ( !KnownWifiStore.getInstance().isKnown(bssid)) {
                        // skip the check during the first minute after launch
                        if ((System.currentTimeMillis() - ApplicationEx.getInstance().getLaunchTime() > 60000)) {
                            String ssid = wm.getConnectionInfo().getSSID();
                            RiskChecker.getInstance().check(bssid, ssid, local);
                        }
                    }
                }

            } else if (NetworkInfo.DetailedState.DISCONNECTED.equals(state)) {
                EventBus.getDefault().post(new WifiDisconnectedEvent());
            }
        }
    }
}
