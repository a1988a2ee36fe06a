/*
 * Kills the app's own process in a background job, but only when the server configuration value
 * read as a Boolean is true.
 */
package com.security.antivirus.scan.manager;

import com.security.antivirus.scan.concurrent.AsyncExecutor;
import com.security.antivirus.scan.concurrent.DelayedJob;

public class ProcessKiller {

    public static void killCurrentProcess() {
        if (ServerConfigManager.getInstance().getValue("", Boolean.class)) {
            // Scheduled with zero delay on the async executor instead of running on the calling
            // thread.
            AsyncExecutor.schedule(0, new DelayedJob("tryKillProcess") {
                @Override
                public void doWork() {
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            });
        }
    }
}
