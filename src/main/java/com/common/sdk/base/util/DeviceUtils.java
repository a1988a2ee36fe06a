/*
 * Reads device and package facts: a manifest meta-data value as text, the app's versionCode (0 on
 * failure), and the Settings.Secure Android id.
 */
package com.common.sdk.base.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

public class DeviceUtils {
    // 读取 AndroidManifest 中 application 的 meta-data
    public static String getAppMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                Object value = info.metaData.get(key);
                // toString turns non-string meta-data, such as an integer or a boolean, into text.
                // For example, an integer 5 becomes "5".
                return value == null ? null : value.toString();
            }
        } catch (Exception e) {
        }
        // Returns null when the key is absent, there is no meta-data block, or the lookup throws.
        return null;
    }

    // 应用版本号
    public static int pkgVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            // A failed package lookup is reported as version 0.
            return 0;
        }
    }

    public static String getAndroidId(Context context) {
        // Settings.Secure.getString can return null.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
