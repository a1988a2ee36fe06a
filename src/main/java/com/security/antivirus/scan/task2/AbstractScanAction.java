package com.security.antivirus.scan.task2;

import android.content.pm.PackageInfo;

import com.security.antivirus.scan.concurrent.AsyncExecutor;
import com.security.antivirus.scan.cache.AppInfoCache;
import com.security.antivirus.scan.cache.CloudScanner;
import com.security.antivirus.scan.db.UnknownSecurityDbHelper;
import com.security.antivirus.scan.engine.data.model.AppInfoModel;
import com.security.antivirus.scan.engine.data.model.ScanReport;
import com.security.antivirus.scan.engine.data.model.ScanTarget;
import com.security.antivirus.scan.engine.data.model.entity.ThreatItem;
import com.security.antivirus.scan.manager.BlackWhiteListManager;
import com.security.antivirus.scan.model.entity.ActionResult;
import com.security.antivirus.scan.util.BitUtils;
import com.security.antivirus.scan.util.NetworkUtils;
import com.security.antivirus.scan.util.StringUtils;
import com.security.antivirus.scan.util.WhitelistFilter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Shared virus scan. Blacklist hits come from collectPackages, and local and cloud results from
 * scanItems. safe starts true and is only ever set to false.
 */
public abstract class AbstractScanAction extends TimedAction {
    protected boolean safe;
    /** 过滤后的威胁列表 */
    protected List<ThreatItem> threats;
    protected List<ScanTarget> fileInfos;
    protected ArrayList<PackageInfo> installedPackages;

    protected List<String> whitelist;
    protected int scanFlags;

    public AbstractScanAction(Listener listener) {
        super(listener);
        this.safe = true;
        this.threats = new ArrayList<ThreatItem>();
        this.fileInfos = new ArrayList<ScanTarget>();
        this.installedPackages = new ArrayList<PackageInfo>();
        this.whitelist = new ArrayList<String>();

    }

    protected void setScanFlags(int flags) {
        this.scanFlags = flags;
    }

    protected void applyDefaults() {
        // The cast truncates before the multiply: 2 + [0,5) gives 2..6, so delay is 2000–6000 ms
        // in whole seconds.
        this.delay = (long) (2 + Math.random() * 5) * 1000;
        this.action = ActionType.ACTION_VIRUS;
        this.timeout = 60000L;
    }

    /**
     * Runs on AsyncExecutor and holds the installedPackages lock for the whole collection.
     * scanItems waits on that same lock before reading fileInfos and whitelist.
     */
    protected void collectPackages() {
        AsyncExecutor.execute(new Runnable() {

            @Override
            public void run() {
                synchronized (installedPackages) {
                    List<PackageInfo> tmpPackages = AppInfoCache.getInstance()
                            .getInstalledPackages(true);
                    installedPackages.addAll(tmpPackages);

                    Iterator<PackageInfo> it = installedPackages.iterator();
                    while (it.hasNext()) {
                        PackageInfo info = it.next();
                        for (BlackWhiteListManager.VirusSignature signature : BlackWhiteListManager
                                .getInstance().getBlackList()) {
                            if (info.packageName.equals(signature.packageName)) {
                                // Blacklisted packages leave installedPackages, so the scan below
                                // does not scan them again.
                                it.remove();
                                AppInfoModel item = new AppInfoModel(signature.packageName,
                                        signature.md5);
                                item.setScore(signature.score);
                                item.setVirusName(signature.virusName);
                                item.setBehavior(signature.virusName);
                                // Score 8 or more needs flag 8 and gives type 0. Score 7 needs
                                // flag 64 and gives type 5. Any other score drops the package with
                                // no threat.
                                if (signature.score >= 8 &&
                                        BitUtils.hasFlag(scanFlags, 8)) {
                                    threats.add(
                                            ThreatItem.create(item, 0));
                                    safe = false;
                                } else if (signature.score == 7 &&
                                        BitUtils.hasFlag(scanFlags, 64)) {
                                    threats.add(ThreatItem.create(item, 5));
                                    safe = false;
                                }
                                // Only the first matching signature counts.
                                break;
                            }
                        }
                    }

                    fileInfos.clear();
                    fileInfos.addAll(AppInfoCache.getInstance().scanPackages(installedPackages));

                    whitelist.addAll(UnknownSecurityDbHelper.getUnknownPackageNames());
                }
            }
        });
    }

