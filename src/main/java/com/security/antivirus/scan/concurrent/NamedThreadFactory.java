/*
 * Creates non-daemon threads at a fixed priority, named "-pool-N-thread-M". N counts factories
 * across the process and M counts threads within one factory, so the first thread of the first
 * factory is "-pool-1-thread-1".
 */
package com.security.antivirus.scan.concurrent;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 线程工厂；
 *
 */
public class NamedThreadFactory implements ThreadFactory {
    private static final AtomicInteger poolCounter   = new AtomicInteger(1);
    private final AtomicInteger        threadCounter = new AtomicInteger(1);

    private int                        priority      = Thread.NORM_PRIORITY;
    private final ThreadGroup          group;
    private final String               namePrefix;

    public NamedThreadFactory(int threadPriority) {
        priority = threadPriority;
        final SecurityManager s = System.getSecurityManager();
        // Threads join the security manager's group when one is installed, otherwise the group of
        // the thread building the factory.
        group = s != null ? s.getThreadGroup() : Thread.currentThread().getThreadGroup();
        namePrefix = "-pool-" + poolCounter.getAndIncrement() + "-thread-";
    }

    @Override
    public Thread newThread(Runnable r) {
        // A stack size of 0 lets the VM pick its default.
        Thread t = new Thread(group, r, namePrefix + threadCounter.getAndIncrement(), 0);
        if (t.isDaemon()) {
            t.setDaemon(false);
        }
        t.setPriority(priority);
        return t;
    }
}
