/*
 * Runs one quick risk check chosen by its ActionType and reports it through the TimedAction
 * lifecycle. run posts the start and running callbacks, then performCheck reads preferences,
 * BrowserHistory or WifiUtils lists, or the clipboard flag. When a risk applies, performCheck
 * clears safe and adds one ThreatItem to pendingItems, and finishAction then reports the result.
 * createResult maps each of seven action types to an in-progress string while started or running
 * and a done string afterwards, attaching safe and pendingItems once done. The clipboard check
 * runs one second later on AsyncExecutor instead of on the calling thread.
 */
package com.security.antivirus.scan.task2;

import com.security.antivirus.scan.R;
import com.security.antivirus.scan.concurrent.AsyncExecutor;
import com.security.antivirus.scan.engine.storage.model.entity.ThreatItem;
import com.security.antivirus.scan.manager.PrefsManager;
import com.security.antivirus.scan.model.entity.ActionResult;
import com.security.antivirus.scan.util.BrowserHistory;
import com.security.antivirus.scan.util.ClipboardUtils;
import com.security.antivirus.scan.util.ResourceHelper;
import com.security.antivirus.scan.util.WifiUtils;

import java.util.ArrayList;
import java.util.List;

public class RiskCheckAction extends AbstractScanAction {

    /**
     * Holds at most one item per run, because each performCheck case adds no more than one.
     * createResult hands it out as result data when not safe.
     */
    protected List<ThreatItem> pendingItems;
    /**
     * Used only for ACTION_RISK_CLIPBOARD_RECORD. It is sampled once in the constructor, so
     * clipboard changes made after construction are not seen.
     */
    private boolean clipboardEnabled;

    public RiskCheckAction(ActionType type, Listener listener) {
        super(listener);
        this.pendingItems = new ArrayList<ThreatItem>();
        this.action = type;
        this.clipboardEnabled = false;
        // prepare runs after action is assigned, and this class's applyDefaults leaves action
        // alone, so the passed type survives.
        prepare();
        if (type == ActionType.ACTION_RISK_CLIPBOARD_RECORD) {
            clipboardEnabled = ClipboardUtils.hasClipText();
        }
    }

    @Override
    protected void prepare() {
        applyDefaults();
    }


    @Override
    protected void applyDefaults() {
        // This does not call super, because the base version would overwrite action with
        // ACTION_VIRUS. Results are shown for at least 800 ms, and the action times out after 3000
        // ms.
        this.delay = 800L;
        this.timeout = 3000L;
    }

    @Override
    protected ActionResult createResult() {
        ActionResult result = new ActionResult();
        result.actionType = action;
        // Action types without a case here get no desc. The seven cases follow one pattern and
        // differ only in their strings.
        switch (action) {
            case ACTION_RISK_UNKNOWN_WIFI: {
                // FINISHED and CANCELLED both take the else branch. A check cancelled before
                // performCheck cleared safe therefore reports safe as true.
                if (state == STATE_STARTED || state == STATE_RUNNING) {
                    result.desc = ResourceHelper.getStringById(R.string.d130);
                } else {
                    result.desc = ResourceHelper.getStringById(R.string.d129);
                    result.isSafe = safe;
                    if (!safe) {
                        result.data = pendingItems;
                    }
                }
                break;
            }
            case ACTION_RISK_INSTALL_SOURCE: {
                if (state == STATE_STARTED || state == STATE_RUNNING) {
                    result.desc = ResourceHelper.getStringById(R.string.d128);
                } else {
                    result.desc = ResourceHelper.getStringById(R.string.d127);
                    result.isSafe = safe;
                    if (!safe) {
                        result.data = pendingItems;
                    }
                }
                break;
            }
            case ACTION_RISK_BROWSER_RECORD: {
                if (state == STATE_STARTED || state == STATE_RUNNING) {
                    result.desc = ResourceHelper.getStringById(R.string.d124);
                } else {
                    result.desc = ResourceHelper.getStringById(R.string.d123);
                    result.isSafe = safe;
                    if (!safe) {
                        result.data = pendingItems;
                    }
                }
                break;
            }

            case ACTION_RISK_WIFI_CONNECT_RECORD: {
                if (state == STATE_STARTED || state == STATE_RUNNING) {
                    result.desc = ResourceHelper.getStringById(R.string.d122);
                } else {
                    result.desc = ResourceHelper.getStringById(R.string.d121);
                    result.isSafe = safe;
                    if (!safe) {
                        result.data = pendingItems;
                    }
                }
                break;
            }

            case ACTION_RISK_CLIPBOARD_RECORD: {
                if (state == STATE_STARTED || state == STATE_RUNNING) {
                    result.desc = ResourceHelper.getStringById(R.string.d120);
                } else {
                    result.desc = ResourceHelper.getStringById(R.string.d119);
                    result.isSafe = safe;
                    if (!safe) {
                        result.data = pendingItems;
                    }
                }
                break;
            }

            case ACTION_REAL_TIME_PROTECT: {
                if (state == STATE_STARTED || state == STATE_RUNNING) {
                    result.desc = ResourceHelper.getStringById(R.string.d105);
                } else {
                    result.desc = ResourceHelper.getStringById(R.string.d104);
                    result.isSafe = safe;
                    if (!safe) {
                        result.data = pendingItems;
                    }
                }
                break;
            }

            case ACTION_NEW_INSTALL_SCAN: {
                if (state == STATE_STARTED || state == STATE_RUNNING) {
                    result.desc = ResourceHelper.getStringById(R.string.new_install_scan_checking);
                } else {
                    result.desc = ResourceHelper.getStringById(R.string.new_install_scan_checked);
                    result.isSafe = safe;
                    if (!safe) {
                        result.data = pendingItems;
                    }
                }
                break;
            }
        }
        return result;
    }

