// Stand-in for the junk-clean SDK com.garbage (no registry serves it): its setup entry. a(ctx)
// gives the one instance, a(hasScore) tells whether the user has a clean score yet, a(host) sets
// the host callbacks (f) that the scan and clean use.
package com.garbage.b;

import android.content.Context;

public class a_2 {
    private static a_2 instance;
    private volatile f host;
    private volatile boolean hasScore;

    public static synchronized a_2 a(Context context) {
        if (instance == null) {
            instance = new a_2();
        }
        return instance;
    }

    public void a(boolean hasScore) {
        this.hasScore = hasScore;
    }

    public void a(f host) {
        this.host = host;
    }

    /** The host callbacks, or null before the host set them. */
    public static f host() {
        a_2 setup = instance;
        return setup == null ? null : setup.host;
    }

    /** Runs a task through the host's executor, or on a thread of its own without a host. */
    public static void execute(Runnable task) {
        f h = host();
        if (h != null) {
            h.a(task);
        } else {
            new Thread(task, "garbage").start();
        }
    }
}
