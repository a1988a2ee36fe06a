/*
 * Builds a ScanReport of AppInfoModel entries from scan targets and fills in their risk scores and
 * virus names. Scores come either from the local scan cache or from a remote lookup. queryCloud
 * sends the app list as encrypted, signed JSON over a blocking HTTP post and applies the decrypted
 * reply. Any score it gets is stored through ScanCacheDbHelper. scanWithCloud then records every
 * model still scored -1 as unknown through UnknownSecurityDbHelper.
 */
package com.security.antivirus.scan.cache;

import android.text.TextUtils;

import okhttp3.Response;

import com.security.antivirus.scan.db.ScanCacheDbHelper;
import com.security.antivirus.scan.db.UnknownSecurityDbHelper;
import com.security.antivirus.scan.engine.storage.model.AppInfoModel;
import com.security.antivirus.scan.engine.storage.model.ScanReport;
import com.security.antivirus.scan.engine.storage.model.ScanTarget;
import com.security.antivirus.scan.engine.storage.model.entity.ScanCache2;
import com.security.antivirus.scan.util.ApiClient;
import com.security.antivirus.scan.util.AppUtils2;
import com.security.antivirus.scan.util.JsonOptHelper;
import com.security.antivirus.scan.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CloudScanner {
    /**
     * Puts the target's package name into the constructor and its getName value into the pkgName
     * field; the model's score and md5 are left at the model's defaults.
     */
    private static AppInfoModel toDbModel(ScanTarget target) {
        if (target == null) {
            return null;
        }
        AppInfoModel model = new AppInfoModel(target.getPackageName());
        model.setApkPath(target.getApkPath());
        model.setPkgName(target.getName());
        model.setInstallTime(target.getInstallTime());
        return model;
    }

    /**
     * Starts with cloudChecked true; queryCloud overwrites it with the outcome of the request.
     */
    private static ScanReport buildReport(List<ScanTarget> targetApps) {
        ScanReport dbModel = new ScanReport();
        dbModel.setAppModels(toDbModels(targetApps));
        dbModel.setCloudChecked(true);
        return dbModel;
    }

    private static List<AppInfoModel> toDbModels(List<ScanTarget> targetApps) {
        List<AppInfoModel> list = new ArrayList();
        Iterator it = targetApps.iterator();
        while (it.hasNext()) {
            list.add(toDbModel((ScanTarget) it.next()));
        }
        return list;
    }

    /**
     * Makes no network call: only models whose score is still -1 and whose pkgName is a key in the
     * local cache get that cached score and problem text.
     */
    public static ScanReport markKnownViruses(List<ScanTarget> targetApps) {
        ScanReport models = buildReport(targetApps);
        List<AppInfoModel> appModels = models.getAppModels();
        Map loadScanCacheMap = ScanCacheDbHelper.loadScanCacheMap();
        for (AppInfoModel model : appModels) {
            if (model.getRiskScore() == -1 && loadScanCacheMap.containsKey(model.getPkgName())) {
                ScanCache2 scanCache = (ScanCache2) loadScanCacheMap.get(model.getPkgName());
                model.setRiskScore(scanCache.score);
                model.setVirusName(scanCache.problem);
            }
        }
        models.setAppModels(appModels);
        return models;
    }

    /**
     * Compares against getName, the same value toDbModel stores as pkgName, and returns the first
     * match or null.
     */
    private static ScanTarget findByPackage(List<ScanTarget> list, String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return null;
        }
        Iterator it = list.iterator();
        while (it.hasNext()) {
            ScanTarget appInfo = (ScanTarget) it.next();
            if (pkg.equals(appInfo.getName())) {
                return appInfo;
            }
        }
        return null;
    }

    public static ScanReport scan(List<ScanTarget> targetApps) {
        return scanWithCloud(targetApps);
    }

    /**
     * Every model still scored -1 after the lookup is saved as unknown by md5 and pkgName; the
     * writes happen asynchronously.
     */
    public static ScanReport scanWithCloud(List<ScanTarget> targetApps) {
        ScanReport queryCloud = queryCloud(targetApps);
        List arraylist = new ArrayList();
        List appModels = queryCloud.getAppModels();
        Map hashMap = new HashMap();
        for (int i = 0; i < appModels.size(); i++) {
            AppInfoModel dbModel = (AppInfoModel) appModels.get(i);
            if (dbModel.getRiskScore() == -1) {
                arraylist.add(findByPackage(targetApps, dbModel.getPkgName()));
                hashMap.put(dbModel.getPkgName(), Integer.valueOf(i));
                UnknownSecurityDbHelper.saveUnknown(dbModel.getMd5(), dbModel.getPkgName());
            }
        }
        queryCloud.setAppModels(appModels);
        return queryCloud;
    }

    /**
     * Runs the HTTP call on the calling thread. The report comes back even when the call fails,
     * with cloudChecked false and scores left as they were.
     */
    private static ScanReport queryCloud(List<ScanTarget> targetApps) {
        ScanReport dbModel = buildReport(targetApps);

        JSONObject InfoMap = ApiClient.buildBaseParams("get_data_by_app_list");
        Map hashMap = new HashMap();
        StringBuffer stringBuffer = new StringBuffer();
        for (ScanTarget appInfo : targetApps) {
            // Each entry is the absolute package-name hash code, a colon and the target name, and
            // entries are joined with commas; example: two targets give "17:a,42:b".
            stringBuffer.append(Math.abs(appInfo.getPackageName().hashCode())).append(":").append(appInfo.getName());
            if (targetApps.indexOf(appInfo) < targetApps.size() - 1) {
                stringBuffer.append(",");
            }
        }

        String format;
        try {
            InfoMap.put("app_list", stringBuffer.toString());
            format = InfoMap.toString();
            // The server receives the encrypted JSON, the new_encrypt flag and an MD5 signature of
            // a fixed prefix followed by the plain JSON.
            hashMap.put("data", AppUtils2.encrypt(format));
            hashMap.put("new_encrypt", "1");
            hashMap.put("sig", StringUtils.md5(new StringBuilder("SIG_SALT_PLACEHOLDER").append(format).toString()));
            Response res = ApiClient.postSync("http://scan-service.example/entry.php", hashMap);
            boolean success = res.isSuccessful();
            // Results are applied even when the status is not successful; the status only sets
            // cloudChecked.
            applyCloudResults(res.body().string(), dbModel.getAppModels());
            dbModel.setCloudChecked(success);
            // Saving happens only when the request and parsing did not throw.
            saveScanResults(dbModel.getAppModels());
        } catch (Exception e) {
            dbModel.setCloudChecked(false);
        } catch (Throwable th) {
            dbModel.setCloudChecked(false);
        }
        return dbModel;
    }

    /**
     * Decrypts the reply's data string, then reads its list array. Each entry's hash value is
     * matched against a model's pkgName, and missing score or virus_name fields become -1 and an
     * empty string.
     */
    private static void applyCloudResults(String responseBody, List<AppInfoModel> list) {
        if (!StringUtils.isNullOrEmpty(responseBody)) {
            if (list != null && list.size() != 0) {
                try {
                    JSONArray optJSONArray = JsonOptHelper.optJSONArray(new JSONObject(AppUtils2.decrypt(JsonOptHelper.optString(new JSONObject(responseBody), "data", ""))), "list", (JSONArray) null);
                    if (optJSONArray != null) {
                        Map hashMap = new HashMap();
                        // With duplicate pkgName values the later model replaces the earlier one
                        // in the map, so only that later model is updated.
                        for (AppInfoModel model: list) {
                            hashMap.put(model.getPkgName(), model);
                        }

                        int i = 0;
                        while (i < optJSONArray.length()) {
                            JSONObject jSONObject = optJSONArray.getJSONObject(i);
                            AppInfoModel appInfoModel = (AppInfoModel) hashMap.get(JsonOptHelper.optString(jSONObject, "hash", ""));
                            if (appInfoModel != null) {
                                appInfoModel.setRiskScore(JsonOptHelper.optInt(jSONObject, "score", -1));
                                appInfoModel.setVirusName(JsonOptHelper.optString(jSONObject, "virus_name", ""));
                            }
                            i++;
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Stores only models that now have a score other than -1; the write happens asynchronously,
     * and an empty list is still passed on.
     */
    private static void saveScanResults( List<AppInfoModel> list) {
        List arrayList = new ArrayList();
        for ( AppInfoModel appInfoModel : list) {
            if (appInfoModel.getRiskScore() != -1) {
                arrayList.add(ScanCache2.create(appInfoModel.getPkgName(), appInfoModel.getMd5(), appInfoModel.getRiskScore(), appInfoModel.getVirusName()));
            }
        }
        ScanCacheDbHelper.saveScanCache(arrayList);
    }
}
