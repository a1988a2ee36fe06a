// Stand-in for the ad-mix SDK's MainHandler (com.google.android.lib.task, an in-house SDK under a
// Google-looking package that no registry serves): runs a task on the main thread after a delay.
package com.google.android.lib.task;

import android.os.Handler;
import android.os.Looper;

public class MainHandler {
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void postDelayed(long delayMillis, Runnable task) {
        handler.postDelayed(task, delayMillis);
    }
}
