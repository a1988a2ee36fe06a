// Part of the Google Mobile Ads stand-in (no registry here serves the SDK): every request is
// answered, on the main thread as the SDK does, with "no fill" through the listener the code set.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

class NoFill {
    static void report(final AdListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }
}
