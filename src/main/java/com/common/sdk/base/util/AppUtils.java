/*
 * Decides whether the calling process is the app's main one by finding its pid among the running
 * processes and comparing that process name with the package name.
 */
package com.common.sdk.base.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

public class AppUtils {
    // 当前进程是否为主进程（进程名等于包名）
    public static boolean isMainProcess(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // When the list cannot be read, the answer defaults to the main process.
        if (am == null || am.getRunningAppProcesses() == null) {
            return true;
        }
        int pid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            if (info.pid == pid) {
                return context.getPackageName().equals(info.processName);
            }
        }
        // A pid missing from the list is also treated as the main process.
        return true;
    }
}
