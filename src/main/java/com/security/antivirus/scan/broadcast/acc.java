package com.security.antivirus.scan.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class acc extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, final Intent intent) {
	}


}
