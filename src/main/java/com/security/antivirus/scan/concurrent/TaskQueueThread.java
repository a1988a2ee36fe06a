/*
 * Thread that takes tasks from an unbounded blocking queue and runs them one at a time in arrival
 * order, waiting while the queue is empty.
 */
package com.security.antivirus.scan.concurrent;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 串行任务队列线程；收到非Runnable对象时结束；
 *
 */
public class TaskQueueThread extends Thread {

    private BlockingQueue<Object> queue;

    public TaskQueueThread() {
        queue = new LinkedBlockingQueue<Object>();
    }

    public TaskQueueThread(String name) {
        this();
        setName(name);
    }

    public void enqueue(Runnable task) {
        queue.add(task);
    }

    public void run() {
        while (true) {
            try {
                // take blocks until an item arrives. Only a non-Runnable item ends the loop, and
                // enqueue accepts nothing but Runnables.
                Object task = queue.take();
                if (task instanceof Runnable) {
                    ((Runnable) task).run();
                } else {
                    break;
                }
            } catch (InterruptedException | RuntimeException e) {
                // A failing task ends only itself; the queue goes on with the next one.
            }
        }
    }
}
