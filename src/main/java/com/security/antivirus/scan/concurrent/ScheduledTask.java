/*
 * Runnable that submits itself. postNow runs it on the thread pool and postDelayed runs it on the
 * scheduler, but both submit only when shouldRun returns true. Subclasses can override shouldRun
 * to skip submission.
 */
package com.security.antivirus.scan.concurrent;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 定时任务；
 *
 */
public abstract class ScheduledTask implements Runnable {

    protected AtomicBoolean started = new AtomicBoolean(false);

    public final void postNow() {
        if (shouldRun()) {
            AsyncExecutor.execute(this);
        }
    }

    public final void postDelayed(long delay) {
        if (shouldRun()) {
            AsyncExecutor.schedule(delay, this);
        }
    }

    protected boolean shouldRun() {
        return true;
    }

}
