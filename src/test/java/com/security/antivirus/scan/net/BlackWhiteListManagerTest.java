/*
 * Checks BlackWhiteListManager against the server that NetTestSupport starts for each test. A
 * forced refresh fills the white list with package names and the black list with signatures that
 * carry a score and a virus name. With no network and stored lists past their refresh time, the
 * stored JSON in PrefsManager still serves. A task that throws on AsyncExecutor's queue does not
 * stop a later fetch, and each test begins and ends with the manager's singleton reset.
 */
package com.security.antivirus.scan.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.text.format.DateUtils;

import com.security.antivirus.scan.TestApp;
import com.security.antivirus.scan.concurrent.AsyncExecutor;
import com.security.antivirus.scan.manager.BlackWhiteListManager;
import com.security.antivirus.scan.manager.PrefsManager;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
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
public class BlackWhiteListManagerTest {
    @Rule
    public final NetTestSupport server = new NetTestSupport();

    @Before
    public void setUp() {
        TestApp.resetSingletons(BlackWhiteListManager.class); // not yet loaded, as at the app's start
    }

    @After
    public void tearDown() {
        TestApp.resetSingletons(BlackWhiteListManager.class); // none left waiting for a fetch that never ran
    }

    @Test
    public void loadsTheListsFromTheServer() throws Exception {
        BlackWhiteListManager manager = BlackWhiteListManager.getInstance();
        // The lists arrive asynchronously after this call, hence the await below.
        manager.refresh(true);

        // The server's black list has two signatures, so reaching that size is the sign the fetch
        // finished.
        NetTestSupport.await(() -> manager.getBlackList().size() == 2);
        assertTrue(manager.getWhiteList().contains("com.whatsapp"));
        BlackWhiteListManager.VirusSignature fakeBank = null;
        for (BlackWhiteListManager.VirusSignature s : manager.getBlackList()) {
            if (s.packageName.equals("com.example.fakebank")) {
                fakeBank = s;
            }
        }
        // fakeBank stays null if the package is missing, and this line then fails with a
        // NullPointerException rather than an assertion message.
        assertEquals(9, fakeBank.score);
        assertEquals("Android.Trojan.FakeBank", fakeBank.virusName);
    }

    /** Offline, with stored lists past their refresh time: the stored lists still serve. */
    @Test
    public void staleStoredListsServeWhileOffline() throws Exception {
        // The stored form the manager reads: a white array of package names and a black array of
        // objects with hash, score, virus_name, package_name and behavior.
        PrefsManager.putString("white_and_black_list_from_backend", "{\"white\":[\"org.trusted.app\"],"
                + "\"black\":[{\"hash\":\"h1\",\"score\":9,\"virus_name\":\"Named.Virus\","
                + "\"package_name\":\"org.named.bad\",\"behavior\":\"\"}]}");
        // Stamped 9 hours back from now.
        PrefsManager.putLong("white_and_black_list_from_backend_time", System.currentTimeMillis() - 9 * DateUtils.HOUR_IN_MILLIS);
        Context app = RuntimeEnvironment.getApplication();
        // With no active network, the refresh cannot reach the server.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        BlackWhiteListManager manager = BlackWhiteListManager.getInstance();
        manager.getWhiteList(); // the first use refreshes
        CountDownLatch fetchDone = new CountDownLatch(1);
        AsyncExecutor.enqueue(fetchDone::countDown); // the serial queue runs it after the fetch
        assertTrue(fetchDone.await(10, TimeUnit.SECONDS));
        // Only the stored entries show, so nothing replaced or cleared them.
        assertEquals(List.of("org.trusted.app"), manager.getWhiteList());
        assertEquals(1, manager.getBlackList().size());
        assertEquals("org.named.bad", manager.getBlackList().iterator().next().packageName);
    }

    /** A queued task that fails before the lists' fetch: the fetch still runs and the lists come. */
    @Test
    public void listsComeAfterAFailingQueuedTask() throws Exception {
        // This throwing task is queued ahead of the fetch that refresh() enqueues.
        AsyncExecutor.enqueue(() -> {
            throw new IllegalStateException("a failing task");
        });
        BlackWhiteListManager manager = BlackWhiteListManager.getInstance();
        manager.refresh(true);
        NetTestSupport.await(() -> manager.getBlackList().size() == 2);
    }
}
