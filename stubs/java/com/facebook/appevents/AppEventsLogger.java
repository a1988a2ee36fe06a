// Stand-in for the Facebook core SDK's AppEventsLogger (see com.facebook.FacebookSdk): it counts
// the activations and deactivations it is told of and sends nothing.
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger {
    private static int activeCount;

    public static synchronized void activateApp(Context context) {
        activeCount++;
    }

    public static synchronized void deactivateApp(Context context) {
        if (activeCount > 0) {
            activeCount--;
        }
    }
}
