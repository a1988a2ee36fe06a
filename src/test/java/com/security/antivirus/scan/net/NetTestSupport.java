package com.security.antivirus.scan.net;

import android.os.Looper;

import com.common.sdk.base.util.ServerAddress;

import java.util.concurrent.Callable;

import stubs.server.StandInServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts the stand-in server on loopback and points the app's server calls at it. */
public class NetTestSupport {

    public static StandInServer startServer() throws Exception {
        StandInServer server = StandInServer.start();
        System.setProperty(ServerAddress.PROPERTY, server.url());
        return server;
    }

    public static void stopServer(StandInServer server) {
        System.clearProperty(ServerAddress.PROPERTY);
        if (server != null) {
            server.stop();
        }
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
