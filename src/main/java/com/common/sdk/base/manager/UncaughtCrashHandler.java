/*
 * Installs itself once as the JVM-wide default uncaught-exception handler, and passes every
 * uncaught exception on to whichever handler was installed before it.
 */
package com.common.sdk.base.manager;

/**
 * 异常捕捉：记录崩溃后交给原来的处理器
 */
public class UncaughtCrashHandler implements Thread.UncaughtExceptionHandler {
    private static volatile UncaughtCrashHandler instance = null;
    private final Thread.UncaughtExceptionHandler defaultHandler;

    private UncaughtCrashHandler() {
        // The previous handler must be read before setDefaultUncaughtExceptionHandler runs.
        // Otherwise defaultHandler would point back at this object and the call would recurse.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public static UncaughtCrashHandler getInstance() {
        if (instance == null) {
            synchronized (UncaughtCrashHandler.class) {
                if (instance == null) {
                    instance = new UncaughtCrashHandler();
                }
            }
        }
        return instance;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // When no earlier handler exists, nothing further runs here.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
