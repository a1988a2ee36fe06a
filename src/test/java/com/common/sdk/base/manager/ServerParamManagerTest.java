package com.common.sdk.base.manager;

import com.security.antivirus.scan.TestApp;
import com.security.antivirus.scan.net.NetTestSupport;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class ServerParamManagerTest {
    private StandInServer server;
    private Locale locale;

    @Before
    public void startServer() throws Exception {
        server = NetTestSupport.startServer();
        locale = Locale.getDefault();
        CommonSDK.mContext = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        Locale.setDefault(locale);
        NetTestSupport.stopServer(server);
    }

    @Test
    public void storesTheParamsOfTheCountryAndThoseWithoutACountryCode() throws Exception {
        // no entry for FR: the server answers its defaults without a country_code
        Locale.setDefault(Locale.FRANCE);
        final ServerParamManager manager = ServerParamManager.getInstance();
        NetTestSupport.await(() -> manager.getInt("ad_interval", 0) == 30);

        Locale.setDefault(Locale.US);
        manager.tryRefreshData(true);
        NetTestSupport.await(() -> manager.getInt("ad_interval", 0) == 45);
        assertEquals("US", AnalyticsManager.getCountryCode());
        assertEquals(2, server.count("get_server_param"));
    }
}
