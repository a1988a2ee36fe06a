/*
 * Finds external storage volumes and measures them. On releases after API 10 it goes through the
 * volume list from StorageVolumeHelper and keeps only removable volumes; on older releases it uses
 * the primary external storage directory. The reflective accessors and getPathSize return neutral
 * values ("", false, 0) on failure, so one bad volume adds nothing instead of ending the loop.
 */
package com.security.antivirus.scan.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

public class StorageUtils {
    public static String getVolumePath(Object storageVolume) {
        String volumePath = "";
        try {
            // Calls getPath by reflection. Any failure is printed and gives the empty string.
            volumePath = (String) storageVolume.getClass().getMethod("getPath").invoke(storageVolume);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return volumePath;
    }

    public static boolean isVolumeRemovable(Object storageVolume) {
        boolean isRemovable = false;
        try {
            // Calls isRemovable by reflection. Any failure is printed and gives false, which drops
            // that volume from both storage methods.
            isRemovable = ((Boolean) storageVolume.getClass().getMethod("isRemovable").invoke(storageVolume)).booleanValue();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isRemovable;
    }

    private static long getPathSize(String path) {
        long size = 0;
        try {
            StatFs statfs = new StatFs(path);
            long bsize = statfs.getBlockSize();
            long blocks = statfs.getBlockCount();
            // Total size is block count times block size. For example, 1000 blocks of 4096 bytes
            // give 4096000. An invalid path gives 0.
            size = blocks * bsize;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    // Sums the size of removable volumes only
    public static long getTotalStorageSize(Context context) {
        long totalSize = 0;
        int sdkVersoin = Build.VERSION.SDK_INT;
        try {
            // GINGERBREAD_MR1 is API 10, so this check and the one in getStoragePaths split the
            // releases at the same point.
            if (sdkVersoin > 10) {
                StorageVolumeHelper volumeHelper = new StorageVolumeHelper(context);
                Object[] volumes = volumeHelper.getVolumeList();
                if (volumes != null) {
                    for (Object storageVolume : volumes) {
                        // A volume whose path cannot be read contributes getPathSize(""), which
                        // gives 0.
                        if (isVolumeRemovable(storageVolume)) {
                            String path = getVolumePath(storageVolume);
                            totalSize += getPathSize(path);
                        }
                    }
                }
            } else {
                // Older releases measure only the primary external storage directory, whether or
                // not it is removable.
                String path2 = Environment.getExternalStorageDirectory().getPath();
                totalSize += getPathSize(path2);
            }
        } catch (Exception e) {
        } catch (Throwable e) {
        }
        return totalSize;
    }

    public static List<String> getStoragePaths(Context context) {
        List<String> path_list = new ArrayList<>();
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                StorageVolumeHelper volumeHelper = new StorageVolumeHelper(context);
                Object[] volumes = volumeHelper.getVolumeList();
                if (volumes != null) {
                    for (Object storageVolume : volumes) {
                        if (isVolumeRemovable(storageVolume)) {
                            String path = getVolumePath(storageVolume);
                            File fPtah = new File(path);
                            // A path is kept only if it exists and is a directory, so unmounted
                            // volumes are dropped.
                            if (fPtah.exists() && fPtah.isDirectory()) {
                                path_list.add(path);
                            }
                        }
                    }
                }
            } else {
                File extStore = Environment.getExternalStorageDirectory();
                if (extStore.exists() && extStore.isDirectory()) {
                    path_list.add(extStore.getAbsolutePath());
                }
            }
        } catch (Exception e) {
        } catch (Throwable e) {
        }
        return path_list;
    }
}
