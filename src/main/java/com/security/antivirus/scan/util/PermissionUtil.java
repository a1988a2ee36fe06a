/*
 * forPackage reads a package's requested permissions once and keeps an item for each that appears
 * in SENSITIVE; getCodes then returns their codes in the order the package lists them. An unknown
 * package gives an empty result rather than an exception. Codes are array positions, so inserting
 * into or reordering SENSITIVE changes the code of every later entry.
 */
package com.security.antivirus.scan.util;

import android.Manifest;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.security.antivirus.scan.app.ApplicationEx;

import java.util.ArrayList;

/**
 * The sensitive permissions a package asks for, each known by a code (its place in SENSITIVE).
 */
public class PermissionUtil {

    private static final String[] SENSITIVE = {
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.READ_SMS,
            Manifest.permission.SEND_SMS,
            Manifest.permission.RECEIVE_SMS,
            Manifest.permission.READ_CALL_LOG,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.SYSTEM_ALERT_WINDOW,
    };

    public static class PermissionItem {
        public final int code;
        public final String permission;

        PermissionItem(int code, String permission) {
            this.code = code;
            this.permission = permission;
        }
    }

    /**
     * Filled only by forPackage; the private constructor means every instance comes from there.
     */
    private final ArrayList<PermissionItem> items = new ArrayList<PermissionItem>();

    private PermissionUtil() {
    }

    public static PermissionUtil forPackage(String packageName) {
        PermissionUtil result = new PermissionUtil();
        try {
            PackageInfo info = ApplicationEx.getInstance().getPackageManager()
                    .getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
            // requestedPermissions is null when the package asks for no permissions.
            if (info.requestedPermissions != null) {
                for (String permission : info.requestedPermissions) {
                    // Linear scan of SENSITIVE for each requested permission; CAMERA matches index
                    // 8, so its code is 8, and a permission the package lists twice is added
                    // twice.
                    for (int i = 0; i < SENSITIVE.length; i++) {
                        if (SENSITIVE[i].equals(permission)) {
                            result.items.add(new PermissionItem(i, permission));
                        }
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return result;
    }

    public ArrayList<Integer> getCodes() {
        ArrayList<Integer> codes = new ArrayList<Integer>();
        for (PermissionItem item : items) {
            codes.add(item.code);
        }
        return codes;
    }
}
