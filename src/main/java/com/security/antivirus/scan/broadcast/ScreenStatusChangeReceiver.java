/*
 * Turns screen power broadcasts into bus events, so subscribers react to the screen state without
 * registering receivers of their own.
 */
package com.security.antivirus.scan.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.security.antivirus.scan.event.PauseRefreshEvent;
import com.security.antivirus.scan.event.ResumeRefreshEvent;
import com.security.antivirus.scan.event.ScreenOffEvent;
import com.security.antivirus.scan.event.ScreenOnEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Registered at run time for screen on/off: posts ScreenOnEvent and ResumeRefreshEvent (screen on),
 * ScreenOffEvent and PauseRefreshEvent (screen off).
 */
public class ScreenStatusChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the two screen actions are matched; any other action falls through both branches
        // and posts nothing.
        String action = intent.getAction();
        if (Intent.ACTION_SCREEN_ON.equals(action)) {
            // Each branch posts its screen event before its refresh event, in that order, and both
            // go to the default bus.
            EventBus.getDefault().post(new ScreenOnEvent());
            EventBus.getDefault().post(new ResumeRefreshEvent());
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            EventBus.getDefault().post(new ScreenOffEvent());
            EventBus.getDefault().post(new PauseRefreshEvent());
        }
    }
}
