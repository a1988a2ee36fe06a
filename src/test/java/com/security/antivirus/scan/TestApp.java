package com.security.antivirus.scan;

import com.common.sdk.base.manager.CommonSDK;
import com.security.antivirus.scan.app.ApplicationEx;

import java.lang.reflect.Field;

/** ApplicationEx without its start-up work, so a test runs only the job it drives;
 *  ApplicationEx.getInstance() and the common SDK's context are it; singletons can be dropped
 *  between tests. */
public class TestApp extends ApplicationEx {
    @Override
    public void onCreate() {
        setStatic(ApplicationEx.class, "instance", this);
        setStatic(CommonSDK.class, "mContext", this);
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
