package com.security.antivirus.scan;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.common.sdk.base.manager.CommonSDK;
import com.garbage.b.a_2;
import com.garbage.scan.GarbageScanCore;
import com.garbage.scan.GarbageScanner;
import com.security.antivirus.scan.app.ApplicationEx;
import com.security.antivirus.scan.caller.manager.CallerInfoProvider;
import com.security.antivirus.scan.concurrent.AsyncExecutor;
import com.security.antivirus.scan.database.DatabaseManager;
import com.security.antivirus.scan.manager.CleanTaskQueue;
import com.security.antivirus.scan.manager.InstalledAppsCache;
import com.security.antivirus.scan.manager.JunkScanner;
import com.security.antivirus.scan.manager.ReceiverRegistry;
import com.security.antivirus.scan.manager.SecurityStatusManager;
import com.security.antivirus.scan.manager.notification.NotificationHelper;
import com.security.antivirus.scan.util.ApiClient;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Delayed;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPackageManager;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** ApplicationEx without its start-up work, so a test runs only the job it drives;
 *  ApplicationEx.getInstance() and the common SDK's context are it. Robolectric keeps singletons
 *  from the tests before: those of the caller and junk jobs (their telephony, scan results, clean
 *  queue) are dropped here, others by the tests that need it.
 *  Every test's application (this one or {@link Started}) starts fresh ({@link #freshStart}) and
 *  ends its test's background work ({@link #endTest}), so no test's work runs into the next one. */
public class TestApp extends ApplicationEx {
    @Override
    public void onCreate() {
        freshStart();
        setStatic(ApplicationEx.class, "instance", this);
        setStatic(CommonSDK.class, "mContext", this);
        resetSingletons(CallerInfoProvider.class, JunkScanner.class, GarbageScanCore.class,
                GarbageScanner.class, a_2.class, CleanTaskQueue.class);
    }

    @Override
    public void onTerminate() {
        endTest();
        super.onTerminate();
    }

    /** The real ApplicationEx start-up (its run-time receivers, alarms, delayed work), on a fresh
     *  start ({@link #freshRealStart}). */
    public static class Started extends ApplicationEx {
        @Override
        public void onCreate() {
            freshRealStart();
            List<BroadcastReceiver> manifest = new ArrayList<>();
            for (ShadowApplication.Wrapper registered : shadowOf(this).getRegisteredReceivers()) {
                manifest.add(registered.broadcastReceiver);
            }
            super.onCreate();
            dropManifestCopies(this, manifest);
        }

        @Override
        public void onTerminate() {
            endTest();
            super.onTerminate();
        }
    }

    /** A fresh start for the real ApplicationEx start-up: without the receiver registry, database
     *  and scan state an earlier test's application left. */
    static void freshRealStart() {
        freshStart();
        resetSingletons(ReceiverRegistry.class, DatabaseManager.class, SecurityStatusManager.class,
                NotificationHelper.class);
    }

