/*
 * Sends the PIN, or a pattern image, by mail through PasswordRetriever. It checks both the
 * StatusHolder event posted afterwards and the last mail the NetTestSupport server recorded. The
 * test object subscribes itself to the default EventBus around each test, so each status reaches
 * the results list.
 */
package com.security.antivirus.scan.net;

import com.security.antivirus.scan.TestApp;
import com.security.antivirus.scan.animation.PasswordRetriever;
import com.security.antivirus.scan.event.StatusHolder;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.server.StandInServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class PasswordRetrieverTest {
    @Rule
    public final NetTestSupport server = new NetTestSupport();
    /**
     * Copy-on-write because the subscriber can be called on the posting thread, which need not be
     * the test thread that reads the list.
     */
    private final List<StatusHolder.Status> results = new CopyOnWriteArrayList<>();

    @Before
    public void register() {
        EventBus.getDefault().register(this);
    }

    @After
    public void unregister() {
        // Unregistered after each test, so this instance stops receiving events in later tests.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onStatus(StatusHolder holder) {
        results.add(holder.status);
    }

    @Test
    public void mailsThePin() throws Exception {
        PasswordRetriever.retrieveByEmail("pin.owner@example.org", "2580");

        // Waits for the first status, which must be SUCCCESS, before the recorded mail is read.
        NetTestSupport.await(() -> !results.isEmpty());
        assertEquals(StatusHolder.Status.SUCCCESS, results.get(0));
        // Reads the last mail the server recorded and checks its recipient and PIN against what
        // was sent.
        StandInServer.Mail mail = server.get().mails().get(server.get().mails().size() - 1);
        assertEquals("pin.owner@example.org", mail.to);
        assertEquals("2580", mail.password);
    }

    @Test
    public void mailsThePatternImage() throws Exception {
        // The image is written to the app's files directory and must arrive byte for byte
        // unchanged.
        File image = new File(RuntimeEnvironment.getApplication().getFilesDir(), "ZZ1.png");
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n', 0, 1, 2, 3};
        Files.write(image.toPath(), png);

        PasswordRetriever.retrieveFileByEmail("pattern.owner@example.org", image);

        NetTestSupport.await(() -> !results.isEmpty());
        assertEquals(StatusHolder.Status.SUCCCESS, results.get(0));
        StandInServer.Mail mail = server.get().mails().get(server.get().mails().size() - 1);
        assertEquals("pattern.owner@example.org", mail.to);
        assertArrayEquals(png, mail.image);
    }
}
