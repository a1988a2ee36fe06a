/*
 * A broadcast receiver whose onReceive is empty, so any delivered intent causes no effect.
 */
package com.security.antivirus.scan.b;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CommonReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
