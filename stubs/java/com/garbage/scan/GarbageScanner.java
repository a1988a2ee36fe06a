// Stand-in for the junk-clean SDK com.garbage (no registry serves it): the clean. clean() deletes
// the files of one ticked group (for the memory entry: stops its ticked apps through
// ActivityManager.killBackgroundProcesses), reports each path through onProgress and then calls
// onFinish exactly once, on the main thread.
package com.garbage.scan;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.garbage.b.a_2;
import com.garbage.b.f;
import com.garbage.model.JunkItem;
import com.garbage.model.JunkSubItem;
import com.garbage.model.ScanItemGroup;

import java.io.File;

public class GarbageScanner {
    private static GarbageScanner instance;
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private GarbageScanner(Context context) {
        this.context = context;
    }

    public static synchronized GarbageScanner getInstance(Context context) {
        if (instance == null) {
            instance = new GarbageScanner(context == null ? null : context.getApplicationContext());
        }
        return instance;
    }

    /** Cleans one group in the background (async) or on the calling thread. */
    public void clean(final ScanItemGroup<JunkItem> group, final int id, boolean async, final ScanCallback callback) {
        Runnable work = new Runnable() {
            @Override
            public void run() {
                try {
                    JunkItem item = group.getItem();
                    if (item.type == 5) {
                        ActivityManager am = context == null ? null : (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                        for (JunkSubItem sub : item.subItems) {
                            if (sub.checked && am != null) {
                                am.killBackgroundProcesses(sub.path);
                                progress(callback, id, sub.path);
                            }
                        }
                    } else {
                        for (File file : item.files) {
                            delete(file, callback, id);
                        }
                    }
                    GarbageScanCore.getInstance(context).removeGroup(group);
                } finally {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onFinish(id);
                            }
                        }
                    });
                }
            }
        };
        f host = a_2.host();
        if (!async) {
            work.run();
        } else if (host != null) {
            host.b(work);
        } else {
            new Thread(work, "garbage-clean").start();
        }
    }

    private void delete(File file, ScanCallback callback, int id) {
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                delete(child, callback, id);
            }
        }
        if (file.delete()) {
            progress(callback, id, file.getAbsolutePath());
        }
    }

    private void progress(final ScanCallback callback, final int id, final String path) {
        if (callback == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onProgress(id, path);
            }
        });
    }
}
