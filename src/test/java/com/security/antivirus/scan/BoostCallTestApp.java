package com.security.antivirus.scan;

import com.security.antivirus.scan.app.ApplicationEx;

import java.lang.reflect.Field;

/** ApplicationEx without its start-up work; ApplicationEx.getInstance() returns it. */
public class BoostCallTestApp extends ApplicationEx {
    @Override
    public void onCreate() {
        try {
            Field instance = ApplicationEx.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, this);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
