package com.security.antivirus.scan.net;

import com.security.antivirus.scan.app.ApplicationEx;

/** ApplicationEx without its start-up work, so a test runs only the job it drives. */
public class NetTestApp extends ApplicationEx {
    @Override
    public void onCreate() {
        try {
            NetTestSupport.useApplication();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