    /** Installs a user's app with its launcher screen; the label may be null. */
    public static void install(String pkg, String label) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = "/data/app/" + pkg + "/base.apk";
        info.applicationInfo.publicSourceDir = info.applicationInfo.sourceDir;
        pm.installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    /** Runs the main looper, its clock stepMillis a step, while background work runs, until the
     *  condition holds; fails after timeoutMillis. */
    public static void await(Callable<Boolean> condition, long timeoutMillis, long stepMillis) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMillis));
            Thread.sleep(10);
        }
    }

    /** The first view in the tree under root, depth first, that matches; null if none does. */
    public static View find(View root, Predicate<View> match) {
        if (match.test(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static void resetSingletons(Class<?>... classes) {
        for (Class<?> c : classes) {
            setStatic(c, "instance", null);
        }
    }

    /** Robolectric empties the main looper between tests. A message the event bus had sent for its
     *  main-thread queue may have gone with it while the bus still counts on it: then no event posted
     *  from a background thread would reach a main-thread subscriber again. The bus's queue starts
     *  empty and idle; what an earlier test left in it is dropped. The installed apps and their
     *  labels (a static cache) are read anew from this test's package manager: an earlier test's app
     *  of the same name may have had another label. A bus that no test has made yet is left to be
     *  made on its first use, once the main looper is there. */
    static void freshStart() {
        EventBus bus = (EventBus) getStatic(EventBus.class, "defaultInstance");
        Object apps = getStatic(InstalledAppsCache.class, "instance");
        if (apps != null && bus != null && bus.isRegistered(apps)) {
            bus.unregister(apps);
        }
        resetSingletons(InstalledAppsCache.class);
        ((Map<?, ?>) getStatic(InstalledAppsCache.class, "labelCache")).clear();
        if (bus == null) {
            return;
        }
        Object poster = get(bus, "mainThreadPoster");
        synchronized (poster) {
            try {
                Object queue = get(poster, "queue");
                Method poll = queue.getClass().getDeclaredMethod("poll");
                poll.setAccessible(true);
                while (poll.invoke(queue) != null) {
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            set(poster, "handlerActive", false);
        }
    }

    /** A test's end: the work it started in the background (the app's pools, the event bus's async
     *  pool, server calls) finishes and the main looper runs what that work posted, before Robolectric
     *  resets the main looper and the next test resets singletons. Then the app's pools go, with their
     *  delayed and repeating work (a start-up's 2 s to 11 s tasks would run in a later test); the
     *  next test gets new ones. */
    static void endTest() {
        long end = System.currentTimeMillis() + 30_000;
        int quiet = 0;
        while (quiet < 2 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            quiet = backgroundIdle(end) && shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
            sleep(20);
        }
        if (quiet < 2) {
            System.err.println("TestApp: the test's background work still ran after 30 s; it is stopped");
        }
        Object pools = getStatic(AsyncExecutor.class, "executor");
        if (pools != null) {
            setStatic(AsyncExecutor.class, "executor", null);
            ((ExecutorService) get(pools, "executor")).shutdownNow();
            ((ExecutorService) get(pools, "scheduler")).shutdownNow();
            queue(get(pools, "serialThread")).add(new Object()); // its end
        }
    }

    private static boolean backgroundIdle(long end) {
        Object pools = getStatic(AsyncExecutor.class, "executor");
        if (pools != null) {
            CountDownLatch serialDone = new CountDownLatch(1);
            queue(get(pools, "serialThread")).add((Runnable) serialDone::countDown);
            try {
                if (!serialDone.await(Math.max(1, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS)) {
                    return false;
                }
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            ScheduledThreadPoolExecutor scheduler = (ScheduledThreadPoolExecutor) get(pools, "scheduler");
            for (Runnable task : scheduler.getQueue()) {
                if (((Delayed) task).getDelay(TimeUnit.MILLISECONDS) <= 0) {
                    return false;
                }
            }
            if (!idle((ThreadPoolExecutor) get(pools, "executor")) || scheduler.getActiveCount() > 0) {
                return false;
            }
        }
        OkHttpClient client = (OkHttpClient) getStatic(ApiClient.class, "client");
        return idle((ThreadPoolExecutor) get(EventBus.getDefault(), "executorService"))
                && (client == null || client.dispatcher().runningCallsCount() + client.dispatcher().queuedCallsCount() == 0);
    }

    private static boolean idle(ThreadPoolExecutor pool) {
        return pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
    }

    @SuppressWarnings("unchecked")
    private static BlockingQueue<Object> queue(Object serialThread) {
        return (BlockingQueue<Object>) get(serialThread, "queue");
    }

    /** Robolectric registers the manifest's receivers at run time too and hands an explicit broadcast
     *  to every registered receiver of the named class. Where the app registers the same receiver at
     *  its start (ReceiverRegistry: ar, csr, ToolbarActionReceiver), an alarm would reach it twice,
     *  where Android hands it to the manifest's receiver once: the manifest's copy goes. */
    private static void dropManifestCopies(Application app, List<BroadcastReceiver> manifest) {
        Set<Class<?>> registeredAtStart = new HashSet<>();
        for (ShadowApplication.Wrapper registered : shadowOf(app).getRegisteredReceivers()) {
            if (!manifest.contains(registered.broadcastReceiver)) {
                registeredAtStart.add(registered.broadcastReceiver.getClass());
            }
        }
        for (BroadcastReceiver copy : manifest) {
            if (registeredAtStart.contains(copy.getClass())) {
                app.unregisterReceiver(copy);
            }
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object getStatic(Class<?> c, String name) {
        return get(c, null, name);
    }

    private static Object get(Object owner, String name) {
        return get(owner.getClass(), owner, name);
    }

    private static Object get(Class<?> c, Object owner, String name) {
        try {
            Field field = c.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Object owner, String name, Object value) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            field.set(owner, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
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