    protected void scanItems() {
        // 等待收集任务结束
        synchronized (installedPackages) {
        }
        if (state == STATE_CANCELLED) {
            return;
        }

        ScanReport report = CloudScanner.markKnownViruses(fileInfos);
        List<ScanTarget> unknownFIs = new ArrayList<ScanTarget>();
        // Index i addresses both the report and fileInfos, so the report must list its items in
        // fileInfos order.
        for (int i = 0; i < report.getItems().size(); i++) {
            AppInfoModel item = (AppInfoModel) report.getItems().get(i);
            // && binds tighter than ||. Score 7 matches on its own; a lower score matches only
            // with a name containing "eicar". Scores of 8 or more never reach that test.
            if (item.getScore() >= 8) {
                if (BitUtils.hasFlag(scanFlags, 8)) {
                    safe = false;
                    threats.add(ThreatItem.create(item, 0));
                }
            } else if (item.getScore() == 7 || !StringUtils.isNullOrEmpty(item.getVirusName()) &&
                            item.getVirusName().toLowerCase().contains("eicar")) {
                // 测试样本
                if (BitUtils.hasFlag(scanFlags, 64)) {
                    safe = false;
                    threats.add(ThreatItem.create(item, 5));
                }
            } else if (item.getScore() == -1) {
                // 本地无结果，稍后交给云端查询
                unknownFIs.add(fileInfos.get(i));
            }
        }
        int len = unknownFIs.size();
        // Walks backwards so that removing by index does not shift the entries still to visit.
        for (int i = len - 1; i >= 0; i--) {
            ScanTarget fi = unknownFIs.get(i);
            if (whitelist.contains(fi.getPath())) {
                unknownFIs.remove(i);
            }
        }

        len = unknownFIs.size();
        // Without a network the unresolved targets are skipped, and no threat is added for them.
        if (!unknownFIs.isEmpty() && NetworkUtils.isNetworkConnected(context)) {
            ScanReport ureport = CloudScanner.scan(unknownFIs);
            if (ureport.hasItems()) {
                for (int i = 0; i < ureport.getItems().size(); i++) {
                    AppInfoModel item = (AppInfoModel) ureport.getItems().get(i);
                    if (item.getScore() >= 8) {
                        if (BitUtils.hasFlag(scanFlags, 8)) {
                            safe = false;
                            threats.add(ThreatItem.create(item, 0));
                        }
                    } else if (item.getScore() == 7 ||
                            !StringUtils.isNullOrEmpty(item.getVirusName()) &&
                                    item.getVirusName().toLowerCase().contains("eicar")) {
                        // 测试样本
                        if (BitUtils.hasFlag(scanFlags, 64)) {
                            safe = false;
                            threats.add(ThreatItem.create(item, 5));
                        }
                    } else if (item.getScore() == -1) {
                    }
                }
            }
        }

        // Replaces the list, so anything that reads threats later sees only the filtered items.
        threats = WhitelistFilter.filterNonWhitelisted(threats);
    }

    @Override
    public void run() {
        try {
            start();
            markRunning();
            if (!started.get()) {
                scanItems();
            }

        } catch (Exception e) {
        } finally {
            // In finally, so the listener hears onFinished even when the scan throws; after a
            // cancel it does nothing.
            finishAction();
        }
    }

    protected abstract void prepare();

    @Override
    protected abstract ActionResult createResult();

}
