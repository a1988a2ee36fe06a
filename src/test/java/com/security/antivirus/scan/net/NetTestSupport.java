package com.security.antivirus.scan.net;

import android.os.Looper;

import com.common.sdk.base.util.ServerAddress;

import java.util.concurrent.Callable;

import org.junit.rules.ExternalResource;

import stubs.server.StandInServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** A test rule: the stand-in server on loopback for each test, with the app's server calls pointed at it. */
public class NetTestSupport extends ExternalResource {
    private StandInServer server;

    @Override
    protected void before() throws Throwable {
        server = StandInServer.start();
        System.setProperty(ServerAddress.PROPERTY, server.url());
    }

    @Override
    protected void after() {
        System.clearProperty(ServerAddress.PROPERTY);
        server.stop();
    }

    public StandInServer get() {
        return server;
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for the server call");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
