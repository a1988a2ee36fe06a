/*
 * Sends the user to the message security screens and reads or writes their settings in
 * PrefsManager. openSecurityGuide picks the manager screen or the guide screen. getSecurityStatus
 * packs the current state into a bit mask. The setters store the enable and lock flags, and the
 * enable setter also tells MessageSecurityManager to refresh its protection and logs the change.
 * The lock flag can only be turned on once LockManager reports a password for argument 2, the same
 * argument the status check and the lock dialog pass.
 */
package com.security.antivirus.scan.util;

import android.content.Context;
import android.content.Intent;

import com.security.antivirus.scan.activity.MessageSecurityGuideActivity;
import com.security.antivirus.scan.activity.MessageSecurityMgrActivity;
import com.security.antivirus.scan.analytics.FlurryTracker;
import com.security.antivirus.scan.app.ApplicationEx;
import com.security.antivirus.scan.locker.cover.LockManager;
import com.security.antivirus.scan.locker.settings.PreferenceStore;
import com.security.antivirus.scan.locker.view.dialog.CoverDialog;
import com.security.antivirus.scan.manager.PermissionHelper;
import com.security.antivirus.scan.manager.PrefsManager;
import com.security.antivirus.scan.manager.ServerConfigManager;
import com.security.antivirus.scan.manager.notification.MessageSecurityManager;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class MessageSecurityHelper {
    public static void openSecurityGuide(Context context){
        // The manager screen opens only when notification listener access is granted and the guide
        // was marked as shown. Otherwise the guide opens, so losing listener access sends the user
        // back through it.
        boolean guideShown = PrefsManager.getBoolean("message_security_guide_status",false);
        if (PermissionHelper.isNotificationListenerEnabled() && guideShown){
            Intent intent = IntentHelper.createIntent(context, MessageSecurityMgrActivity.class);
            intent.putExtra("back_to_main", (Serializable) ServerConfigManager.getValue("",Boolean.class));
            context.startActivity(intent);
        } else {
            Intent intent = IntentHelper.createIntent(context, MessageSecurityGuideActivity.class);
            intent.putExtra("back_to_main",(Serializable)ServerConfigManager.getValue("",Boolean.class));
            context.startActivity(intent);
        }
    }

    /**
     * Bits: 2 means notification groups exist, 4 listener access is granted, 8 the lock is on, 16
     * a password is set, and 32 protection is on. Bit 1 is never set. Example: access granted,
     * protection on and three groups give 4|32|2 = 38.
     */
    public static int getSecurityStatus(){
        int status=0;
        if (PermissionHelper.isNotificationListenerEnabled()){
            status |= 4;
        }
        boolean enabled = PrefsManager.getBoolean("message_security_enable",false);
        if (enabled)
            status |= 32;

        boolean lockEnabled = PrefsManager.getBoolean("message_security_lock_enable",false);
        if (lockEnabled){
            status |= 8;
        }

        // The password check uses the same argument 2 that setLockEnabled and showLockDialog pass.
        PreferenceStore ps = new PreferenceStore(ApplicationEx.getInstance(), 2);
        if (!ps.isPasswordEmpty())
            status |= 16;


        int num = MessageSecurityManager.getInstance().getNotificationGroups().size();
        if (num>0)
            status |= 2;

        return status;
    }


    public static void  setMessageSecurityEnabled(boolean enabled){
        Map<String,String> eventParams = new HashMap();
        if(enabled){
            eventParams.put("key", "\u5f00\u542f");
        }else {
            eventParams.put("key", "\u5173\u95ed");
        }

        PrefsManager.putBoolean("message_security_enable", enabled);
        MessageSecurityManager.getInstance().updateProtectionState();

        FlurryTracker.logEventWithParam(FlurryTracker.eventName1, FlurryTracker.eventName3,
                enabled ? "enable" : "disable");
    }

    public static void setLockEnabled(boolean enabled){
        if (enabled){
            // Enabling without a password leaves the stored flag unchanged, while disabling always
            // writes false.
            if (LockManager.getInstance().hasPassword(2)) {
                PrefsManager.putBoolean("message_security_lock_enable", true);
            }
        } else {
            PrefsManager.putBoolean("message_security_lock_enable", false);
        }
    }

    public static void showLockDialog(Context context,CoverDialog.CoverDialogListener listener,boolean fullScreen){
        // Any exception while building or showing the dialog is swallowed, so the listener may
        // never be called.
        try {
            CoverDialog mLockDialog = new CoverDialog(context, 2, true);
            mLockDialog.setFullScreen(fullScreen);
            mLockDialog.setCanceledOnTouchOutside(true);
            mLockDialog.setEmail("");
            mLockDialog.setListener(listener);
            mLockDialog.show();
        }catch (Exception e){}
    }
}
