/*
 * A short-lived activity that reads a "start_time_" long extra each time an intent reaches it. A
 * positive value is sent as an "identifier" extra in a local broadcast, and the activity finishes
 * one second later; otherwise it finishes at once.
 */
package com.garnolia.ads.core.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.lib.task.MainHandler;

public class BootAlive extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finishAfterDelay();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent would keep returning the first launch intent, and a reused
        // instance would resend the old identifier.
        setIntent(intent);
        finishAfterDelay();
    }

    private void finishAfterDelay() {

        // A missing extra defaults to 0, which takes the immediate finish branch below.
        long currentIdentifier = getIntent().getLongExtra("start_time_", 0);
        if (currentIdentifier > 0) {
            final Intent intent = new Intent("com.mopub.ads.help.action.1");
            intent.putExtra("identifier", currentIdentifier);
            // LocalBroadcastManager delivers only to receivers registered inside this app process.
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            MainHandler.postDelayed(1000L, new Runnable() {
                @Override
                public void run() {
                    finish();
                }
             });
        } else {
            finish();
        }
    }
}
