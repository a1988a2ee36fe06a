/*
 * DelayedJob("x") ends up named "-async--delay-x" through AsyncJob.
 */
package com.security.antivirus.scan.concurrent;

/**
 * 延迟或定时的异步任务；
 *
 */
public abstract class DelayedJob<T> extends AsyncJob<T> {

    public DelayedJob(String name) {
        super("-delay-" + name);
    }
}
