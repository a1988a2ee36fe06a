/*
 * Reports whether /system/build.prop contains the ro.miui.ui.version.name key by reading it line
 * by line, lower-casing each line and stopping at the first line that contains the key.
 */
package com.security.antivirus.scan.util;

import com.security.antivirus.scan.log.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class MiuiUtils {

    private static float lastValue = 0;

    public static boolean isMiuiRom() {
        File prop = new File("/system/build.prop");
        try {
            FileReader fr = new FileReader(prop);
            BufferedReader bf = new BufferedReader(fr);
            String line;
            boolean isNeedFind = true;
            while (isNeedFind && (line = bf.readLine()) != null) {
                line = line.toLowerCase();
                if (line.contains("ro.miui.ui.version.name")) {
                    isNeedFind = false;
                    break;
                }
            }
            bf.close();
            if (isNeedFind) {
                return false;
            } else {
                return true;
            }
        } catch (IOException e) {
            // A missing or unreadable file gives false, and the exception is logged only when
            // DebugConfig.DEBUG is set.
            if (DebugConfig.DEBUG) {
                LogUtil.logException(e);
            }
            return false;
        }
    }

}
