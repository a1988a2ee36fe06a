package com.common.sdk.base.manager;

import com.common.sdk.base.data.ContentManager;
import com.security.antivirus.scan.TestApp;
import com.security.antivirus.scan.manager.ServerConfigManager;
import com.security.antivirus.scan.net.NetTestSupport;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class ServerParamManagerTest {
    @Rule
    public final NetTestSupport server = new NetTestSupport();
    private Locale locale;

    @Before
    public void setUp() {
        locale = Locale.getDefault();
        CommonSDK.mContext = RuntimeEnvironment.getApplication();
        // A fresh install: no params fetched yet (the SDK's store outlives an earlier test's app).
        TestApp.resetSingletons(ServerParamManager.class, ServerConfigManager.class);
        ContentManager store = ContentManager.getManager(CommonSDK.mContext);
        store.put("key_server_config_string", "");
        store.put("key_server_config_last_time", 0L);
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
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
        assertEquals(2, server.get().count("get_server_param"));
    }

    /** On a fresh install the config counts as valid only once the server's params have come (the splash waits for them till then). */
    @Test
    public void configIsValidOnlyOnceTheParamsHaveCome() throws Exception {
        ServerConfigManager config = ServerConfigManager.getInstance();
        assertFalse("valid before any params came", config.hasValidConfigData());
        NetTestSupport.await(config::hasValidConfigData);
    }
}
