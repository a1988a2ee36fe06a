/*
 * Decides whether to lock on screen off from one bit of the security status and two stored flags,
 * and sets one of those flags on each screen-on event. The single shared instance registers with
 * the default event bus when it is first built, so screen-on events reach it only after
 * getInstance has run once.
 */
package com.security.antivirus.scan.locker.cover;

import com.security.antivirus.scan.app.ApplicationEx;
import com.security.antivirus.scan.event.ScreenOnEvent;
import com.security.antivirus.scan.locker.settings.PreferenceStore;
import com.security.antivirus.scan.manager.PrefsManager;
import com.security.antivirus.scan.util.BitUtils;
import com.security.antivirus.scan.util.MessageSecurityHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LockManager {
    private static LockManager instance;

    /**
     * Builds the instance at most once; the second null check, made under the class lock, stops
     * two racing threads from each creating one.
     */
    public static LockManager getInstance() {
        if (instance == null) {
            synchronized (LockManager.class) {
                if (instance == null) {
                    instance = new LockManager();
                }
            }
        }
        return instance;
    }

    private LockManager() {
        EventBus.getDefault().register(this);
    }

    /**
     * Example: with the bit set and lock_when_screen_off true, the stored lock_when_screen_on
     * value is returned; with the bit clear, the result is false.
     */
    public boolean shouldLockOnScreenOff() {
        boolean isLockingMode = (BitUtils.hasFlag(
                MessageSecurityHelper.getSecurityStatus(), 8));
        // with "lock when screen off" disabled the flag alone decides
        if (isLockingMode && PrefsManager.getBoolean("lock_when_screen_off", false))
            isLockingMode = PrefsManager.getBoolean("lock_when_screen_on", false);

        return isLockingMode;
    }

    /**
     * The event bus runs this on a background thread, so the preference write does not hold up
     * whoever posted the event.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventAsync(ScreenOnEvent event) {
        setLockWhenScreenOn(true);
    }

    public void setLockWhenScreenOn(boolean flag) {
        PrefsManager.putBoolean("lock_when_screen_on", flag);
    }

    public boolean hasPassword(int lockMode) {
        PreferenceStore preferences = new PreferenceStore(ApplicationEx.getInstance(),
                lockMode
        );
        return !preferences.isPasswordEmpty();
    }
}
