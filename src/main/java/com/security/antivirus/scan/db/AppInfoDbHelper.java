/*
 * Stores and looks up one md5 value per installed app, keyed by package name, APK path, version
 * code and install time, in the greenDAO app-info table. Lookups return an empty string or an
 * empty map instead of throwing.
 */
package com.security.antivirus.scan.db;

import android.content.pm.PackageInfo;

import com.security.antivirus.scan.database.DatabaseManager;
import com.security.antivirus.scan.engine.storage.model.entity.GDAppInfoModel;
import com.security.antivirus.scan.gen.GDAppInfoModelDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AppInfoDbHelper {
    /**
     * Returns the md5 column of the first row matching all four values, or an empty string when
     * nothing matches or the query fails.
     */
    public static String findVirusName(String pkgName, String apkPath, int versionCode, long installTime) {
        String str = "";
        try {
            List c =
                    getAppInfoDao().queryBuilder().where(GDAppInfoModelDao.Properties.pkgName.eq(pkgName),
                            GDAppInfoModelDao.Properties.apkPath.eq(apkPath),
                            GDAppInfoModelDao.Properties.versionCode.eq(Integer.valueOf(versionCode)),
                            GDAppInfoModelDao.Properties.installTime.eq(Long.valueOf(installTime))).list();
            if (c != null && c.size() > 0) {
                str = ((GDAppInfoModel) c.get(0)).md5;
            }
        } catch (Exception e) {
        }
        return str;
    }

    /**
     * Compares every stored row with every package, so the cost grows with rows times packages. A
     * row matches when the stored path equals publicSourceDir and the stored install time equals
     * lastUpdateTime. An exception part way through returns the matches found up to then.
     */
    public static HashMap<PackageInfo, String> getVirusNameMap(ArrayList<PackageInfo> packageInfos) {
        HashMap hashMap = new HashMap();
        try {
            List<GDAppInfoModel> list = getAppInfoDao().loadAll();
            if (list != null && !list.isEmpty()) {
                for (GDAppInfoModel model : list) {
                    for (PackageInfo next: packageInfos) {
                        if (model.pkgName.equals(next.packageName)
                                && model.apkPath.equals(next.applicationInfo.publicSourceDir)
                                && model.versionCode == next.versionCode
                                && model.installTime == next.lastUpdateTime) {
                            hashMap.put(next, model.md5);
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return hashMap;
    }

    public static void saveAppInfo(String pkgName, String apkPath, String md5, int versionCode, long installTime) {
        GDAppInfoModel appInfoModel = new GDAppInfoModel();
        appInfoModel.apkPath = apkPath;
        appInfoModel.pkgName = pkgName;
        appInfoModel.md5 = md5;
        appInfoModel.versionCode = versionCode;
        appInfoModel.installTime = installTime;
        try {
            // insertOrReplace overwrites any row with the same key; failures are ignored, so the
            // caller cannot tell whether the write happened.
            getAppInfoDao().insertOrReplace(appInfoModel);
        } catch (Exception e) {
        }
        onAppInfoChanged();
    }

    private static void onAppInfoChanged() {
    }

    private static GDAppInfoModelDao getAppInfoDao() {
        return DatabaseManager.getInstance().getDaoSession().getGDAppInfoModelDao();
    }
}
