package com.security.antivirus.scan.net;

import com.security.antivirus.scan.TestApp;
import com.security.antivirus.scan.manager.PrefsManager;
import com.security.antivirus.scan.manager.VirusDbVersionManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class VirusDbVersionManagerTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = NetTestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        NetTestSupport.stopServer(server);
    }

    @Test
    public void storesTheServerVersionAndReportsAnUpdate() throws Exception {
        VirusDbVersionManager manager = VirusDbVersionManager.getInstance();
        manager.checkServerUpdate();

        NetTestSupport.await(() -> PrefsManager.getLong("last_time_update_from_server", 0) > 0);
        assertEquals("VER20261201", manager.getServerVersion());
        assertEquals(1, manager.getVersionState());
        assertEquals(1, server.count("get_virus_version"));
    }
}
