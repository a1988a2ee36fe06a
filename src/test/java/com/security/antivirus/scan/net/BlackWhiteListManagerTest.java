package com.security.antivirus.scan.net;

import com.security.antivirus.scan.TestApp;
import com.security.antivirus.scan.manager.BlackWhiteListManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class BlackWhiteListManagerTest {
    @Rule
    public final NetTestSupport server = new NetTestSupport();

    @Test
    public void loadsTheListsFromTheServer() throws Exception {
        BlackWhiteListManager manager = BlackWhiteListManager.getInstance();
        manager.refresh(true);

        NetTestSupport.await(() -> manager.getBlackList().size() == 2);
        assertTrue(manager.getWhiteList().contains("com.whatsapp"));
        BlackWhiteListManager.VirusSignature fakeBank = null;
        for (BlackWhiteListManager.VirusSignature s : manager.getBlackList()) {
            if (s.packageName.equals("com.example.fakebank")) {
                fakeBank = s;
            }
        }
        assertEquals(9, fakeBank.score);
        assertEquals("Android.Trojan.FakeBank", fakeBank.virusName);
    }
}
