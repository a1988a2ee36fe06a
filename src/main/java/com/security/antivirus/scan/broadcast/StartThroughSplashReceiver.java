/*
 * Opens a target activity carried in an extra, either directly or through the splash screen. The
 * splash is skipped when it was shown in the last ten minutes, the main screen is active, the
 * server flag is off or the splash is disabled for this entry. Separately, a locked keyguard
 * starts the fullscreen activity.
 */
package com.security.antivirus.scan.broadcast;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.security.antivirus.scan.activity.FullscreenActivity;
import com.security.antivirus.scan.activity.MainActivity;
import com.security.antivirus.scan.activity.spa;
import com.security.antivirus.scan.app.ApplicationEx;
import com.security.antivirus.scan.manager.PrefsManager;
import com.security.antivirus.scan.manager.ServerConfigManager;
import com.security.antivirus.scan.util.AppUtils2;
import com.security.antivirus.scan.util.IntentHelper;
import com.security.antivirus.scan.util.SplashIntentUtil;

public class StartThroughSplashReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        Intent targetIntent = intent.getParcelableExtra("target_intent_extra");
        if (SplashIntentUtil.isTargetActivityIntent(intent)) {
            // With no stored time the default 0 makes the elapsed time huge, so the ten-minute
            // rule (10 * 60 * 1000 = 600000 ms) never skips the first splash.
            long lastShowTime =
                    PrefsManager.getLong("last_time_show_splash", 0);
            int entryOfSplash = intent.getIntExtra("entry_of_splash", 0);
            // 10分钟内启动过闪屏或者已经运行
            if (System.currentTimeMillis() - lastShowTime < (10 * 60 * 1000) || MainActivity.isActive
                    || !ServerConfigManager.getValue("", Boolean.class)
                    || !SplashIntentUtil.isSplashEnabled(entryOfSplash)) {
                // A receiver's context is normally not an Activity, and starting an activity from
                // a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
                if (!Activity.class.isAssignableFrom(context.getClass())) {
                    targetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(targetIntent);
                AppUtils2.collapseStatusBar();
            } else {
                // The splash intent takes the parent type from the broadcast and passes the target
                // intent on under the same extra key.
                Intent splash = IntentHelper.createIntentWithParentType(context,
                        spa.class, intent.getStringExtra("parent_type"));
                splash.putExtra("target_intent_extra", targetIntent);
                context.startActivity(splash);
                AppUtils2.collapseStatusBar();
            }
        }

        // This check runs after either branch and even when the intent is not a target-activity
        // intent.
        if (AppUtils2.isKeyguardLocked()) {
        	Intent intent1 = new Intent(ApplicationEx.getInstance(), FullscreenActivity.class);
        	intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        	ApplicationEx.getInstance().startActivity(intent1);
        }
    }

}
