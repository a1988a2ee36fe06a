package com.security.antivirus.scan.locker;

import com.security.antivirus.scan.app.ApplicationEx;

import java.lang.reflect.Field;

/** ApplicationEx without its start-up work; singletons can be dropped between tests. */
public class LockTestApp extends ApplicationEx {
    @Override
    public void onCreate() {
        setStatic(ApplicationEx.class, "instance", this);
    }

    public static void resetSingletons(Class<?>... classes) {
        for (Class<?> c : classes) {
            setStatic(c, "instance", null);
        }
    }

    private static void setStatic(Class<?> c, String name, Object value) {
        try {
            Field field = c.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
