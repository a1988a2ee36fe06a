/*
 * Logs its creation when DebugConfig.isDebug is set and finishes inside onCreate, so the activity
 * never stays on screen; closeScreen does nothing.
 */
package com.security.antivirus.scan.activity;

import android.os.Bundle;

import com.security.antivirus.scan.log.LogUtil;
import com.security.antivirus.scan.util.DebugConfig;

public class MainAliveActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (DebugConfig.isDebug) LogUtil.logDebug("RemoteService", "MainAliveActivity oncreate");
        finish();
    }

    @Override
    protected void closeScreen(boolean wasLaunchedAfterABTest) {
    }
}
