/*
 * Gathers information about running processes, mostly by running the ps command and parsing its
 * text output, and also reads oom_score values from /proc. Each ps-based method starts the
 * command, waits for it to exit, and then reads its standard output inside a finally block.
 * Because of that structure, a failure at any stage is swallowed or only logged, and the method
 * returns an empty collection or a sentinel value instead of throwing. Rows are split on
 * whitespace, and the second field is taken as the pid. getRunningAppInfos picks its source by API
 * level: on N and above it matches installed packages through getPackagePidMap, and below that it
 * reads raw ps rows.
 */
package com.security.antivirus.scan.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.security.antivirus.scan.app.ApplicationEx;
import com.security.antivirus.scan.log.LogUtil;
import com.security.antivirus.scan.settings.ScanSettings;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProcessUtil {

    /**
     * Returns the pids of every ps row belonging to packageName, including its colon-suffixed
     * sub-processes. If exec fails, the reader stays null and the resulting exception is
     * swallowed, so the list comes back empty.
     */
    public static List<Integer> getPidsByName(String packageName) {
        List<Integer> pids = new ArrayList<Integer>();
        Process process = null;
        DataOutputStream os = null;
        BufferedReader bufferedReader = null;
        List<String> lines = new ArrayList<String>();
        try {
            process = Runtime.getRuntime().exec("ps");
            os = new DataOutputStream(process.getOutputStream());
            bufferedReader = new BufferedReader(new InputStreamReader(
                    process.getInputStream()));
            os.flush();
            process.waitFor();
        } catch (Throwable e) {
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                String line = null;
                while ((line = bufferedReader.readLine()) != null) {
                    // A row ending in com.example.app matches, and so does a row containing
                    // com.example.app:remote. The second test catches named sub-processes whose
                    // row does not end with the plain package name.
                    if (line.endsWith(packageName) || line.contains(packageName + ":")) {
                        lines.add(line);
                    }
                }
                process.destroy();
            } catch (Throwable e1) {
            } finally {
                try {
                    for (String prs : lines) {
                        // Runs of spaces are collapsed first so that split yields one field per
                        // column. For example, u0_a12   4567   321 becomes u0_a12 4567 321, and
                        // s[1] is 4567.
                        prs = prs.replaceAll("\\s+", " ");
                        String s[] = prs.split(" ");
                        // A row whose second field is not numeric throws here. The exception is
                        // caught outside the loop, so the pids already added are kept and the
                        // remaining rows are skipped.
                        pids.add(Integer.valueOf(s[1]));
                    }
                } catch (Exception e2) {
                }
            }
        }
        return pids;
    }

    /**
     * Returns the pid from the first ps row that ends with name, or -1 when no row matches or
     * parsing fails. Unlike getPidsByName, this ignores colon-suffixed sub-processes and stops at
     * the first hit.
     */
    public static int getPidByName(String name) {
        Process process = null;
        DataOutputStream os = null;
        BufferedReader bufferedReader = null;
        String pidProcess = null;
        int oomScore = -1;
        try {
            process = Runtime.getRuntime().exec("ps");
            os = new DataOutputStream(process.getOutputStream());
            bufferedReader = new BufferedReader(new InputStreamReader(
                    process.getInputStream()));
            os.flush();
            process.waitFor();
        } catch (Throwable e) {
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                String line = null;
                while ((line = bufferedReader.readLine()) != null) {
                    if (line.endsWith(name)) {
                        pidProcess = line;
                        break;
                    }
                }
                process.destroy();
            } catch (Throwable e1) {
            } finally {
                try {
                    if (! StringUtils.isNullOrEmpty(pidProcess)) {
                        pidProcess = pidProcess.replaceAll("\\s+", " ");
                        String s[] = pidProcess.split(" ");
                        oomScore = Integer.valueOf(s[1]);
                    }
                } catch (Throwable e2) {
                }
            }
        }
        return oomScore;
    }

    /**
     * Reads an oom_score by running cat in a child process rather than opening the file directly.
     * It returns -1 when the command produces no output or anything fails.
     */
    public static int getOomScoreViaShell(int pid) {
        int oomScore = -1;
        Process process = null;
        DataOutputStream os = null;
        BufferedReader bufferedReader = null;
        try {
            String cmd = String.format("cat proc/%1$s/oom_score", pid);
            process = Runtime.getRuntime().exec(cmd);
            os = new DataOutputStream(process.getOutputStream());
            bufferedReader = new BufferedReader(new InputStreamReader(
                    process.getInputStream()));
            os.flush();
            process.waitFor();
        } catch (Throwable e) {
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                String line = null;
                while ((line = bufferedReader.readLine()) != null) {
                    // Each output line overwrites the previous value, so the last numeric line
                    // wins. A non-numeric line throws and leaves the last good value in place.
                    oomScore = Integer.valueOf(line);
                }
                process.destroy();
            } catch (Throwable e1) {
            }
        }
        return oomScore;
    }

    /**
     * Reads /proc/<pid>/oom_score directly. It returns 0 when the file does not exist or its
     * contents fail to parse; note that getOomScoreViaShell uses -1 for the same cases.
     */
    public static int getOomScore(int pid) {
        int ret = 0;
        String path = String.format("/proc/%1$s/oom_score", pid);
        File pidFile = new File(path);
        if (pidFile.exists()) {
            FileInputStream in = null;
            try {
                in = new FileInputStream(pidFile);
                BufferedReader bufferedReader = new BufferedReader(
                        new InputStreamReader(in));
                StringBuilder sbReadText = new StringBuilder();
                String line = "";

                while ((line = bufferedReader.readLine()) != null) {
                    sbReadText.append(line);
                }

                // All lines are concatenated before parsing, so an empty file gives an empty
                // string. parseInt rejects that, and the method returns 0.
                ret = Integer.parseInt(sbReadText.toString());
            } catch (Exception e) {
                if (DebugConfig.isEnabled) {
                    LogUtil.logException(e);
                }
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e2) {
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Delegates with isMemoryUsageVisible set to false, so every entry also gets its timestamp
     * from AppUtils2.getProcessMemory.
     */
    public static ArrayList<ScanSettings> getRunningAppInfos(
            boolean isSystemProcessFiltered) {
        return getRunningAppInfos(isSystemProcessFiltered, false);
    }

    public static ArrayList<ScanSettings> getRunningAppInfos(
            boolean isSystemProcessFiltered, boolean isMemoryUsageVisible) {
        Process process = null;
        DataOutputStream os = null;
        BufferedReader bufferedReader = null;

        ScanSettings ascs = null;
        String prs = null;
        ApplicationEx app = ApplicationEx.getInstance();
        ArrayList<ScanSettings> result = new ArrayList<ScanSettings>();
        // From N onward the list comes from installed running packages, with pids looked up in a
        // single ps pass via getPackagePidMap. Older versions parse every ps row directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                List<String> packageNames = new ArrayList<String>();
                List<PackageInfo> packageInfos = PackageUtils.getRunningInstalledPackages(ApplicationEx.getInstance());
                for(PackageInfo s : packageInfos)
                    packageNames.add(s.packageName);
                Map<String, Integer> packagePidList = getPackagePidMap(packageNames);
                if(packageInfos != null) {
                    for (PackageInfo info : packageInfos) {
                        // When filtering is off, every running package is kept. When it is on,
                        // packages that PackageUtils reports as system packages are dropped.
                        if (!isSystemProcessFiltered || !PackageUtils.isSystemPackage(info.packageName)) {
                            ascs = new ScanSettings();
                            // A package with no matching ps row keeps the default count of a new
                            // ScanSettings. That count is then passed to getProcessMemory as the
                            // pid.
                            if (packagePidList.containsKey(info.packageName))
                                ascs.count = packagePidList.get(info.packageName);
                            ascs.label = info.packageName;
                            // timestamp is filled from the pid only when isMemoryUsageVisible is
                            // false; otherwise it keeps its default.
                            if (!isMemoryUsageVisible) {
                                ascs.timestamp = AppUtils2.getProcessMemory(app, ascs.count);
                            }
                            result.add(ascs);
                        }
                    }
                }
            } catch (Exception e) {
            }
        }else {
            try {
                process = Runtime.getRuntime().exec("ps");
                os = new DataOutputStream(process.getOutputStream());
                bufferedReader = new BufferedReader(new InputStreamReader(
                        process.getInputStream()));
                os.flush();
                process.waitFor();
            } catch (Exception e) {
            } finally {
                try {
                    if (os != null) {
                        os.close();
                    }
                    while ((prs = bufferedReader.readLine()) != null) {
                        try {
                            // With filtering on, only rows whose user column starts with u0
                            // (compared case-insensitively) are kept, and rows ending in ps, such
                            // as the command's own row, are skipped.
                            if (isSystemProcessFiltered
                                    && (!prs.toLowerCase().startsWith("u0") || prs
                                    .endsWith("ps"))) {
                                continue;
                            }
                            prs = prs.replaceAll("\\s+", " ");
                            ascs = new ScanSettings();
                            String s[] = prs.split(" ");
                            // The last field is the process name and the second is the pid. A row
                            // that fails to parse only skips itself, because the catch sits inside
                            // the loop.
                            ascs.label = s[s.length - 1];
                            ascs.count = Integer.valueOf(s[1]);
                            if (!isMemoryUsageVisible) {
                                ascs.timestamp = AppUtils2.getProcessMemory(app,
                                        ascs.count);
                            }
                            result.add(ascs);
                        } catch (Exception e1) {
                        }
                    }
                    process.destroy();
                } catch (Exception e1) {
                }
            }
        }
        return result;
    }

    /**
     * Checks whether this app's own process appears in the running-process list. It matches on
     * package name, then requires the pid to equal the current process id.
     */
    public static boolean isAppProcessRunning(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        // A null list is treated as running rather than absent.
        if (processes == null)
            return true;
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.processName.equals(context.getPackageName())) {
                if (process.pid == android.os.Process.myPid())
                    return true;
            }
        }
        return false;
    }

    /**
     * Maps each name in packageNames to its pid from one ps run. Only rows whose user column
     * starts with u0 are considered. Errors are logged when DebugConfig.isEnabled is set, and
     * whatever was mapped before the error is returned.
     */
    public static Map<String, Integer> getPackagePidMap(List<String> packageNames) {
        Map<String, Integer> packagePidList = new HashMap<>();
        Process process = null;
        DataOutputStream os = null;
        BufferedReader bufferedReader = null;

        String prs = null;
        String lineDelim = "\\s+";
        String[] arr;
        String pck;
        try {
            try {
                synchronized (packagePidList) {
                    packagePidList.clear();
                }
                process = Runtime.getRuntime().exec("ps");
                os = new DataOutputStream(process.getOutputStream());
                bufferedReader = new BufferedReader(new InputStreamReader(
                        process.getInputStream()));
                os.flush();
                process.waitFor();
            } finally {
                if (os != null) {
                    os.close();
                }
                while ((prs = bufferedReader.readLine()) != null) {
                    // only user app processes; column 8 holds the process name
                    if (prs.toLowerCase().startsWith("u0")) {
                        arr = prs.split(lineDelim);
                        // A u0 row with fewer than nine fields throws an index exception. The
                        // outer catch receives it, so the scan stops and the partial map is
                        // returned.
                        pck = arr[8];
                        // If a name appears on several rows, the later row's pid replaces the
                        // earlier one.
                        if (packageNames.contains(pck))
                            packagePidList.put(pck, Integer.parseInt(arr[1]));
                    }
                }
                process.destroy();
            }
        } catch (Exception e1) {
            if (DebugConfig.isEnabled) {
                LogUtil.logException(e1);
            }
        }
        return packagePidList;
    }
}