    @Override
    public void run() {
        // If performCheck throws, finishAction is not reached, and only the timeout armed by start
        // can end the action.
        start();
        markRunning();

        if (ActionType.ACTION_RISK_CLIPBOARD_RECORD == action) {
            // The clipboard check is deferred by 1000 ms, which leaves roughly two seconds before
            // the 3000 ms timeout can cancel it.
            AsyncExecutor.schedule(1000L, new Runnable() {
                @Override
                public void run() {
                    performCheck();
                    finishAction();
                }
            });
        } else {
            performCheck();
            finishAction();
        }
    }

    // 忽略时间间隔为 2 天（172800000 毫秒）
    private void performCheck() {
        long time;
        switch (action) {
            case ACTION_RISK_UNKNOWN_WIFI:
                // safe takes the preference value directly. A stored true reports no risk, while
                // the default false reports threat type 6.
                safe = PrefsManager.getBoolean("enable_risk_check_wifi", false);
                if (!safe) {
                    pendingItems.add(ThreatItem.create(6));
                }
                // This flag is recorded whether or not a risk was found.
                PrefsManager.setBoolean(
                        "has_scanned_wifi_risk_alert", true);
                break;
            case ACTION_RISK_INSTALL_SOURCE:
                safe = PrefsManager.getBoolean("enable_risk_check_install_source", false);
                if (!safe) {
                    pendingItems.add(ThreatItem.create(7));
                }
                break;
            case ACTION_RISK_BROWSER_RECORD:
                ArrayList<BrowserHistory.HistoryItem> histories = BrowserHistory
                        .getBrowserHistory(false);
                // All three conditions must hold: the clean-valid preference (default true), at
                // least 172800000 ms since the last ignore, and a non-empty history. An ignore
                // time that was never stored reads as 0 and always passes. One ignored 86400000 ms
                // ago fails, and safe stays true.
                if (PrefsManager.getBoolean("browser_history_clean_valid", true) &&
                        System.currentTimeMillis() - PrefsManager
                                .getLong("last_ignore_history_clean_time", 0L) >= 172800000L &&
                        histories.size() > 0) {
                    safe = false;
                    pendingItems.add(ThreatItem.createFromHistory(histories));
                }
                break;
            case ACTION_RISK_WIFI_CONNECT_RECORD:
                ArrayList<WifiUtils.WifiItem> wifiItems = WifiUtils.getWifiList(true);
                // Same rule as the browser case, applied to the Wi-Fi list with its own preference
                // keys.
                if (PrefsManager.getBoolean("wifi_clean_valid", true) && System.currentTimeMillis() - PrefsManager.getLong("last_ignore_wifi_clean_time", 0L) >= 172800000L && wifiItems.size() > 0) {
                    safe = false;
                    pendingItems.add(ThreatItem.createFromWifi(wifiItems));
                }
                break;
            case ACTION_RISK_CLIPBOARD_RECORD:
                time = PrefsManager.getLong("last_ignore_clipboard_clean_time", 0L);
                // clipboardEnabled comes from the constructor's hasClipText check, and it is the
                // only clipboard state this case consults.
                if (System.currentTimeMillis() - time >= 172800000L &&
                        clipboardEnabled) {
                    safe = false;
                    pendingItems.add(ThreatItem.create(10));
                }
                break;
            case ACTION_REAL_TIME_PROTECT:
                // Protection that is off, or never stored (default false), reports threat type 11.
                if (!PrefsManager
                        .getBoolean("security_monitor_enable",
                                false)) {
                    safe = false;
                    pendingItems.add(ThreatItem.create(11));
                }
                // The check time is stored on every run, whatever the outcome.
                PrefsManager.setLong("last_scanned_real_time_protect", System.currentTimeMillis());
                break;
            case ACTION_NEW_INSTALL_SCAN:
                long lastTime = PrefsManager.getLong(
                        "last_security_full_scan", -1L);
                // -1 is the default and means the preference was never written. Any stored value,
                // even 0, counts as a completed full scan.
                if (lastTime == -1L) {
                    safe = false;
                    pendingItems.add(ThreatItem.create(12));
                }
                break;

        }
    }
}
