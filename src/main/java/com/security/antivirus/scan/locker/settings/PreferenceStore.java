/*
 * Wraps one of several private SharedPreferences files, chosen by lock type, with reads that fall
 * back to resource defaults and writes keyed by string resource ids. Writes from putValue and
 * putStringPair go into one shared editor that is saved only by commitChanges, saveValue,
 * clearPassword or putStringValue, and each of these also saves whatever else is pending in that
 * editor. The stored unlock type decides which stored secret getPasswordValue and isPasswordEmpty
 * read.
 */
package com.security.antivirus.scan.locker.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.security.antivirus.scan.R;
import com.security.antivirus.scan.app.ApplicationEx;
import com.security.antivirus.scan.util.StringUtils;

/**
 *  A tool to manipulate the presets of shared preferences
 */
public class PreferenceStore {

    private final Context context;
    private final SharedPreferences preferences;
    private SharedPreferences.Editor pendingEditor;

    public PreferenceStore(Context context, int type) {
        this.context = ApplicationEx.getInstance();
        String fileName = "";

        // Types 1 to 4 each get their own file; any other value falls back to one shared file.
        switch (type) {
            case 1:
                fileName = "com.mivamobi.locker.prefs.default";
                break;
            case 2:
                fileName = "com.mivamobi.locker.prefs.message.security";
                break;
            case 3:
                fileName = "com.mivamobi.locker.prefs.screen.lock";
                break;
            case 4:
                fileName = "com.mivamobi.locker.prefs.browser";
                break;
            default:
                fileName = "default";
                break;
        }

        preferences = this.context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    /**
     * Created lazily and reused until commitChanges clears it, so several puts can be saved
     * together.
     */
    SharedPreferences.Editor getEditor() {
        if (pendingEditor == null) {
            pendingEditor = preferences.edit();
        }
        return pendingEditor;
    }

    public SharedPreferences.Editor putValue(int keyId, Object value) {
        String key = context.getString(keyId);

        if (key == null) {
            throw new IllegalArgumentException("No resource matched key resource id");
        }

        SharedPreferences.Editor editor = getEditor();

        // Only these five boxed types are accepted; null or any other type, such as Double, throws
        // before anything is stored.
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            throw new IllegalArgumentException("Unknown data type");
        }

        return editor;
    }

    /**
     * Stores the value and applies it at once, together with any earlier pending puts.
     */
    public void saveValue(int keyId, Object value) {
        putValue(keyId, value);
        commitChanges();
    }

    /**
     * Stores the text of resource valueId under the key from resource keyId; it is not saved until
     * committed.
     */
    public SharedPreferences.Editor putStringPair(int keyId, int valueId) {
        SharedPreferences.Editor editor = getEditor();
        editor.putString(context.getString(keyId), context.getString(valueId));
        return editor;
    }

    public String getStringValue(int keyId) {
        return preferences.getString(context.getString(keyId), null);
    }

    public String getStringOrDefault(int keyId, int defId) {
        String key = context.getString(keyId);
        // A present key returns its stored value even if that value is empty; the default is used
        // only when the key is absent.
        if (preferences.contains(key)) {
            return preferences.getString(key, null);
        } else {
            return context.getString(defId);
        }
    }

    Integer getIntValue(int keyId) {
        Integer val = null;
        try {
            // Integers are stored as strings here; an absent key gives null, which parseInt
            // rejects, so both missing and non-numeric values return null. Example: "5" gives 5,
            // "abc" gives null.
            val = Integer.parseInt(getStringValue(keyId));
        } catch (Exception e) {
            // ignored
        }

        return val;
    }

    public Integer getIntOrDefault(int keyId, int defId) {
        Integer val = getIntValue(keyId);
        // The default resource text must itself be numeric, or parseInt throws
        // NumberFormatException.
        return (val != null) ? val : Integer.parseInt(context.getString(defId));
    }

    public  boolean getBooleanOrDefault(int keyId, int defId) {
        Boolean val = getBooleanValue(keyId);
        return (val != null) ? val : context.getResources().getBoolean(defId);
    }

    private Boolean getBooleanValue(int keyId) {
        String key = context.getString(keyId);
        if (preferences.contains(key)) {
            // A key stored with a non-boolean value makes getBoolean throw ClassCastException,
            // which is not caught here.
            return preferences.getBoolean(key, false);
        } else {
            return null;
        }
    }

    public void commitChanges() {
        // Resetting pendingEditor afterwards makes the next put start with a fresh editor.
        applyEditor(getEditor());
        pendingEditor = null;
    }

    public String getUnlockType() {
        return getStringOrDefault(R.string.b41, R.string.b53);
    }

    public int getUnlockTypeCode() {
        String unlock = getUnlockType();
        // Any stored value other than the pattern text, including unknown ones, maps to the
        // password code.
        if (unlock.equals(context.getString(R.string.b42))) {
            return PATTERN_TYPE_CODE;
        } else if (unlock.equals(context.getString(R.string.b43))) {
            return PASSWORD_TYPE_CODE;
        } else {
            return PASSWORD_TYPE_CODE;
        }
    }

    private static final int PATTERN_TYPE_CODE = 1;
    private static final int PASSWORD_TYPE_CODE = 2;

    public String getPasswordValue() {
        int unlockType = getUnlockTypeCode();
        String val = null;
        // Pattern and password secrets are kept under separate keys, so switching the unlock type
        // changes which one is read.
        switch (unlockType) {
            case PATTERN_TYPE_CODE:
                val = getStringValue(R.string.b45);
                break;
            case PASSWORD_TYPE_CODE:
                val = getStringValue(R.string.b46);
                break;
        }

        return val;
    }


    public boolean isPasswordEmpty() {
        String val = getPasswordValue();
        return val == null || val.isEmpty();

    }

    public boolean isAutoLockEnabled() {
        return getBooleanOrDefault(R.string.b52, R.bool.b60);
    }

    public boolean hasSecurityEmail() {
        return !StringUtils.isNullOrEmpty(
                getStringValue(R.string.b44)
        );
    }

    @SuppressLint({"NewApi"})
    public static void applyEditor(SharedPreferences.Editor editor) {
        // Below Gingerbread apply is unavailable, so commit writes synchronously; later versions
        // use apply, which updates memory at once and writes to disk in the background.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            editor.commit();
        } else {
            editor.apply();
        }
    }

    public void clearPassword() {
        SharedPreferences.Editor editor = getEditor();

        // Removes the pattern, the password and the unlock type, after which getUnlockType returns
        // its resource default.
        String kPat = context.getString(R.string.b45);
        if(kPat != null)
            editor.remove(kPat);
        else
            throw new IllegalArgumentException("No resource matched key resource id");

        kPat = context.getString(R.string.b46);
        if(kPat != null)
            editor.remove(kPat);
        else
            throw new IllegalArgumentException("No resource matched key resource id");

        kPat = context.getString(R.string.b41);
        if(kPat != null)
            editor.remove(kPat);
        else
            throw new IllegalArgumentException("No resource matched key resource id");
        // The editor is not reset here, so it stays shared with later puts.
        editor.apply();
    }

    public void putStringValue(int keyId, String value) {
        SharedPreferences.Editor editor = getEditor();
        editor.putString(context.getString(keyId), value);
        // commit writes synchronously and also saves anything already pending in the shared
        // editor.
        editor.commit();
    }
}
