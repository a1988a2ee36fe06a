// Stand-in for the junk-clean SDK com.garbage (no registry serves it): release() detaches the
// screen's listeners from the scan core; the found results stay for the next visit.
package com.garbage.scan;

import android.content.Context;

public class GarbageManager {
    private static GarbageManager instance;
    private final Context context;

    private GarbageManager(Context context) {
        this.context = context;
    }

    public static synchronized GarbageManager getInstance(Context context) {
        if (instance == null) {
            instance = new GarbageManager(context == null ? null : context.getApplicationContext());
        }
        return instance;
    }

    public void release() {
        GarbageScanCore.getInstance(context).removeListeners();
    }
}
