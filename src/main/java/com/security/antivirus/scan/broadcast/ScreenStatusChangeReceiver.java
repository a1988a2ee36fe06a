package com.security.antivirus.scan.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.security.antivirus.scan.event.StubFifteen;
import com.security.antivirus.scan.event.StubSixteen;

import org.greenrobot.eventbus.EventBus;

/**
 * Screen on/off (registered by ReceiverRegistry): posts StubSixteen when the screen goes on and
 * StubFifteen when it goes off.
 */
public class ScreenStatusChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            EventBus.getDefault().post(new StubFifteen());
        } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            EventBus.getDefault().post(new StubSixteen());
        }
    }
}
