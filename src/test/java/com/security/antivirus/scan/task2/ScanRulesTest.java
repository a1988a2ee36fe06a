package com.security.antivirus.scan.task2;


import com.security.antivirus.scan.cache.AppInfoCache;
import com.security.antivirus.scan.db.ScanCacheDbHelper;
import com.security.antivirus.scan.engine.storage.model.entity.ScanCache2;
import com.security.antivirus.scan.engine.storage.model.entity.ThreatItem;
import com.security.antivirus.scan.manager.BlackWhiteListManager;
import com.security.antivirus.scan.manager.PrefsManager;
import com.security.antivirus.scan.TestApp;
import com.security.antivirus.scan.net.NetTestSupport;

import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The virus step of the full scan: black list by name, local scan cache, cloud, whitelist. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class ScanRulesTest {
    @Rule
    public final NetTestSupport server = new NetTestSupport();

    @Before
    public void seedLists() {
        // Fresh server lists in the cache, so nothing is fetched: one trusted app, one named virus.
        PrefsManager.putString("white_and_black_list_from_backend", "{\"white\":[\"org.trusted.app\"],"
                + "\"black\":[{\"hash\":\"h1\",\"score\":9,\"virus_name\":\"Named.Virus\","
                + "\"package_name\":\"org.named.bad\",\"behavior\":\"\"}]}");
        PrefsManager.putLong("white_and_black_list_from_backend_time", System.currentTimeMillis());
        BlackWhiteListManager.getInstance().refresh(true);
    }

    private static void cache(String pkg, int score) {
        ScanCacheDbHelper.getScanCacheDao().insertOrReplace(ScanCache2.create(pkg, "md5-" + pkg, score, "Cached.Virus"));
    }

    /** Runs the full scan's virus step (flags 8 and 64) over the installed apps. */
    private static Set<String> scan() {
        AppInfoCache.getInstance().clearPackageCache();
        RiskCountTask task = new RiskCountTask(null, 72);
        task.run();
        Set<String> found = new HashSet<>();
        for (ThreatItem item : task.threats) {
            found.add(item.packageName);
        }
        return found;
    }

    @Test
    public void badAppIsFoundByName() {
        TestApp.install("org.named.bad", null);
        assertTrue(scan().contains("org.named.bad"));
    }

    @Test
    public void badAppIsFoundByCache() {
        TestApp.install("org.cached.bad", null);
        cache("org.cached.bad", 9);
        assertTrue(scan().contains("org.cached.bad"));
    }

    @Test
    public void badAppIsFoundByCloud() {
        // known_apps.txt of the stand-in server scores it 8; neither list nor cache knows it.
        TestApp.install("com.example.smsthief", null);
        assertTrue(scan().contains("com.example.smsthief"));
    }

    @Test
    public void whitelistedAppIsNotFound() {
        TestApp.install("org.trusted.app", null);
        cache("org.trusted.app", 9);
        assertFalse(scan().contains("org.trusted.app"));
    }
}
