/*
 * Reads one lock mode's display and security settings from its preference file into a serializable
 * object when it is constructed. Most fields are final, so later preference changes show up only
 * in a newly built instance; mode, visible, showHint and maxAttempts can still be changed
 * afterwards.
 */
package com.security.antivirus.scan.locker.settings;

import android.content.Context;

import com.security.antivirus.scan.R;

import java.io.Serializable;

public class LockerSettings implements Serializable {

    private boolean useDefaults = true; // read stored values; false uses only resource defaults
    public boolean visible = true;
    public int mode;

    public final String title;
    public final String subtitle;
    public final String message;
    public final int animationType;
    public final int titleColor;
    public final int showDelay;
    public final int lockTimeout;
    public final String patternKey;
    public final boolean vibrate;
    public final String passwordKey;
    public final Boolean flag;

    public boolean showHint;
    public final boolean autoLock;
    public int maxAttempts;

    public LockerSettings(Context context, int lockerMode) {

        // The lock mode selects which preference file is read; mode becomes 1 for a pattern unlock
        // type and 2 otherwise.
        PreferenceStore preferences = new PreferenceStore(context, lockerMode);
        mode = preferences.getUnlockTypeCode();

        // Both stay null when no value is stored, since getStringValue has no default.
        title = preferences.getStringValue(R.string.b40);
        subtitle = preferences.getStringValue(R.string.b39);

        if (useDefaults) {
            // Each OrDefault call returns the stored value when the key is present and otherwise
            // the text of the second resource.
            message = preferences.getStringOrDefault(R.string.b38, R.string.b54);
            animationType = parseAnimationType(context, preferences.getStringOrDefault(
                    R.string.b37, R.string.pref_def_anim_show_type), true
            );

            // getIntOrDefault parses a stored string, so a non-numeric stored value falls back to
            // the resource default.
            titleColor = preferences.getIntOrDefault(R.string.b33, R.string.b31);
            showDelay = parseAnimationType(context, preferences.getStringOrDefault(
                    R.string.b36, R.string.b55), false
            );

            lockTimeout = preferences.getIntOrDefault(R.string.b35, R.string.b30);
        } else {
            message = context.getString(R.string.b54);
            animationType = parseAnimationType(context, context.getString(
                            R.string.pref_def_anim_show_type), true
            );

            titleColor = Integer.parseInt(context.getString(R.string.b31));
            showDelay = parseAnimationType(context, context.getString(R.string.b55), false);

            lockTimeout = Integer.parseInt(context.getString(R.string.b30));
        }

        vibrate = preferences.getBooleanOrDefault(R.string.b34, R.bool.b56);
        flag = false;

        // Read from the same entries that PreferenceStore.getPasswordValue uses, so both are null
        // until a secret is stored.
        passwordKey = preferences.getStringValue(R.string.b46);
        patternKey = preferences.getStringValue(R.string.b45);

        showHint = preferences.getBooleanOrDefault(R.string.b47, R.bool.b57);
        autoLock = preferences.getBooleanOrDefault(R.string.b48, R.bool.b59);
        maxAttempts = preferences.getIntOrDefault(R.string.b49, R.string.b32);
    }

    private static int parseAnimationType(Context context, String anim, boolean ignore) {
        return 0;
    }
}
