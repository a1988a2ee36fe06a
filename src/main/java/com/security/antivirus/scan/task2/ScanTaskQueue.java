/*
 * Builds and sequences a list of timed scan actions for one scan type, then turns their results
 * into a log entry. reset() fills the task list from the type and gives each task a share of
 * overall progress. run() restarts the cursor and posts the first task, and the caller moves on
 * with runNext(). getProgress() sums the shares of tasks already posted, and isFinished() compares
 * the cursor with the task count. reportResults() writes type-specific fields into a log object
 * created once per queue, and release() detaches the listener from every task.
 */
package com.security.antivirus.scan.task2;

import android.widget.Toast;

import com.security.antivirus.scan.R;
import com.security.antivirus.scan.app.ApplicationEx;
import com.security.antivirus.scan.concurrent.ScheduledTask;
import com.security.antivirus.scan.model.entity.ActionResult;
import com.security.antivirus.scan.engine.storage.model.entity.ThreatItem;
import com.security.antivirus.scan.manager.PrefsManager;
import com.security.antivirus.scan.manager.SecurityLogFactory;
import com.security.antivirus.scan.util.NetworkUtils;
import com.security.antivirus.scan.util.StringUtils;
import com.security.antivirus.scan.util.ToastUtils;
import com.security.antivirus.scan.util.TimeUtil;
import com.security.antivirus.scan.util.WifiUtils;

import java.util.ArrayList;
import java.util.List;

public class ScanTaskQueue extends ScheduledTask {

    /**
     * Listener handed to each task that buildTasks creates; release() sets it to null.
     */
    protected TimedAction.Listener context;
    protected int        scanType;
    /**
     * Progress share of each task, at the same index as tasks; computeWeights makes the shares add
     * up to 100.
     */
    protected List<Integer> percentages = new ArrayList<>();
    protected List<TimedAction>  tasks       = new ArrayList<>();
    protected List<String>       names       = new ArrayList<>();
    /**
     * Index of the next task to post, which is also the number of tasks already posted.
     */
    protected int        cursor      = 0;
    /**
     * Used only for type 256, as input to VirusReportAction and to the log's app name.
     */
    private   String     query;
    public    SecurityLogFactory.AbstractLog reporter;
    /**
     * Package name used by types 32 and 256; for type 32, shouldRun refuses to run without it.
     */
    private   String     target;

    public ScanTaskQueue(TimedAction.Listener listener, int type) {
        context = listener;
        scanType = type;
        // The log object is created once here and reused by every later report.
        initReporter();
    }

    /**
     * Call this before reset(), because buildTasks passes target into the task constructors for
     * types 32 and 256.
     */
    public void setTarget(String target) {
        this.target = target;
    }

    /**
     * Builds the tasks for the type given at construction; until this runs the list is empty and
     * run() posts nothing.
     */
    public void reset() {
        buildTasks(scanType);
    }

    @Override
    protected boolean shouldRun() {
        // A type 32 queue needs both a target package and at least one task; every other type only
        // needs tasks.
        if (32 == scanType) {
            return !StringUtils.isNullOrEmpty(target) && tasks.size() > 0;
        } else {
            return tasks.size() > 0;
        }
    }

