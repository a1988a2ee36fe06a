/*
 * Runs VirusDbVersionManager's server check against the NetTestSupport server and waits until
 * last_time_update_from_server is stamped in PrefsManager. It then checks the stored version, the
 * version state and how many get_virus_version requests the server counted.
 */
package com.security.antivirus.scan.net;

import com.security.antivirus.scan.TestApp;
import com.security.antivirus.scan.manager.PrefsManager;
import com.security.antivirus.scan.manager.VirusDbVersionManager;
import com.security.antivirus.scan.util.ApiClient;

import okhttp3.Dispatcher;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class VirusDbVersionManagerTest {
    @Rule
    public final NetTestSupport server = new NetTestSupport();

    @Test
    public void storesTheServerVersionAndReportsAnUpdate() throws Exception {
        VirusDbVersionManager manager = VirusDbVersionManager.getInstance();
        manager.checkServerUpdate();

        NetTestSupport.await(() -> PrefsManager.getLong("last_time_update_from_server", 0) > 0);
        assertEquals("VER20261201", manager.getServerVersion());
        // After the check, the version state reads 1.
        assertEquals(1, manager.getVersionState());
        assertEquals(1, server.get().count("get_virus_version"));
    }

    @Test
    public void aSecondCheckWhileTheFirstIsPendingSendsNoSecondRequest() throws Exception {
        VirusDbVersionManager manager = VirusDbVersionManager.getInstance();
        manager.checkServerUpdate();
        // The second call comes straight after the first, while its request may still be in
        // flight.
        manager.checkServerUpdate();

        Dispatcher calls = ApiClient.createHttpClient().dispatcher();
        NetTestSupport.await(() -> PrefsManager.getLong("last_time_update_from_server", 0) > 0
                && calls.runningCallsCount() + calls.queuedCallsCount() == 0);
        assertEquals(1, server.get().count("get_virus_version"));
    }
}
