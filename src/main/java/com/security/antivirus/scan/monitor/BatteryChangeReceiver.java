/*
 * Reads voltage, level, status, scale, temperature and plug type from each ACTION_BATTERY_CHANGED
 * intent and posts them together on the default EventBus as one zzzzzz event, so subscribers never
 * read the battery intent themselves.
 */
package com.security.antivirus.scan.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.google.android.zz.zzzjj.zzzzzz;

import org.greenrobot.eventbus.EventBus;

/**
 * A receiver to get battery change event.
 */

public class BatteryChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action is ignored and nothing is posted.
        if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
            int voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
            int capacity = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            int maxCapacity = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            // EXTRA_TEMPERATURE is in tenths of a degree Celsius, and integer division truncates,
            // so 365 becomes 36.
            int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10;
            // Only CHARGING or FULL counts as connected; a missing status defaults to -1 and so
            // reads as not connected.
            boolean powerConnected = status == BatteryManager.BATTERY_STATUS_CHARGING
                    || status == BatteryManager.BATTERY_STATUS_FULL;
            int pluggedType = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
            EventBus.getDefault().post(new zzzzzz(capacity, powerConnected, pluggedType).z(voltage).zz(maxCapacity).zzz(temperature));
        }
    }
}
