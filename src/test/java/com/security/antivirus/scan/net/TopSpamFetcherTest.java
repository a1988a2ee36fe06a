/*
 * Sets the phone's network country to gb, asks TopSpamFetcher for the top spam numbers from the
 * NetTestSupport server and checks the single number returned, with its top-spam flag and update
 * time. The callback stores either outcome in an AtomicReference that the test polls.
 */
package com.security.antivirus.scan.net;

import com.security.antivirus.scan.TestApp;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.security.antivirus.scan.caller.a.IdentifyNumber;
import com.security.antivirus.scan.caller.util.TopSpamFetcher;
import com.security.antivirus.scan.util.ResultCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class TopSpamFetcherTest {
    @Rule
    public final NetTestSupport server = new NetTestSupport();

    @Test
    public void returnsTheSpamNumbersOfTheNetworkCountry() throws Exception {
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        // The country is set through the TelephonyManager shadow before the fetch starts.
        shadowOf(tm).setNetworkCountryIso("gb");
        final AtomicReference<List<IdentifyNumber>> result = new AtomicReference<>();

        TopSpamFetcher.fetchTopSpamNumbers(new ResultCallback<List<IdentifyNumber>>() {
            @Override
            public void onSuccess(List<IdentifyNumber> numbers) {
                result.set(numbers);
            }

            @Override
            public void onError(Exception e) {
                // An error stores an empty list, so the wait ends at once and the size check fails
                // instead of the wait timing out.
                result.set(new ArrayList<IdentifyNumber>());
            }
        });

        // Polling with the main looper idled lets the callback run even if it is posted to the
        // main thread.
        NetTestSupport.await(() -> result.get() != null);
        assertEquals(1, result.get().size());
        IdentifyNumber number = result.get().get(0);
        assertEquals("2079460958", number.number);
        assertTrue(number.topSpam);
        assertEquals(1765843200L, number.updateTime);
    }
}
