/*
 * Registers the app's broadcast receivers on the application context once, when the singleton is
 * first created. Receivers kept in fields handle the system broadcasts for connectivity, screen
 * state, the home key, package changes and the battery. Receivers for the app's own actions and
 * for phone-call broadcasts are collected in a map from receiver to action list, and
 * registerMappedReceivers registers them together.
 */
package com.security.antivirus.scan.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.security.antivirus.scan.app.ApplicationEx;
import com.security.antivirus.scan.broadcast.HomeWatcherReceiver;
import com.security.antivirus.scan.broadcast.ScreenStatusChangeReceiver;
import com.security.antivirus.scan.broadcast.ToolbarActionReceiver;
import com.security.antivirus.scan.broadcast.UninstallReceiver;
import com.security.antivirus.scan.broadcast.WifiConnectReceiver;
import com.security.antivirus.scan.broadcast.ar;
import com.security.antivirus.scan.broadcast.csr;
import com.security.antivirus.scan.broadcast.InstallQuitScanReceiver;
import com.security.antivirus.scan.broadcast.MessageSecuritySwitchReceiver;
import com.security.antivirus.scan.broadcast.StartThroughSplashReceiver;
import com.security.antivirus.scan.caller.manager.CallStateReceiver;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReceiverRegistry {

    private static volatile ReceiverRegistry instance = null;
    /**
     * Each receiver with the actions its filter is built from; registerReceivers fills it before
     * registerMappedReceivers reads it.
     */
    private final HashMap<BroadcastReceiver, List<String>> receiverActions =
            new HashMap<BroadcastReceiver, List<String>>();
    /**
     * These receivers, kept in fields, use the plain registerReceiver call with no export flag.
     */
    private WifiConnectReceiver wifiConnectReceiver;
    private UninstallReceiver uninstallReceiver;
    private ScreenStatusChangeReceiver screenStatusReceiver;
    private BatteryChangeReceiver batteryChangeReceiver;
    private HomeWatcherReceiver homeWatcherReceiver;

    private ReceiverRegistry() {
        registerReceivers();
    }

    public static ReceiverRegistry getInstance() {
        if (instance == null) {
            synchronized (ReceiverRegistry.class) {
                if (instance == null) {
                    instance = new ReceiverRegistry();
                }
            }
        }
        return instance;
    }

    private void registerReceivers() {
        wifiConnectReceiver = new WifiConnectReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        ApplicationEx.getInstance().registerReceiver(wifiConnectReceiver, filter);
        screenStatusReceiver = new ScreenStatusChangeReceiver();
        IntentFilter filter_screen = new IntentFilter();
        // Priority 90000 asks for this receiver to run early among those that match the screen
        // broadcasts.
        filter_screen.setPriority(90000);
        filter_screen.addAction(Intent.ACTION_SCREEN_ON);
        filter_screen.addAction(Intent.ACTION_SCREEN_OFF);
        ApplicationEx.getInstance().registerReceiver(screenStatusReceiver, filter_screen);
        homeWatcherReceiver = new HomeWatcherReceiver();
        ApplicationEx.getInstance().registerReceiver(homeWatcherReceiver, HomeWatcherReceiver.getFilter());
        uninstallReceiver = new UninstallReceiver();
        IntentFilter uninstallFilter = new IntentFilter();
        uninstallFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        uninstallFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        uninstallFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // Package broadcasts carry a package: data URI, and a filter without this scheme would not
        // match them.
        uninstallFilter.addDataScheme("package");
        ApplicationEx.getInstance().registerReceiver(uninstallReceiver, uninstallFilter);
        batteryChangeReceiver = new BatteryChangeReceiver();
        // ACTION_BATTERY_CHANGED is sticky, so registering delivers the current battery state at
        // once.
        ApplicationEx.getInstance().registerReceiver(batteryChangeReceiver, new IntentFilter(
                Intent.ACTION_BATTERY_CHANGED));

        // Each custom app action maps to one receiver; only CallStateReceiver listens for two
        // actions, both from the system.
        receiverActions.put(new csr(), Arrays.
                asList("com.security.antivirus.scan.action.caller_security_switch"));
        receiverActions.put(new InstallQuitScanReceiver(),
                Arrays.asList("com.security.antivirus.scan.action.install_quit_scan"));
        receiverActions.put(new StartThroughSplashReceiver(), Arrays.
                asList("com.security.antivirus.scan.action.startthroughsplash"));
        receiverActions.put(new ar(), Arrays.
                asList("com.security.antivirus.scan.action.alarm"));
        receiverActions.put(new CallStateReceiver(),
                Arrays.asList(TelephonyManager.ACTION_PHONE_STATE_CHANGED,
                        Intent.ACTION_NEW_OUTGOING_CALL));
        receiverActions.put(new MessageSecuritySwitchReceiver(),
                Arrays.asList("com.security.antivirus.scan.action.msg_security_switch"));
        receiverActions.put(new ToolbarActionReceiver(),
                Arrays.asList("security.toolbar.ButtonClick"));
        // Must run after the map is filled, since it registers only what the map holds.
        registerMappedReceivers();
    }

    /**
     * Builds one IntentFilter per map entry from its action list; HashMap iteration gives no fixed
     * order.
     */
    public void registerMappedReceivers() {
        for (Map.Entry<BroadcastReceiver, List<String>> entry : receiverActions.entrySet()) {
            BroadcastReceiver br = entry.getKey();
            List<String> actions = entry.getValue();
            IntentFilter intentFilter = new IntentFilter();
            for (String action : actions) {
                intentFilter.addAction(action);
            }
            // 注冊Receiver. The app's own actions and the system's phone broadcasts; none from other apps.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                ApplicationEx.getInstance().registerReceiver(br, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                ApplicationEx.getInstance().registerReceiver(br, intentFilter);
            }
        }
    }
}
