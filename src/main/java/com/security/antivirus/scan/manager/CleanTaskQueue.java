/*
 * Runs junk-clean jobs one after another. enqueue turns each item group into a task on a shared
 * FIFO list, and runNext hands the head task to the garbage scanner's clean call. The scanner's
 * onFinish callback calls runNext again, so each clean starts only after the previous one reports
 * it has finished. The chain ends when runNext finds the list empty and clears the running flag.
 */
package com.security.antivirus.scan.manager;

import com.security.antivirus.scan.app.ApplicationEx;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class CleanTaskQueue {
    private static volatile CleanTaskQueue instance = null;
    /**
     * FIFO of tasks waiting to be cleaned; every read and write locks on this list itself.
     */
    private List<ScanTask> pendingTasks =
            new ArrayList<ScanTask>();
    /**
     * True from the enqueue that starts a chain until runNext drains the list.
     */
    private AtomicBoolean running = new AtomicBoolean(false);
    private com.garbage.scan.ScanCallback callback =
            new com.garbage.scan.ScanCallback() {

                @Override
                public void onProgress(int type, String path) {
                }

                @Override
                public void onFinish(int type) {
                    // The end of one clean is what pulls the next task, so this callback drives
                    // the whole queue.
                    runNext();
                }
            };

    private CleanTaskQueue() {
    }

    public static CleanTaskQueue getInstance() {
        if (instance == null) {
            synchronized (CleanTaskQueue.class) {
                if (instance == null) {
                    instance = new CleanTaskQueue();
                }
            }
        }
        return instance;
    }

    public void enqueue(List<com.garbage.model.ScanItemGroup<com.garbage.model.JunkItem>> itemsToClean, int scanType) {
        synchronized (pendingTasks) {
            for (com.garbage.model.ScanItemGroup<com.garbage.model.JunkItem> item : itemsToClean) {
                pendingTasks.add(new ScanTask(item,
                        scanType));
            }
        }
        // Starts a chain only when none is running; otherwise the new tasks wait for the current
        // chain's onFinish to reach them.
        if (!running.get()) {
            running.set(true);
            runNext();
        }
    }

    private void runNext() {
        ScanTask itemToClean = null;
        synchronized (pendingTasks) {
            // Clears the flag inside the lock, so a later enqueue starts a fresh chain.
            if (pendingTasks.size() == 0) {
                running.set(false);
                return;
            }
            itemToClean = pendingTasks.remove(0);
        }
        if (itemToClean == null) {
            return;
        }
        com.garbage.scan.GarbageScanner.getInstance(ApplicationEx.getInstance()).
                clean(itemToClean.item, itemToClean.scanType,
                        true, callback);
    }

    /**
     * Pairs one item group with the scan type it is cleaned under.
     */
    private class ScanTask {
        int scanType;
        com.garbage.model.ScanItemGroup<com.garbage.model.JunkItem> item;

        public ScanTask(com.garbage.model.ScanItemGroup<com.garbage.model.JunkItem> item2, int scanType2) {
            super();
            this.item = item2;
            this.scanType = scanType2;
        }
    }
}
