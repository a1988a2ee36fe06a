package com.security.antivirus.scan.engine.storage.model.entity;

import com.security.antivirus.scan.engine.storage.model.AppInfoModel;
import com.security.antivirus.scan.util.BrowserHistory;
import com.security.antivirus.scan.util.WifiUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One problem found by a scan: a risky app (type 0 virus, 5 test sample; stored in
 * SECURITY_PROBLEM_INFO, keyed by package name) or a device risk (6 and up) that carries its
 * browser history or Wi-Fi records. checked is the selection on the result screen.
 */
public class ThreatItem implements Serializable {
    public String packageName;
    public String apkPath;
    public int type;
    public String name;
    public boolean isNewInstall;
    public boolean checked;
    public ArrayList<BrowserHistory.HistoryItem> historyList;
    public ArrayList<WifiUtils.WifiItem> wifiRecords;

    public ThreatItem() {
    }

    public ThreatItem(String packageName, String apkPath, int type, String name, boolean isNewInstall) {
        this.packageName = packageName;
        this.apkPath = apkPath;
        this.type = type;
        this.name = name;
        this.isNewInstall = isNewInstall;
    }

    public static ThreatItem create(AppInfoModel model, int type) {
        ThreatItem item = new ThreatItem();
        item.packageName = model.getPkgName();
        item.apkPath = model.getApkPath();
        item.name = model.getVirusName();
        item.type = type;
        return item;
    }

    public static ThreatItem create(int type) {
        ThreatItem item = new ThreatItem();
        item.type = type;
        return item;
    }

    public static ThreatItem createFromHistory(ArrayList<BrowserHistory.HistoryItem> histories) {
        ThreatItem item = create(8);
        item.historyList = histories;
        return item;
    }

    public static ThreatItem createFromWifi(ArrayList<WifiUtils.WifiItem> wifiItems) {
        ThreatItem item = create(9);
        item.wifiRecords = wifiItems;
        return item;
    }

    public ThreatItem copy() {
        ThreatItem item = new ThreatItem(packageName, apkPath, type, name, isNewInstall);
        item.checked = checked;
        item.historyList = historyList;
        item.wifiRecords = wifiRecords;
        return item;
    }
}
