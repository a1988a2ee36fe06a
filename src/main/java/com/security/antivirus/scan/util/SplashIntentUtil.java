/*
 * Wraps a target intent inside a splash-screen action intent and recognises such wrapped intents
 * later through a boolean extra set on the inner intent. isSplashEnabled returns false for every
 * entry value.
 */
package com.security.antivirus.scan.util;

import android.content.Intent;

public class SplashIntentUtil {

    private static final String INTENT_FLAG = "is_target_activity_intent";
    private static final String INTENT_EXTRA = "target_intent_extra";

    public static boolean isSplashEnabled(int entryOfActivity) {
        return false;
    }

    public static Intent buildSplashIntent(String parentType,
                                           int entryOfSplash, Intent intent) {
        Intent i = new Intent("com.security.antivirus.scan.action.startthroughsplash");
        i.putExtra("parent_type", parentType);
        i.putExtra("entry_of_splash", entryOfSplash);
        i.putExtra("isBroadCast", true);
        // This marks the caller's own intent object before nesting it, so the flag is visible on
        // that object afterwards. A null intent throws here.
        intent.putExtra(INTENT_FLAG, true);
        i.putExtra(INTENT_EXTRA, intent);
        return i;
    }

    /**
     * Returns true only when the given intent carries a nested intent under INTENT_EXTRA and that
     * nested intent has INTENT_FLAG set. A missing or unset flag gives false.
     */
    public static boolean isTargetActivityIntent(Intent intent) {
        Intent targetIntent = intent.getParcelableExtra(INTENT_EXTRA);
        if (targetIntent != null) {
            Boolean isTargetActivityIntent = targetIntent
                    .getBooleanExtra(INTENT_FLAG, false);
            return isTargetActivityIntent;
        }
        return false;
    }
}
