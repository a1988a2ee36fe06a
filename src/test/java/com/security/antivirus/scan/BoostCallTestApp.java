package com.security.antivirus.scan;

import com.common.sdk.base.manager.CommonSDK;
import com.garbage.b.a_2;
import com.garbage.scan.GarbageScanCore;
import com.garbage.scan.GarbageScanner;
import com.security.antivirus.scan.app.ApplicationEx;
import com.security.antivirus.scan.caller.manager.CallerInfoProvider;
import com.security.antivirus.scan.manager.CleanTaskQueue;
import com.security.antivirus.scan.manager.JunkScanner;

import java.lang.reflect.Field;

/**
 * ApplicationEx without its start-up work; ApplicationEx.getInstance() returns it and the common
 * SDK reads it. The singletons of the caller and junk jobs are dropped, since Robolectric keeps
 * them from the tests before (their application, telephony, scan results, clean queue).
 */
public class BoostCallTestApp extends ApplicationEx {
    @Override
    public void onCreate() {
        setStatic(ApplicationEx.class, "instance", this);
        setStatic(CommonSDK.class, "mContext", this);
        for (Class<?> c : new Class<?>[]{CallerInfoProvider.class, JunkScanner.class,
                GarbageScanCore.class, GarbageScanner.class, a_2.class, CleanTaskQueue.class}) {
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
