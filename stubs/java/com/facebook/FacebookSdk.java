// Stand-in for the Facebook core SDK (facebook-core 5.0.0). The real one is on Maven Central, but
// it runs only with a real Facebook app id, then sends the app's events to Facebook's servers,
// which no run here may reach; under Robolectric its activation fails. It keeps whether it was
// initialised and sends nothing.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static volatile boolean initialized;

    public static void sdkInitialize(Context context) {
        initialized = context != null;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
