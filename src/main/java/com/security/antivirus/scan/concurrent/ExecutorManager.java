/*
 * Bundles four ways to run Runnables. A pool of minimum-priority threads handles immediate work, a
 * scheduled pool handles delayed and repeating work, a Handler on the main looper handles
 * main-thread posts, and one serial thread runs queued tasks in order. Repeating tasks are tracked
 * by the Runnable's hashCode in scheduledFutures under lock, so cancel can find and stop them.
 * Every entry point ignores a null action.
 */
package com.security.antivirus.scan.concurrent;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程池控制；
 *
 */
public class ExecutorManager {

    private ExecutorService executor;

    private ScheduledThreadPoolExecutor scheduler;

    private Handler mainHandler;

    /**
     * Maps a command's hashCode to its ScheduledFuture. A second repeat request with the same
     * hashCode is ignored until cancel removes the entry.
     */
    private Map<Integer,Object> scheduledFutures = new HashMap<>();

    private static final Long keepAliveSeconds = 60L;

    private Object lock = new Object();

    private TaskQueueThread serialThread;

    public ExecutorManager(int coreSize, int maxSize, int scheduleSize) {
        // With an unbounded LinkedBlockingQueue the pool never grows past coreSize, because extra
        // threads are made only when the queue is full. Excess tasks wait in the queue.
        executor = new ThreadPoolExecutor(coreSize, maxSize, keepAliveSeconds,
                TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new NamedThreadFactory(
                        Thread.MIN_PRIORITY));
        // The schedule and repeat methods need scheduleSize above 0; otherwise scheduler stays
        // null.
        if (scheduleSize > 0) {
            scheduler = new ScheduledThreadPoolExecutor(scheduleSize);
        }
        mainHandler = new Handler(Looper.getMainLooper());

        // Started at once, so enqueued tasks run without any further call.
        serialThread = new TaskQueueThread(AsyncExecutor.class.getName());
        serialThread.start();
    }

    public void execute(Runnable action) {
        if (action != null) {
            executor.execute(action);
        }
    }

    public void schedule(long delay, Runnable action) {
        if (action != null) {
            scheduler.schedule(action, delay, TimeUnit.MILLISECONDS);
        }
    }

    public void scheduleAtFixedRate(long initialDelay, long delay, Runnable command) {
        if (command != null) {
            synchronized (lock) {
                // Two distinct Runnables with equal hashCodes share one slot, so the second is not
                // scheduled.
                if (!scheduledFutures.containsKey(command.hashCode())) {
                    scheduledFutures.put(command.hashCode(), scheduler.scheduleAtFixedRate(
                            command, initialDelay, delay, TimeUnit.MILLISECONDS));
                }
            }
        }
    }

    public void scheduleWithFixedDelay(long initialDelay, long delay, Runnable command) {
        if (command != null) {
            synchronized (lock) {
                if (!scheduledFutures.containsKey(command.hashCode())) {
                    scheduledFutures.put(command.hashCode(), scheduler
                            .scheduleWithFixedDelay(command, initialDelay, delay,
                                    TimeUnit.MILLISECONDS));
                }
            }
        }
    }

    public boolean cancel(Runnable action) {
        boolean flag = false;
        if (action != null) {
            synchronized (lock) {
                // Only repeating tasks are registered, so cancel returns false for actions passed
                // to execute, schedule, post or enqueue. cancel(true) also interrupts a run in
                // progress.
                if (scheduledFutures.containsKey(action.hashCode())) {
                    ScheduledFuture<?> future = (ScheduledFuture<?>) scheduledFutures.get(action.hashCode());
                    future.cancel(true);
                    scheduledFutures.remove(action.hashCode());
                    flag = true;
                }
            }
        }
        return flag;
    }

    public void postDelayed(long delay, Runnable action) {
        if (action != null) {
            // Runs on the main thread once delay milliseconds have passed.
            mainHandler.postDelayed(action, delay);
        }
    }

    public void post(Runnable action) {
        if (action != null) {
            mainHandler.post(action);
        }
    }

    public void enqueue(Runnable action) {
        if (action != null) {
            serialThread.enqueue(action);
        }
    }

}
