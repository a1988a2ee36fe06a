/*
 * Turns ACTION_BATTERY_CHANGED broadcasts into a ChainedCounter posted on the EventBus, carrying
 * level, charging state and plug type. Voltage, scale and temperature go into its row, column and
 * span setters. Other actions are ignored.
 */
package com.security.antivirus.scan.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.security.antivirus.scan.event.ChainedCounter;

import org.greenrobot.eventbus.EventBus;

public class BatteryChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
			int voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
			int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS,
					-1);
			final int batteryScale = intent.getIntExtra(
					BatteryManager.EXTRA_SCALE, -1);
			final int temperature = intent.getIntExtra(
					BatteryManager.EXTRA_TEMPERATURE, 0) / 10;
			// A full battery also counts as charging.
			boolean isCharging = (status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL);

			int plugType = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
			
			EventBus.getDefault().post(new ChainedCounter(level, isCharging, plugType).setRowIndex(voltage).setColumnIndex(batteryScale).setSpanCount(temperature));
		}
	}
}
