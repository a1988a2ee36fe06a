package com.security.antivirus.scan.engine.storage.model;

import java.util.List;

/**
 * The verdicts of one scan, in the order of the targets scanned, and whether the cloud answered.
 */
public class ScanReport {
    private List<AppInfoModel> appModels;
    private boolean cloudChecked;

    public List<AppInfoModel> getAppModels() {
        return appModels;
    }

    public void setAppModels(List<AppInfoModel> appModels) {
        this.appModels = appModels;
    }

    public void setCloudChecked(boolean cloudChecked) {
        this.cloudChecked = cloudChecked;
    }

    public boolean hasItems() {
        return appModels != null && !appModels.isEmpty();
    }
}
