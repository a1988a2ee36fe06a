/*
 * Sends three app targets to CloudScanner.scan against the NetTestSupport server and checks the
 * score it reports for each package. It then checks that the verdict is cached, so the local
 * markKnownViruses look-up finds the bad app too.
 */
package com.security.antivirus.scan.net;

import com.security.antivirus.scan.TestApp;
import com.security.antivirus.scan.cache.CloudScanner;
import com.security.antivirus.scan.engine.storage.model.AppInfoModel;
import com.security.antivirus.scan.engine.storage.model.ScanReport;
import com.security.antivirus.scan.engine.storage.model.ScanTarget;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class CloudScannerTest {
    @Rule
    public final NetTestSupport server = new NetTestSupport();

    /**
     * Keys the report's models by package name; a later model with the same name replaces an
     * earlier one.
     */
    private static Map<String, AppInfoModel> byPackage(ScanReport report) {
        Map<String, AppInfoModel> map = new HashMap<>();
        for (AppInfoModel model : report.getAppModels()) {
            map.put(model.getPkgName(), model);
        }
        return map;
    }

    @Test
    public void scoresTheAppsAndCachesTheVerdicts() throws Exception {
        List<ScanTarget> targets = Arrays.asList(
                new ScanTarget("com.example.fakebank", "/data/app/fakebank/base.apk", 1L),
                new ScanTarget("com.whatsapp", "/data/app/whatsapp/base.apk", 2L),
                new ScanTarget("org.unknown.app", "/data/app/unknown/base.apk", 3L));

        // scan returns the report directly, so its scores are checked without waiting.
        ScanReport report = CloudScanner.scan(targets);

        Map<String, AppInfoModel> models = byPackage(report);
        assertEquals(9, models.get("com.example.fakebank").getRiskScore());
        assertEquals("Android.Trojan.FakeBank", models.get("com.example.fakebank").getVirusName());
        assertEquals(0, models.get("com.whatsapp").getRiskScore());
        // The scores are 9 for the black-listed app, 0 for the white-listed one and -1 for a
        // package the server does not know.
        assertEquals(-1, models.get("org.unknown.app").getRiskScore());
        // the verdicts are cached (in the background): a local look-up then knows the bad app
        NetTestSupport.await(() -> byPackage(CloudScanner.markKnownViruses(targets))
                .get("com.example.fakebank").getRiskScore() == 9);
    }
}
