package com.security.antivirus.scan;

import com.common.sdk.base.manager.CommonSDK;
import com.garbage.b.a_2;
import com.garbage.scan.GarbageScanCore;
import com.garbage.scan.GarbageScanner;
import com.security.antivirus.scan.app.ApplicationEx;
import com.security.antivirus.scan.caller.manager.CallerInfoProvider;
import com.security.antivirus.scan.caller.manager.casr;
import com.security.antivirus.scan.manager.CleanTaskQueue;
import com.security.antivirus.scan.manager.JunkScanner;
import com.security.antivirus.scan.manager.ReceiverRegistry;

import java.lang.reflect.Field;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import static org.robolectric.Shadows.shadowOf;

/** ApplicationEx without its start-up work, so a test runs only the job it drives;
 *  ApplicationEx.getInstance() and the common SDK's context are it. Robolectric keeps singletons
 *  from the tests before: those of the caller and junk jobs (their telephony, scan results, clean
 *  queue) are dropped here, others by the tests that need it. */
public class TestApp extends ApplicationEx {
    @Override
    public void onCreate() {
        setStatic(ApplicationEx.class, "instance", this);
        setStatic(CommonSDK.class, "mContext", this);
        resetSingletons(CallerInfoProvider.class, JunkScanner.class, GarbageScanCore.class,
                GarbageScanner.class, a_2.class, CleanTaskQueue.class);
    }

    public static void resetSingletons(Class<?>... classes) {
        for (Class<?> c : classes) {
            setStatic(c, "instance", null);
        }
    }

    /** The run-time receivers the real ApplicationEx registers at its start (ReceiverRegistry): an
     *  earlier test's registry kept them on that test's application, so they are registered anew. */
    public static void registerAppReceivers() {
        for (ShadowApplication.Wrapper registered : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (registered.broadcastReceiver instanceof casr) {
                return;
            }
        }
        resetSingletons(ReceiverRegistry.class);
        ReceiverRegistry.getInstance();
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
