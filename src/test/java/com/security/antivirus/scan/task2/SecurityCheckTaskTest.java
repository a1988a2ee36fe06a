/*
 * Checks that the Wi-Fi encryption check calls an open network unsafe and a WPA2 one safe. check()
 * sets up a shadow connection and one scan result that share a BSSID, so both describe the same
 * network. It then runs a SecurityCheckTask for ACTION_WIFI_ENCRYPT and returns isSafe from its
 * result.
 */
package com.security.antivirus.scan.task2;

import android.net.wifi.WifiInfo;

import com.security.antivirus.scan.TestApp;
import com.security.antivirus.scan.util.WifiUtils;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class SecurityCheckTaskTest {

    private static boolean check(String capabilities) {
        String bssid = "02:00:00:00:00:01";
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setBSSID(bssid);
        shadowOf(WifiUtils.wifiManager).setConnectionInfo(info);
        // Only the capabilities string changes between calls: "[ESS]" names no security scheme,
        // while "[WPA2-PSK-CCMP][ESS]" names WPA2 with CCMP.
        shadowOf(WifiUtils.wifiManager).setScanResults(Collections.singletonList(
                ShadowScanResult.newInstance("Cafe", bssid, capabilities, -50, 2412)));
        SecurityCheckTask task = new SecurityCheckTask(TimedAction.ActionType.ACTION_WIFI_ENCRYPT, null);
        task.run();
        return task.createResult().isSafe;
    }

    @Test
    public void openWifiIsUnsafeAndWpa2IsSafe() {
        assertFalse(check("[ESS]"));
        assertTrue(check("[WPA2-PSK-CCMP][ESS]"));
    }
}
