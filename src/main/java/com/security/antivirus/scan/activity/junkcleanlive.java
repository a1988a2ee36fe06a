/*
 * Forwards a positive "ttt" long extra as a TimeHolder event over EventBus and finishes one second
 * later on AsyncExecutor. A missing, zero or negative value finishes at once. closeScreen is
 * overridden to do nothing.
 */
package com.security.antivirus.scan.activity;

import android.content.Intent;
import android.os.Bundle;

import com.security.antivirus.scan.concurrent.AsyncExecutor;
import com.security.antivirus.scan.event.TimeHolder;

import org.greenrobot.eventbus.EventBus;

public class junkcleanlive extends BaseActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        applySystemLanguage();
    }


    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Replacing the stored intent makes applySystemLanguage read the new "ttt" value instead
        // of the original one.
        setIntent(intent);
        applySystemLanguage();
    }
    private void applySystemLanguage()
    {
        long elapsedMillis = getIntent().getLongExtra("ttt", 0);
        if (elapsedMillis > 0)
        {
            TimeHolder timeHolder = new TimeHolder();
            timeHolder.elapsedMillis = elapsedMillis;
            EventBus.getDefault().post(timeHolder);

            AsyncExecutor.postDelayed(1000, new Runnable()
            {
                @Override
                public void run()
                {
                    finish();
                }
            });
        }else{
            finish();
        }
    }
    @Override
    protected void closeScreen(boolean finished)
    {

    }

}
