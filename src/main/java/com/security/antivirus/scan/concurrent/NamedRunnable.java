package com.security.antivirus.scan.concurrent;

/**
 * 命名任务；
 *
 */
public abstract class NamedRunnable<T> implements Runnable {

    protected final String name;

    public NamedRunnable(String name) {
        this.name = name;
    }

    @Override
    public final void run() {
        Long start = System.currentTimeMillis();
        doWork();
    }

    /**
     * 子类需实现此方法以进行处理
     * Perform the work for this job. This method should be implemented by
     * subclasses.
     */
    protected abstract void doWork();
}