    /**
     * Appends actions in the order they will be posted. DNS, SSL and ARP checks are added only
     * with a network connection, the encryption check only on Wi-Fi, and an unlisted type adds
     * nothing.
     */
    private void buildTasks(int type) {
        switch (type) {
            case 1:
                if (NetworkUtils.isNetworkConnected(ApplicationEx.getInstance())) {
                    tasks.add(new SecurityCheckTask(TimedAction.ActionType.ACTION_DNS_SAFE, context));
                    tasks.add(new SecurityCheckTask(TimedAction.ActionType.ACTION_SSL_SAFE, context));
                    tasks.add(new SecurityCheckTask(TimedAction.ActionType.ACTION_ARP_SAFE, context));
                }
                if (NetworkUtils.isWifiConnected(ApplicationEx.getInstance())) {
                    tasks.add(new SecurityCheckTask(TimedAction.ActionType.ACTION_WIFI_ENCRYPT, context));
                }
                // After the network checks, type 1 appends a count task with flags 72 and then a
                // progress action.
                tasks.add(new RiskCountTask(context, 72));
                tasks.add(new ScanProgressAction(context));
                break;
            case 4:
                if (NetworkUtils.isNetworkConnected(ApplicationEx.getInstance())) {
                    tasks.add(new SecurityCheckTask(TimedAction.ActionType.ACTION_DNS_SAFE, context));
                    tasks.add(new SecurityCheckTask(TimedAction.ActionType.ACTION_SSL_SAFE, context));
                    tasks.add(new SecurityCheckTask(TimedAction.ActionType.ACTION_ARP_SAFE, context));
                }
                if (NetworkUtils.isWifiConnected(ApplicationEx.getInstance())) {
                    tasks.add(new SecurityCheckTask(TimedAction.ActionType.ACTION_WIFI_ENCRYPT, context));
                }
                break;
            case 16:
                // next tracks the most recently added task so that a specific one can be paused
                // below.
                TimedAction next = null;
                if (NetworkUtils.isNetworkConnected(ApplicationEx.getInstance())) {
                    tasks.add(new SecurityCheckTask(TimedAction.ActionType.ACTION_DNS_SAFE, context));
                    tasks.add(new SecurityCheckTask(TimedAction.ActionType.ACTION_SSL_SAFE, context));
                    next = new SecurityCheckTask(TimedAction.ActionType.ACTION_ARP_SAFE, context);
                    tasks.add(next);
                }
                if (NetworkUtils.isWifiConnected(ApplicationEx.getInstance())) {
                    next = new SecurityCheckTask(TimedAction.ActionType.ACTION_WIFI_ENCRYPT, context);
                    tasks.add(next);
                }
                // Pauses whichever check was added last: the Wi-Fi check when on Wi-Fi, otherwise
                // the ARP check; with no connection, nothing is paused here.
                if (next != null) {
                    next.pause();
                }
                next = new RiskCountTask(context, 72);
                next.pause();
                tasks.add(next);
                next = new ScanProgressAction(context);
                next.pause();
                tasks.add(next);
                // The unknown Wi-Fi risk check is added only while this preference is still false;
                // nothing here sets it.
                if (!PrefsManager.getBoolean("has_scanned_wifi_risk_alert", false)) {
                    tasks.add(new RiskCheckAction(TimedAction.ActionType.ACTION_RISK_UNKNOWN_WIFI, context));
                }
                next = new RiskCheckAction(TimedAction.ActionType.ACTION_RISK_CLIPBOARD_RECORD, context);
                tasks.add(next);
                // A missing timestamp reads as 0, which TimeUtil.isExpired then judges like any
                // other value.
                long last = PrefsManager.getLong("last_scanned_real_time_protect", 0L);
                if (TimeUtil.isExpired(last)) {
                    next = new RiskCheckAction(TimedAction.ActionType.ACTION_REAL_TIME_PROTECT, context);
                    tasks.add(next);
                }
                // -1 is the default, so the new-install check is added only when no full-scan time
                // has been stored.
                if (PrefsManager.getLong("last_security_full_scan", -1L) == -1L) {
                    next = new RiskCheckAction(TimedAction.ActionType.ACTION_NEW_INSTALL_SCAN, context);
                    tasks.add(next);
                }
                // next is at least the clipboard check, so the last risk check appended is the one
                // paused.
                next.pause();
                break;
            case 32:
                tasks.add(new VirusPackageTask(context, target));
                break;
            case 256:
                tasks.add(new VirusReportAction(context, query, target));
                break;
            case 8:
                TimedAction unknown = new RiskCountTask(context, 8);
                // The cast applies before the multiply, so the delay is whole seconds from 5 to
                // 14. For example, random 0.73 gives 12.3, which truncates to 12 and becomes 12000
                // ms.
                unknown.setDelay((long) (5 + Math.random() * 10) * 1000);
                tasks.add(unknown);
                break;
            case 64:
                TimedAction ad = new RiskCountTask(context, 64);
                ad.setDelay((long) (5 + Math.random() * 10) * 1000);
                tasks.add(ad);
                break;
            case 72:
                TimedAction prv = new RiskCountTask(context, 72);
                // The same scheme with 10 + random*5 gives 10 to 14 whole seconds.
                prv.setDelay((long) (10 + Math.random() * 5) * 1000);
                tasks.add(prv);
                break;
        }
        // Every type except 4 shows a long toast when there is no network connection; the tasks
        // are built either way.
        if (4 != type) {
            if (!NetworkUtils.isNetworkConnected(ApplicationEx.getInstance())) {
                ToastUtils.showToast(R.string.a89, Toast.LENGTH_LONG);
            }
        }
        computeWeights();
    }

    /**
     * Each task drops its listener and the queue drops its own, so no task keeps a reference to
     * the listener.
     */
    public void release() {
        for (TimedAction action : tasks) action.setListener(null);
        context = null;
    }

    @Override
    public void run() {
        // Always starts again from the first task; the tasks themselves are not reset here.
        cursor = 0;
        runNext();
    }

    // Splits 100% across the tasks in proportion to their delays; the last task takes the rounding remainder.
    public void computeWeights() {
        // If two or more tasks all have delay 0, the float division gives NaN, which casts to 0,
        // so the last task takes all 100.
        int total = 0;
        if (tasks.size() >= 2) {
            long sum = 0;
            for (TimedAction action : tasks) {
                sum += action.getDelay();
            }
            for (int i = 0; i < tasks.size() - 1; i++) {
                // Example with delays 800, 800 and 12000: the sum is 13600, each 800 gives
                // (int)5.88 = 5, and the last task gets 100 - 10 = 90. With one task or none, a
                // single 100 is stored.
                int ratio = (int)(tasks.get(i).getDelay() * 100.0f / sum);
                total += ratio;
                percentages.add(ratio);
            }
            percentages.add(100 - total);
        } else {
            percentages.add(100);
        }
    }

