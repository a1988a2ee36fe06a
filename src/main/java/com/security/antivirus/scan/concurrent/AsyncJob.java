/*
 * Base for named jobs whose name gets the "-async-" prefix.
 */
package com.security.antivirus.scan.concurrent;

/**
 * 异步任务；
 *
 */
public abstract class AsyncJob<T> extends NamedRunnable<T> {

    public AsyncJob(String name) {
        super("-async-" + name);
    }
}
