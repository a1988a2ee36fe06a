/*
 * Checks NetworkUtils against Robolectric's shadow ConnectivityManager by swapping the active
 * network three times within one test. The sequence is a connected Wi-Fi, then a connected LTE
 * mobile network, then a disconnected Wi-Fi. After each swap it asserts the connection helpers and
 * the numeric type code.
 */
package com.security.antivirus.scan.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilsTest {

    /**
     * Both the detailed state and the coarse state follow the connected flag, so they never
     * disagree. The availability argument is always true, which leaves the connected flag as the
     * only thing that varies.
     */
    private static NetworkInfo network(int type, int subType, boolean connected) {
        return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, subType, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    @Test
    public void wifiCountsOnlyWhenTheActiveNetworkIsAConnectedWifi() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo wifi = network(ConnectivityManager.TYPE_WIFI, 0, true);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        assertTrue(NetworkUtils.isWifiConnected(context));
        // getNetworkType maps each case to a small code: 1 for Wi-Fi here, 4 for mobile LTE below,
        // and 0 for null.
        assertEquals(1, NetworkUtils.getNetworkType(wifi));

        NetworkInfo lte = network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true);
        shadowOf(cm).setActiveNetworkInfo(lte);
        assertFalse(NetworkUtils.isWifiConnected(context));
        assertTrue(NetworkUtils.isNetworkConnected(context));
        assertEquals(4, NetworkUtils.getNetworkType(lte));

        // The active network here is still Wi-Fi but disconnected, and isNetworkConnected returns
        // false. So having an active network is not enough; its state must be connected.
        shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, 0, false));
        assertFalse(NetworkUtils.isNetworkConnected(context));
        // A null NetworkInfo yields 0 rather than an exception.
        assertEquals(0, NetworkUtils.getNetworkType(null));
    }
}
