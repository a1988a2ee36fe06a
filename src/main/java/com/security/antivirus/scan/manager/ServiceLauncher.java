/*
 * Starts the app's services by numeric type, 1 for KeepAliveService and 2 for
 * ForegroundToolBarService, but only when the system's running-service list shows no instance of
 * that class in the app's own process. startAllServices runs ensureServiceRunning for every
 * registered type. ensureServiceRunning checks, optionally starts, and reports whether the service
 * was already running. The toolbar service also needs the notification preference and a server
 * config flag to allow it.
 */
package com.security.antivirus.scan.manager;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;

import com.security.antivirus.scan.log.LogUtil;
import com.security.antivirus.scan.service.ForegroundToolBarService;
import com.security.antivirus.scan.service.KeepAliveService;
import com.security.antivirus.scan.util.ScreenUtil;

import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class ServiceLauncher {
    /**
     * Maps each type to the class name used for the running check; a type here also needs a case
     * in the intent switch of ensureServiceRunning to ever be started.
     */
    private static SparseArray<String> serviceClassNames = new SparseArray<String>() {
        {
            super.put(1, KeepAliveService.class.getName());
            super.put(2, ForegroundToolBarService.class.getName());
        }
    };

    public static void startAllServices(Context context) {
        for (int i = 0; i < serviceClassNames.size(); i++) {
            ensureServiceRunning(context, serviceClassNames.keyAt(i), null);
        }
    }

    public static boolean ensureServiceRunning(Context context, int serviceType, Map<String, String> params) {
        return ensureServiceRunning(context, serviceType, params, true);
    }

    /**
     * Returns whether the service was already running, not whether a start succeeded. Any
     * exception is swallowed, and the flag as computed so far is returned.
     */
    public static boolean ensureServiceRunning(Context context, int serviceType, Map<String, String> params, boolean startIfNotAlive) {
        boolean isAlive = false;
        try {
            boolean toolBarState;
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<RunningServiceInfo> runningServices = manager.getRunningServices(Integer.MAX_VALUE);
            // An unknown type gets "", which matches no running class and builds no intent, so
            // nothing is started.
            String serviceClassName = serviceClassNames.get(serviceType, "");
            if (runningServices != null) {
                for (RunningServiceInfo service : runningServices) {
                    // Only services whose process name equals the package name count, so one
                    // running in a separately named process is seen as not alive.
                    if (!service.process.equals(context.getPackageName())) {
                        continue;
                    }
                    if (service.service.getClassName().equals(serviceClassName)) {
                        isAlive = true;
                        break;
                    }
                }
            }
            LogUtil.logDebug("-toolbar-", "service is Alive" + isAlive);
            if (!isAlive && startIfNotAlive) {
                Intent serviceIntent;
                switch (serviceType) {
                    case 1:
                        serviceIntent = new Intent(context, KeepAliveService.class);
                        break;
                    case 2:
                        serviceIntent = new Intent(context, ForegroundToolBarService.class);
                        break;
                    default:
                        serviceIntent = null;
                        break;
                }
                if (serviceIntent != null) {
                    if (params != null) {
                        // Each params entry becomes a string extra on the start intent.
                        for (Entry<String, String> entry : params.entrySet()) {
                            serviceIntent.putExtra((String) entry.getKey(), (String) entry.getValue());
                        }
                    }
                    switch (serviceType) {
                        case 1:
                            try {
                                context.startService(serviceIntent);
                                return isAlive;
                            } catch (Exception e) {
                                return isAlive;
                            }
                        case 2:
                            toolBarState = PrefsManager.getBoolean("NOTIFICATION_ENABLED", true);
                            // Both the notification preference, on by default, and the server flag
                            // must be true; otherwise the toolbar service is left stopped.
                            if (toolBarState && ((Boolean) ServerConfigManager.getInstance().getValue("", Boolean.class)).booleanValue() ) {
                                // From Oreo on, startForegroundService is the call Android allows
                                // for starting a service that will promote itself to the
                                // foreground.
                                if (ScreenUtil.isAtLeastOreo()) {
                                    context.startForegroundService(serviceIntent);
                                } else {
                                    context.startService(serviceIntent);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        } catch (Exception e3) {
        }
        return isAlive;
    }
}
