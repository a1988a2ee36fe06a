/*
 * Reads saved and connected Wi-Fi details through a shared WifiManager: configured networks, the
 * current BSSID, SSID and security type, and whether a saved network uses a key. getSavedWifiList
 * turns configurations into WifiItem entries, which take their last-connect time and password
 * state from SecurityLogManager when a log exists and otherwise from hasSavedPassword. Most
 * queries catch their own exceptions and return a default.
 */
package com.security.antivirus.scan.util;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.text.TextUtils;

import com.security.antivirus.scan.app.ApplicationEx;
import com.security.antivirus.scan.data.dao.SecurityLogManager;
import com.security.antivirus.scan.model.entity.ScanLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public final class WifiUtils {
    /**
     * Resolved once, when the class loads, from the application context, so ApplicationEx must
     * exist before the first use.
     */
    public static final WifiManager wifiManager = (WifiManager) ApplicationEx.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);

    /**
     * With filtering, the saved list goes through BrowserHistory.filterOldItems. Without it, the
     * list is returned as it is.
     */
    public static ArrayList<WifiItem> getWifiList(boolean needFilter) {
        List<WifiItem> rawList = getSavedWifiList();
        if (needFilter) {
            return BrowserHistory.filterOldItems(rawList);
        } else {
            // The cast holds because getSavedWifiList always builds an ArrayList.
            return (ArrayList<WifiItem>) rawList;
        }
    }

    /**
     * Copies the result into a new list. A null result makes addAll throw inside the try, so the
     * caller gets an empty list, never null.
     */
    public static List<WifiConfiguration> getConfiguredNetworks() {
        List<WifiConfiguration> list = new ArrayList<WifiConfiguration>();
        try {
            List<WifiConfiguration> configuredList = wifiManager
                    .getConfiguredNetworks();
            list.addAll(configuredList);
        } catch (Exception e) {
        }
        return list;
    }

    public static String getConnectedBssid() {
        WifiInfo wi = wifiManager.getConnectionInfo();
        // "NULL" is returned only when there is no connection info.
        String bssid = "NULL";
        if (wi != null) {
            bssid = wi.getBSSID();
        }
        return bssid;
    }

    public static String getConnectedSsid() {
        WifiInfo wi = wifiManager.getConnectionInfo();
        String ssid = "NULL";
        if (wi != null) {
            ssid = wi.getSSID();
        }
        return ssid;
    }

    public static boolean isLegacyWifiApi() {
        return false;
    }

    public static boolean isModernWifiApi() {
        return !isLegacyWifiApi();
    }

    // Returns 3 for WPA2, 2 for WPA, 1 for WEP, 0 for open, -1 if unknown
    public static int getConnectedSecurityType() {
        // Looks up the connected BSSID in the latest scan results. It retries up to 10 times with
        // a 500 ms sleep, so it can block the calling thread for about 5 seconds.
        WifiInfo wi = null;
        int securityType = -1;
        wi = wifiManager.getConnectionInfo();
        if (wi != null) {
            String connectedBSSID = wi.getBSSID();
            int curRetryCount = 0;
            while (curRetryCount < 10) {
                List<ScanResult> sl = null;
                try {
                    sl = wifiManager.getScanResults();
                } catch (Exception e) {
                    return securityType;
                }

                // A null scan list ends the retries at once and gives -1. A thrown error returns
                // -1 directly.
                if (sl == null) {
                    break;
                }
                int scanCount = sl.size();
                String capabilities = null;
                for (int i = 0; i < scanCount; ++i) {
                    ScanResult sr = sl.get(i);
                    if (sr.BSSID.equals(connectedBSSID)) {
                        capabilities = sr.capabilities;
                        break;
                    }
                }
                if (capabilities != null) {
                    // WPA2 is checked first because its capability text also contains "WPA".
                    if (capabilities.contains("WPA2")) {
                        securityType = 3;
                    } else if (capabilities.contains("WPA")) {
                        securityType = 2;
                    } else {
                        if (capabilities.contains("WEP")) {
                            securityType = 1;
                        } else {
                            securityType = 0;
                        }
                    }
                    return securityType;
                }
                // The BSSID was not found in this scan, so it waits and reads the results again.
                SystemClock.sleep(500);
                curRetryCount++;
            }
        }
        return securityType;
    }

    public static boolean isHiddenNetworkSupported() {
        return false;
    }

    public static String normalizeSsid(String ssid) {
        String wifiName = "";

        if (TextUtils.isEmpty(ssid)) {
            wifiName = "";
        } else {
            // Removes every quote character. It then blanks the placeholder values "<unknown
            // ssid>", "0x" and "0x16". For example, "\"Home\"" gives "Home".
            wifiName = ssid.replace("\"", "");
            if (wifiName.equals("<unknown ssid>")) {
                wifiName = "";
            }

            if (wifiName.equals("0x")) {
                wifiName = "";
            }

            if (wifiName.equals("0x16")) {
                wifiName = "";
            }
        }
        return wifiName;
    }


    /**
     * Returns the opposite of KeyMgmt.NONE (bit 0 of allowedKeyManagement) for the first
     * configuration with status 0 (Status.CURRENT) whose SSID matches, ignoring case and quotes.
     * In every other case, including no match, an SSID of two characters or fewer, or an error, it
     * returns true.
     */
    public static boolean hasSavedPassword(String ssid) {
        try {
            List<WifiConfiguration> configuredWifi = wifiManager
                    .getConfiguredNetworks();
            if (ssid != null && ssid.length() > 2) {
                // Strips one pair of surrounding quotes. For example, "\"Cafe\"" becomes "Cafe",
                // to match the unquoted configured SSID.
                if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
                    ssid = ssid.substring(1, ssid.length() - 1);
                }

                if (configuredWifi != null && configuredWifi.size() > 0) {
                    for (WifiConfiguration wifi : configuredWifi) {

                        if (wifi != null && wifi.status == 0) {
                            String wssid = null;
                            if (!TextUtils.isEmpty(wifi.SSID)) {
                                wssid = wifi.SSID;
                                if (wifi.SSID.startsWith("\"")
                                        && wifi.SSID.endsWith("\"")) {
                                    wssid = wifi.SSID.substring(1,
                                            wifi.SSID.length() - 1);
                                }
                            }
                            if (TextUtils.isEmpty(ssid) || ssid.equalsIgnoreCase(wssid)) {
                                // An open network has only NONE set, so it gives false. A network
                                // with a WPA or other key gives true.
                                return !wifi.allowedKeyManagement.get(0);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return true;
    }

    public static List<WifiItem> getSavedWifiList() {
        List<WifiItem> list = new ArrayList<WifiItem>();
        try {
            List<WifiConfiguration> configuredList = WifiUtils.getConfiguredNetworks();
            if (configuredList.isEmpty()) {
                return list;
            }

            for (WifiConfiguration wificonf : configuredList) {
                // A configuration is kept if its status is not 0. With status 0 it is kept only
                // when hasSavedPassword is false, because hasSavedPassword gives true for any SSID
                // that has no status-0 match.
                if (wificonf.status != 0 || !hasSavedPassword(wificonf.SSID)) {
                    WifiItem wifiItem = new WifiItem(wificonf);
                    list.add(wifiItem);
                }
            }
        } catch (Exception e) {
        }
        return list;
    }

    public static String intToIp(int host) {

        return ((host >> 24) & 0xff) + "." + ((host >> 16) & 0xff) + "."
                + ((host >> 8) & 0xff) + "." + ((host) & 0xff);
    }

    /**
     * A saved network entry that sorts most recently connected first. Its time and password flag
     * come from the security log when one exists.
     */
    public static class WifiItem extends BrowserHistory.CheckableItem implements Serializable,
            Comparable {
        public long lastConnectTime = 0L;
        public boolean hasPassword = false;
        public String ssid;
        public int networkId;

        public WifiItem(WifiConfiguration wificonf) {
            ssid = wificonf.SSID;
            networkId = wificonf.networkId;

            // The log's last id is taken as the last-connect time. Boolean.valueOf reads boolText
            // as true only for "true", ignoring case.
            ScanLog scanLog = SecurityLogManager.getInstance().getLogByKey(ssid);
            if (scanLog != null && scanLog.ids.size() > 0) {
                lastConnectTime = scanLog.ids.get(scanLog.ids.size() - 1);
                hasPassword = Boolean.valueOf(scanLog.boolText);
            } else {
                hasPassword = WifiUtils.hasSavedPassword(ssid);
                lastConnectTime = 0L;
            }
        }

        @Override
        public String toString() {
            return "isChecked " + checked + " hasPwd "
                    + hasPassword + " SSID " + ssid
                    + " lastConnectTime "
                    + TimeUtil.formatTime(lastConnectTime);
        }

        /**
         * Orders by descending lastConnectTime. For example, 200 sorts before 100, and entries
         * with no log, at time 0, come last.
         */
        @Override
        public int compareTo(Object another) {
            WifiItem o = (WifiItem) another;
            long compareTime = o.lastConnectTime;

            if (this == another) {
                return 0;
            } else {
                if (lastConnectTime < compareTime) {
                    return 1;
                } else if (lastConnectTime > compareTime) {
                    return -1;
                } else {
                    return 0;
                }
            }
        }
    }

}