    public void runNext() {
        // Does nothing once every task has been posted. The cursor moves after posting, so
        // getProgress already counts the task just posted.
        if (cursor <= tasks.size() - 1) {
            tasks.get(cursor).postNow();
            cursor++;
        }
    }

    public int getProgress() {
        int progress = 0;
        // Example: with shares 5, 5 and 90 and cursor 2, it returns 10.
        for (int i = 0; i < cursor; i++) {
            progress += percentages.get(i);
        }
        return progress;
    }

    public boolean isFinished() {
        // True as soon as the last task has been posted, not when it has finished running.
        return cursor == tasks.size();
    }

    /**
     * Returns the paused flag of the first task whose action code equals the result's, or false
     * when no task matches. When action types are duplicated, only the first match counts.
     */
    public boolean isTaskCompleted(ActionResult result) {
        int target = result.actionType.getCode();
        for (TimedAction action : tasks) {
            int code = action.action.getCode();
            if (code == target) {
                return action.isPaused();
            }
        }
        return false;
    }

    /**
     * The log is created only on the first call; later calls keep the existing one.
     */
    public void initReporter() {
        if (reporter == null) {
            reporter = SecurityLogFactory.createLog(scanType);
        }
    }

    /**
     * Refreshes the log duration, then fills type-specific fields and executes the log when its
     * level matches the type. Types 1 and 16 expect level 1, and types 8 and 72 expect level 8.
     */
    public void reportResults(ArrayList<ActionResult> taskResult) {
        if (reporter != null) {
            reporter.updateDuration();
            switch (scanType) {
                case 1:
                case 16:
                    if (reporter.getLevel() == 1) {
                        // setLevel is called once per result with its scanned count, and setTag
                        // once per threat name in that result.
                        for (ActionResult result : taskResult) {
                            ((SecurityLogFactory.ScanLog)reporter.self()).setLevel(result.countOfAppScanned);
                            // Results with no data contribute only their count.
                            if (result.data != null) {
                                for (Object o : (List<?>) result.data) {
                                    ThreatItem item = (ThreatItem)o;
                                    ((SecurityLogFactory.ScanLog)reporter.self()).setTag(item.name);
                                }
                            }
                        }
                        reporter.execute();
                    }
                    break;
                case 4:
                    if (reporter.getLevel() == 4) {
                        if (reporter.getLevel() == 4) {
                            ((SecurityLogFactory.ProcessStartLog)reporter.self()).setFlag(true).setPackage(WifiUtils.getConnectedBssid()).setHash(WifiUtils.getConnectedSsid());
                        }
                        reporter.execute();
                    }
                    break;
                case 32:
                    if (reporter.getLevel() == 32) {
                        ((SecurityLogFactory.NetworkLog)reporter.self()).setPackageName(target);
                        reporter.execute();
                    }
                    break;
                case 256:
                    if (reporter.getLevel() == 256) {
                        // Ends as the content of the last result, and keeps its initial value when
                        // there are no results.
                        String pageId = "";
                        for (ActionResult result : taskResult) {
                            pageId = result.content;
                        }
                        ((SecurityLogFactory.AppNameLog)reporter.self()).setAppName(query).setSignature(pageId);
                    }
                    reporter.execute();
                    break;
                case 8:
                case 72:
                    // Types 8 and 72 share the activity log form and both expect level 8.
                    if (reporter.getLevel() == 8) {
                        for (ActionResult result : taskResult) {
                            ((SecurityLogFactory.ActivityLog)reporter.self()).setLevel(result.countOfAppScanned);
                            for (Object o : (List<?>) result.data) {
                                ThreatItem item = (ThreatItem)o;
                                ((SecurityLogFactory.ActivityLog)reporter.self()).setDetail(item.name);
                            }
                        }
                        reporter.execute();
                    }
                    break;
                case 64:
                    if (reporter.getLevel() == 64) {
                        for (ActionResult result : taskResult) {
                            ((SecurityLogFactory.ServiceLog)reporter.self()).setLevel(result.countOfAppScanned);
                            for (Object o : (List<?>) result.data) {
                                ThreatItem item = (ThreatItem) o;
                                ((SecurityLogFactory.ServiceLog) reporter.self()).setDetail(item.name);
                            }
                        }
                        reporter.execute();
                    }
                    break;
                case 128:
                    if (reporter.getLevel() == 128) {
                        // Type 128 logs the size and each entry of names rather than the task
                        // results; with an empty list, only execute runs.
                        if (names != null && names.size() > 0) {
                            ((SecurityLogFactory.CleanLog)reporter.self()).setLevel(names.size());
                            for (String name : names) {
                                ((SecurityLogFactory.CleanLog)reporter.self()).setTag(name);
                            }
                        }
                        reporter.execute();
                    }
                    break;
            }
        }
    }
}
