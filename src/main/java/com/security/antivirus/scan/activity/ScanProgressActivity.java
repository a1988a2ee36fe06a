/*
 * Drives an animated security-scan screen. A ScanTaskQueue runs the scan tasks and reports each
 * one through scanCallback, while the activity walks through visual stages (wifi 0, virus 1,
 * malware 2, risk 3). The show and hide animations of each stage decide when the queue is told to
 * run its next task. Results are stored per stage in three SparseArrays keyed by action code, and
 * threats are tallied in virusCount, malwareCount and riskCount. A percent counter climbs toward a
 * random ceiling below 100 and is filled to 100 only once the queue is finished. The non-safe
 * results are then gathered, a closing animation plays, and ResultActivity or ScanResultActivity
 * is launched before this screen finishes.
 */
package com.security.antivirus.scan.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.security.antivirus.scan.R;
import com.security.antivirus.scan.ads.SequenceInterstitialAdLoader;
import com.security.antivirus.scan.analytics.AdConfig;
import com.security.antivirus.scan.analytics.FlurryTracker;
import com.security.antivirus.scan.analytics.ScanKeys;
import android.animation.AnimatorListenerAdapter;
import com.security.antivirus.scan.app.ApplicationEx;
import com.security.antivirus.scan.concurrent.AsyncExecutor;
import com.security.antivirus.scan.config.apps.HiddenAppsList;
import com.security.antivirus.scan.engine.storage.model.entity.ThreatItem;
import com.security.antivirus.scan.manager.InstallTimeTracker;
import com.security.antivirus.scan.manager.InstalledAppsCache;
import com.security.antivirus.scan.manager.PrefsManager;
import com.security.antivirus.scan.manager.SecurityStatusManager;
import com.security.antivirus.scan.manager.ServerConfigManager;
import com.security.antivirus.scan.manager.VirusDbVersionManager;
import com.security.antivirus.scan.manager.notification.NotificationHelper;
import com.security.antivirus.scan.event.ScanCompleteEvent;
import com.security.antivirus.scan.model.entity.ActionResult;
import com.security.antivirus.scan.model.entity.ResultPageData;
import com.security.antivirus.scan.task2.ScanTaskQueue;
import com.security.antivirus.scan.task2.TimedAction;
import com.security.antivirus.scan.util.AppIconCache;
import com.security.antivirus.scan.util.BitUtils;
import com.security.antivirus.scan.util.IntentHelper;
import com.security.antivirus.scan.util.NetworkUtils;
import com.security.antivirus.scan.util.ResourceHelper;
import com.security.antivirus.scan.util.ScreenUtil;
import com.security.antivirus.scan.util.SizeFormatter;
import com.security.antivirus.scan.util.TimeUtil;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One instance serves one scan. onCreate starts the scan after a short delay, and closeScreen ends
 * it, either from the back key or after a result page has been launched.
 */
@SuppressWarnings("ALL")
public class ScanProgressActivity extends BaseActivity {

    private String tag = "scan-tag";

    /**
     * Shows scannedCount as a percent; the value drawn is capped at 100.
     */
    private TextView percentText;
    private ImageView wifiLoadingIcon;
    private ImageView virusLoadingIcon;
    private RelativeLayout wifiLayout;
    private RelativeLayout virusLayout;
    private TextView stateText;
    private ImageView stateIcon;
    private TextView descText;
    /**
     * Built anew by applySystemLanguage. Each stage transition ends in postNow or runNext on it,
     * and closeScreen releases it.
     */
    private ScanTaskQueue taskQueue;
    /**
     * Holds results reported while stage is 0, keyed by the action type code, so repeated
     * callbacks for one task replace the earlier entry.
     */
    private SparseArray<ActionResult> wifiResults = new SparseArray<>();
    /**
     * The virus and malware stages share this array; it also takes callbacks that arrive while
     * stage is still -1.
     */
    private SparseArray<ActionResult> virusMalwareResults = new SparseArray<>();
    /**
     * Holds results reported while stage is 3.
     */
    private SparseArray<ActionResult> riskResults = new SparseArray<>();

    private RelativeLayout malwareLayout;
    private RelativeLayout riskLayout;
    private ImageView malwareLoadingIcon;
    private ImageView riskLoadingIcon;
    /**
     * Spins from the start of the wifi header until hideRiskScan cancels it.
     */
    private ImageView scanViewIcon;
    /**
     * Only its layout params are used: each flying icon is added with them, so it starts where the
     * arrow sits.
     */
    private ImageView itemArrowIcon;

    private ObjectAnimator virusRotateAnimator;
    private ObjectAnimator wifiRotateAnimator;
    private ObjectAnimator malwareRotateAnimator;
    private ObjectAnimator riskRotateAnimator;
    private ObjectAnimator scanViewRotateAnimator;

    /**
     * Grown and faded by the closing animation in playResultAnimation.
     */
    private ImageView outsideIcon;
    /**
     * Filled by countThreat. A ThreatItem of type 5 adds to malwareCount, any other item adds to
     * virusCount, and each non-safe risk result adds one to riskCount.
     */
    private int virusCount = 0;
    private int malwareCount = 0;
    private int riskCount = 0;
    /**
     * Percent currently drawn; progressTicker raises it one step per run and clamps it to
     * targetProgress.
     */
    private int scannedCount = 0;
    /**
     * Ceiling for scannedCount: a random 90 to 98 while tasks run, and 100 once finishScanProgress
     * sets it.
     */
    private int targetProgress = 0;
    /**
     * Bit flags from the scan_type extra, default 16; the value 4 runs only the wifi stage.
     */
    private int scanType;
    /**
     * Ticks left for progressTicker. The ticker cancels itself on the run that takes this below
     * zero.
     */
    private int pendingCount;

    /**
     * -1 before any stage starts, then 0 wifi, 1 virus, 2 malware, 3 risk. It picks the result
     * array that each callback writes to.
     */
    private int stage;
    /**
     * Highest stage this scan type reaches; advanceStage does not step past it.
     */
    private int lastStage = -1;
    /**
     * Whole days since the previous completed full scan. It stays 0 when no earlier scan was
     * stored, which keeps the default message on the clean-result page.
     */
    private int daysSinceLastScan = 0;
    private boolean wifiAvailable = true;
    /**
     * Captured once per scan in applySystemLanguage. It decides whether the wifi tasks are started
     * and how the wifi row ends.
     */
    private boolean networkAvailable = true;
    /**
     * Set once the results are gathered; afterwards closeScreen no longer opens the back intent.
     */
    private boolean resultShown;
    /**
     * Set once a result activity is started; if it is still false, closeScreen logs the scan as
     * failed.
     */
    private boolean resultOpened;
    private long startTime;
    private long stateAnimDuration = 1000;
    private long itemAnimDuration = 250;
    /**
     * Cleared for the one-second closing animation, so back presses cannot finish the screen in
     * the middle of the transition.
     */
    private boolean readyToFinish = true;

    /**
     * Interstitial id passed on to the result page; it keeps its default of 0 unless server flag 2
     * is set.
     */
    private int configId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout32);
        bindViews();
        // The scan starts half a second after the layout is set. The isFinishing check skips the
        // start when the screen was closed during that wait.
        AsyncExecutor.postDelayed(500, new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    startTime = System.currentTimeMillis();
                    applySystemLanguage();
                }
            }
        });
        //通知分析
        int notificationType = getIntent().getIntExtra(FlurryTracker.EXTRA_NOTIFY_TYPE, -1);
        // -1 is the default when the screen was not opened from a notification, so nothing is
        // logged in that case.
        if (notificationType != -1) {
            FlurryTracker.logEventByType(NotificationHelper.typeNames.get(notificationType), 2);
        }

        // With server flag 2, an interstitial that is already loaded is reused; when findReadyId
        // returns -1, a new load is started and its id is kept.
        if (ServerConfigManager.getInstance().hasFlag(2)) {
            configId = SequenceInterstitialAdLoader.getInstance().findReadyId("unoiU9HeWutD1JQ6Zh4HGkIQcV/EyZTKkEhk78fjkIA=");
            if (-1 == configId) {
                configId = SequenceInterstitialAdLoader.getInstance().load("unoiU9HeWutD1JQ6Zh4HGkIQcV/EyZTKkEhk78fjkIA=");
            }
        }
    }

    @Override
    protected void closeScreen(boolean isBaK) {
        // While the closing animation runs, readyToFinish is false and the whole call does
        // nothing, so the back key is ignored then.
        if (readyToFinish) {
            if (taskQueue != null) {
                taskQueue.release();
            }
            // Stops the flying-icon ticker and empties its lists.
            applySavedFontScale();
            // The back intent opens only for a close with isBaK false, made before results were
            // shown, while MainActivity is not active and isBackToMain holds.
            if (!isBaK && !resultShown && !MainActivity.isActive && isBackToMain()) {
                Intent intent = InstallTimeTracker.createBackIntent(this);
                startActivity(intent);
            }
            // A close before any result activity was started counts as a failed scan. The
            // full-scan event is logged with the failure value, and then with the time bucket
            // measured from startTime.
            if (!resultOpened) {
                String stage = FlurryTracker.EVENT_FULL_SCAN;
                FlurryTracker.logEventWithParams(stage, new HashMap<String, String>() {
                    {
                        put("全盘扫描", "失败");
                    }
                });
                final String time = FlurryTracker.formatTimeBucket(startTime, 5000);
                FlurryTracker.logEventWithParams(FlurryTracker.EVENT_FULL_SCAN, new HashMap<String, String>() {
                    {
                        put("扫描失败时间", time);
                    }
                });
            }
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Passes false, so a back press during the scan can still open the back intent.
        closeScreen(false);
    }

    private void bindViews() {
        percentText = findViewById(R.id.tv_percent);
        descText = findViewById(R.id.tv_scan_desc);
        // The counter reads zero percent until the first tick.
        percentText.setText(SizeFormatter.formatPercent(SizeFormatter.formatNumber(0)));

        wifiLoadingIcon = findViewById(R.id.iv_wifi_scan_loading);
        virusLoadingIcon = findViewById(R.id.iv_virus_scan_loading);
        malwareLoadingIcon = findViewById(R.id.iv_malware_scan_loading);
        riskLoadingIcon = findViewById(R.id.iv_risk_scan_loading);
        scanViewIcon = findViewById(R.id.iv_scan_view);
        outsideIcon = findViewById(R.id.iv_outside);


        stateIcon = findViewById(R.id.iv_scan_state);
        stateText = findViewById(R.id.tv_scan_state);
        itemArrowIcon = findViewById(R.id.iv_scan_item_right);

        wifiLayout = findViewById(R.id.layout_wifi);
        virusLayout = findViewById(R.id.layout_virus);
        malwareLayout = findViewById(R.id.layout_malware);
        riskLayout = findViewById(R.id.layout_risk);

        // Each loading icon gets an endless 2-second linear spin. It is started when its row shows
        // and cancelled when its row hides.
        virusRotateAnimator = rotateView(virusLoadingIcon, 2000);
        wifiRotateAnimator = rotateView(wifiLoadingIcon, 2000);
        malwareRotateAnimator = rotateView(malwareLoadingIcon, 2000);
        riskRotateAnimator = rotateView(riskLoadingIcon, 2000);
        scanViewRotateAnimator = rotateView(scanViewIcon, 2000);

        // Default 16 runs every stage up to risk (lastStage 3). The value 4 stops after wifi
        // (lastStage 0) and hides the container with the other rows. Any other value leaves
        // lastStage at -1.
        scanType = getIntent().getIntExtra("scan_type", 16);
        if (scanType == 16) {
            lastStage = 3;
        } else if (scanType == 4) {
            lastStage = 0;
            findViewById(R.id.layout_group_container).setVisibility(View.GONE);
        }
        setTitleText(scanType == 4 ? R.string.a56 : R.string.a54);
    }

    private void completeScan() {
        // Runs 1.2 s after finishScanProgress; it returns at once if the user has already left.
        if (isFinishing()) {
            return;
        }
        long now = System.currentTimeMillis();
        // The old timestamp is read before now overwrites it, so the day gap is measured from the
        // last completed scan. A stored 0 means no earlier scan.
        long lastFullScan = PrefsManager.getLong("last_security_full_scan", 0);
        if (lastFullScan > 0) {
            daysSinceLastScan = TimeUtil.daysBetween(System.currentTimeMillis(), lastFullScan);
        }
        PrefsManager.putLong("last_security_full_scan", now);
        VirusDbVersionManager.getInstance().updateScanFinishVersion();
        // Every non-safe result is passed on, but hasIssues needs one whose data is a non-empty
        // list. For example, a non-safe wifi result with null data is in the list, yet on its own
        // it still leads to the clean-result page.
        ArrayList<ActionResult> results = new ArrayList<>();
        boolean hasIssues = false;
        for (int i = 0; i < wifiResults.size(); i++) {
            ActionResult result = wifiResults.valueAt(i);
            if (!result.isSafe) {
                results.add(result);
                if (result.data != null && ((List) result.data).size() > 0) {
                    hasIssues = true;
                }
            }
        }
        // The order in results is wifi, then risk, then virus and malware; SparseArray.valueAt
        // walks each array in ascending key order.
        for (int i = 0; i < riskResults.size(); i++) {
            ActionResult result = riskResults.valueAt(i);
            if (!result.isSafe) {
                results.add(result);
                if (result.data != null && ((List) result.data).size() > 0) {
                    hasIssues = true;
                }
            }
        }
        for (int index = 0; index < virusMalwareResults.size(); index++) {
            ActionResult result = virusMalwareResults.valueAt(index);
            if (!result.isSafe) {
                results.add(result);
                if (result.data != null && ((List) result.data).size() > 0) {
                    hasIssues = true;
                }
            }
        }

        // Only starts the animation; openResultPage runs when it ends, a second later, after the
        // lines below have already run.
        playResultAnimation(hasIssues, results);

        resultShown = true;
        SecurityStatusManager.updateUnscanAppCount(scanType);
        // The queue receives the same non-safe list that is handed to the result page.
        taskQueue.reportResults(results);
        EventBus.getDefault().post(new ScanCompleteEvent());
    }

    private void playResultAnimation(final boolean hasIssues, final ArrayList<ActionResult> results) {
        // The animation must finish, and reset this flag, before closeScreen can finish the
        // screen.
        readyToFinish = false;
        ObjectAnimator iconAlpha = ObjectAnimator.ofFloat(outsideIcon, "alpha", 1f, 0.6f);
        iconAlpha.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // openResultPage posts its launch, so readyToFinish is set on the next line before
                // the posted closeScreen runs; closeScreen needs the flag to be true.
                openResultPage(hasIssues, results);
                readyToFinish = true;
                // A successful scan logs the success value, then the time bucket measured from
                // startTime.
                FlurryTracker.logEventWithParams(FlurryTracker.EVENT_FULL_SCAN, new HashMap<String, String>() {
                    {
                        put("全盘扫描", "成功");
                    }
                });
                final String time = FlurryTracker.formatTimeBucket(startTime, 5000);
                FlurryTracker.logEventWithParams(FlurryTracker.EVENT_FULL_SCAN, new HashMap<String, String>() {
                    {
                        put("扫描成功时间", time);
                    }
                });
            }
        });
        iconAlpha.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The ring's alpha is copied to the percent and description text, so all three
                // fade together to 0.6.
                float alpha = (float) animation.getAnimatedValue();
                percentText.setAlpha(alpha);
                descText.setAlpha(alpha);
            }
        });
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(outsideIcon, "scaleY", 1f, 1.2f);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(outsideIcon, "scaleX", 1f, 1.2f);
        // Slides the row group 78dp down while the ring grows 1.2x; the AnimatorSet gives all four
        // animators one second.
        ObjectAnimator movedown = ObjectAnimator.ofFloat(findViewById(R.id.layout_group_container), "translationY", 0f, ScreenUtil.dp2px(78));
        AnimatorSet anim = new AnimatorSet();
        anim.setDuration(1000);
        anim.play(scaleY).with(scaleX).with(iconAlpha).with(movedown);
        anim.start();
    }

    @SuppressWarnings("unchecked")
    private void openResultPage(boolean hasIssues, ArrayList<ActionResult> results) {
        Intent intent;
        // With no list-bearing issue, ResultActivity gets a ResultPageData. Its message switches
        // to the days-since-last-scan text when the gap is above zero and the scan type is not the
        // wifi-only 4.
        if (!hasIssues) {
            ResultPageData data = new ResultPageData();
            data.l = ResourceHelper.getStringById(R.string.a113);
            if (daysSinceLastScan > 0 && scanType != 4) {
                data.l = String.format(ResourceHelper.getStringById(R.string.b104), SizeFormatter.formatNumber(daysSinceLastScan));
            }
            data.k = ResourceHelper.getStringById(R.string.a123);
            data.a = ScanKeys.serverUrl;
            data.b = ScanKeys.userAgent;
            data.c = "";
            data.g = AdConfig.junkPlacement;
            data.i = AdConfig.rewardPlacement;
            data.d = configId;

            intent = IntentHelper.createIntentWithParentType(this, ResultActivity.class, "security full scan");
            intent.putExtra("intent_data", data);
        } else {
            // Otherwise ScanResultActivity receives the full non-safe list, the interstitial id
            // and whether closing it should return to main.
            intent = IntentHelper.createIntent(this, ScanResultActivity.class);
            intent.putExtra("scan_result", results);
            intent.putExtra("int_key", configId);
            intent.putExtra("back_to_main", isBackToMain());
            intent.putExtra("has_wifi_scan", true);
        }
        // parent_type is forwarded unchanged from this screen's own intent.
        intent.putExtra("parent_type", getIntent().getStringExtra("parent_type"));
        if (!BitUtils.hasFlag(scanType, 1) && !BitUtils.hasFlag(scanType, 8) && !BitUtils.hasFlag(scanType, 32)
                && BitUtils.hasFlag(scanType, 64)) {
        }

        // Bit 1 of scanType makes NotificationHelper log type 1.
        if (BitUtils.hasFlag(scanType, 1)) {
            NotificationHelper.getInstance().logNotificationType(1);
        }
        resultShown = true;
        final Intent launchIntent = intent;
        // The launch is posted rather than run inline. When it runs it is skipped if the screen is
        // finishing; otherwise resultOpened is set before closeScreen, so that close logs no
        // failure, and with resultShown set it opens no back intent.
        AsyncExecutor.postDelayed(0, new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    startActivity(launchIntent);
                    resultOpened = true;
                    closeScreen(false);
                }
            }
        });
    }

    /**
     * Starts a fresh scan. It picks the progress ceiling, replaces the queue with one wired to
     * scanCallback, resets the counter and wifi results, and launches the wifi header animation.
     */
    public void applySystemLanguage() {
        // Math.random() * 9 + 90 lies in [90, 99), so the cast gives 90 to 98; for example 0.5
        // gives 94.5, stored as 94.
        targetProgress = (int) (Math.random() * 9 + 90);
        if (taskQueue != null) {
            // An earlier queue is released before the new one replaces it.
            taskQueue.release();
        }
        scannedCount = 0;
        wifiResults.clear();
        taskQueue = new ScanTaskQueue(scanCallback, scanType);
        taskQueue.reset();
        wifiAvailable = NetworkUtils.isWifiConnected(this);
        networkAvailable = NetworkUtils.isNetworkConnected(this);
        // stage stays -1 until the wifi stage begins; beginVirusStage reads -1 to learn that the
        // queue was never started.
        stage = -1;
        beginScanAnimation();
    }

    /**
     * Replaces any running ticker with one that fires every cost ms. Any exception from scheduling
     * is printed, and the ticker stays cancelled.
     */
    public void scheduleProgress(long cost) {
        try {
            AsyncExecutor.cancel(progressTicker);
            AsyncExecutor.scheduleAtFixedRate(0, cost, progressTicker);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each scheduled run counts pendingCount down, then posts the visible step, which sees the
     * count already reduced. Starting from 15, fifteen runs raise scannedCount and the sixteenth,
     * at -1, cancels.
     */
    Runnable progressTicker = new Runnable() {
        @Override
        public void run() {
            --pendingCount;
            AsyncExecutor.post(new Runnable() {
                @Override
                public void run() {
                    if (pendingCount < 0) {
                        AsyncExecutor.cancel(progressTicker);
                    } else {
                        scannedCount++;
                        // Until the final fill raises the target to 100, the ticker stops as soon as
                        // the count reaches the random target from applySystemLanguage.
                        if (scannedCount >= targetProgress) {
                            scannedCount = targetProgress;
                            AsyncExecutor.cancel(progressTicker);
                        }
                        // The min keeps the displayed value at 100 or below.
                        percentText.setText(SizeFormatter.formatPercent(SizeFormatter.formatNumber(Math.min(scannedCount, 100))));
                    }
                }
            });
        }
    };

    /**
     * Callbacks from the queue. Each one stores its result in the array for the current stage, so
     * stage must be set before the queue runs a stage's tasks.
     */
    TimedAction.Listener scanCallback = new TimedAction.Listener() {

        @Override
        public void onStarted(ActionResult result) {
            int priority = result.actionType.getCode();
            if (stage == 0) {
                wifiResults.put(priority, result);
                // A failure while setting the text is swallowed, so the animation and the progress
                // pacing below still run.
                try {
                    stateText.setText(result.desc);
                } catch (Exception e) {
                    // ignore
                }
                showItemCount(wifiResults);
            } else if (stage == 3) {
                riskResults.put(priority, result);
                try {
                    stateText.setText(result.desc);
                } catch (Exception e) {
                    // ignore
                }
                showItemCount(riskResults);
            } else {
                virusMalwareResults.put(priority, result);
            }

            // Paces the counter to the task: the gap between the queue's progress and the drawn
            // percent is spread over the task's minimum running time. For example, progress 40,
            // scannedCount 25 and minRunningTime 3000 give 15 ticks, one every 200 ms. A zero gap
            // schedules nothing.
            int total = taskQueue.getProgress();
            pendingCount = total - scannedCount;
            if (pendingCount != 0) {
                long stageGoalWidth = result.minRunningTime / pendingCount;
                scheduleProgress(stageGoalWidth);
            }
        }

        @Override
        public void onRunning(ActionResult result) {
            // Stores the updated result only; nothing is counted or advanced here.
            if (stage == 0) {
                wifiResults.put(result.actionType.getCode(), result);
            } else if (stage == 3) {
                riskResults.put(result.actionType.getCode(), result);
            } else {
                virusMalwareResults.put(result.actionType.getCode(), result);
            }
        }

        @Override
        public void onFinished(ActionResult result) {
            if (stage == 0) {
                wifiResults.put(result.actionType.getCode(), result);
            } else if (stage == 3) {
                riskResults.put(result.actionType.getCode(), result);
            } else {
                virusMalwareResults.put(result.actionType.getCode(), result);
            }
            // The decision is posted and runs after countThreat has tallied the task. A task
            // inside the current stage leads to runNext, a stage boundary leads to
            // runCurrentStage, and a finished queue ends the scan.
            AsyncExecutor.post(new Runnable() {
                @Override
                public void run() {
                    countThreat(result);
                    if (!taskQueue.isFinished()) {
                        if (checkTaskCompleted(result)) {
                            runCurrentStage();
                        } else {
                            taskQueue.runNext();
                        }
                    } else {
                        finishScanProgress();
                    }
                }
            });
        }

        @Override
        public void onCancelled(ActionResult result) {
            // A cancelled task takes the same path as a finished one, including the tally of its
            // data.
            if (stage == 0) {
                wifiResults.put(result.actionType.getCode(), result);
            } else if (stage == 3) {
                riskResults.put(result.actionType.getCode(), result);
            } else {
                virusMalwareResults.put(result.actionType.getCode(), result);
            }
            AsyncExecutor.postDelayed(0, new Runnable() {
                @Override
                public void run() {
                    countThreat(result);
                    if (!taskQueue.isFinished()) {
                        if (checkTaskCompleted(result)) {
                            runCurrentStage();
                        } else {
                            taskQueue.runNext();
                        }
                    } else {
                        finishScanProgress();
                    }
                }
            });
        }
    };

    private void countThreat(ActionResult result) {
        switch (result.actionType) {
            case ACTION_VIRUS:
            // Each ThreatItem in the data list adds one count; null data adds nothing.
            case ACTION_SPITE_APP:
                //noinspection ConstantConditions
                if (result.data != null) {
                    //noinspection ConstantConditions
                    for (ThreatItem item : (List<ThreatItem>) result.data) {
                        if (5 == item.type) {
                            ++malwareCount;
                        } else {
                            ++virusCount;
                        }
                    }
                }
                break;
            case ACTION_RISK_UNKNOWN_WIFI:
            case ACTION_RISK_INSTALL_SOURCE:
            case ACTION_RISK_BROWSER_RECORD:
            case ACTION_RISK_CLIPBOARD_RECORD:
            case ACTION_NEW_INSTALL_SCAN:
            case ACTION_REAL_TIME_PROTECT:
                // Risk actions count once per non-safe result, however many entries their data
                // holds.
                if (!result.isSafe) {
                    ++riskCount;
                }
                break;
            // Other action types, the wifi tasks among them, leave every counter unchanged.
            default:
                break;
        }
    }

    /**
     * Fades in the wifi row and the description over one second. At the start it spins the wifi
     * and central icons and slides the state row in.
     */
    private void showWifiHeader() {
        ValueAnimator headerAlpha = ValueAnimator.ofFloat(0, 1);
        headerAlpha.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (float) animation.getAnimatedValue();
                wifiLayout.setAlpha(alpha);
                descText.setAlpha(alpha);
            }
        });
        headerAlpha.setDuration(1000);
        headerAlpha.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                descText.setText(String.format(ResourceHelper.getStringById(R.string.a117), ResourceHelper.getStringById(R.string.a114)));
                wifiLoadingIcon.setVisibility(View.VISIBLE);
                wifiRotateAnimator.start();
                scanViewIcon.setVisibility(View.VISIBLE);
                scanViewRotateAnimator.start();
                findViewById(R.id.layout_scan_state).setVisibility(View.VISIBLE);
                stateIcon.setImageResource(R.drawable.x66);
                slideInView(stateIcon, stateAnimDuration, null);
                slideInView(stateText, stateAnimDuration, null);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // networkAvailable holds the result of isNetworkConnected, the same test the queue
                // uses for its network checks. When it is false, no network tasks are queued, and
                // the wifi row goes straight to its hide animation.
                if (!networkAvailable) {
                    // Skipping beginWifiStage leaves stage at -1 and the queue not yet started.
                    stageWifiEnd();
                } else {
                    beginWifiStage();
                }
            }
        });
        headerAlpha.start();
    }

    /**
     * Ends the wifi row. The icon fades out over one second, then the result is shown; after one
     * more second the state row slides away and the virus stage begins.
     */
    private void hideWifiScan() {
        final ImageView icon = findTypedView(ImageView.class, R.id.iv_wifi_scan);
        ValueAnimator hideScanAlpha = ValueAnimator.ofFloat(1, 0);
        hideScanAlpha.setDuration(1000);
        hideScanAlpha.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (float) animation.getAnimatedValue();
                icon.setAlpha(alpha);
                descText.setAlpha(alpha);
            }
        });
        hideScanAlpha.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ImageView progress = findTypedView(ImageView.class, R.id.iv_wifi_scan);
                // Alpha is restored because the icon stays visible in the offline branch.
                progress.setAlpha(1);
                // With a network, the icon gives way to a count; no wifi counter is kept, so the
                // count always reads 0. Offline, the icon stays and only its image changes.
                if (networkAvailable) {
                    findViewById(R.id.iv_wifi_scan).setVisibility(View.GONE);
                    TextView result = (TextView) findViewById(R.id.tv_wifi_scan_result);
                    result.setVisibility(View.VISIBLE);
                    result.setText(String.format("%s", SizeFormatter.formatNumber(0)));
                } else {
                    progress.setImageResource(R.drawable.z91);
                }
                wifiLoadingIcon.setVisibility(View.GONE);
                wifiRotateAnimator.cancel();

                // A pause before the next stage. The isFinishing check stops the chain once the
                // screen is closing.
                AsyncExecutor.postDelayed(1000, new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) {
                            return;
                        }
                        slideOutView(stateIcon, stateAnimDuration, null);
                        // layout_scan_state is hidden only after the text slide-out ends.
                        slideOutView(stateText, stateAnimDuration, new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                findViewById(R.id.layout_scan_state).setVisibility(View.GONE);
                            }
                        });
                        // Starts the virus row right away, while the state row is still sliding
                        // out.
                        stageVirus();
                    }
                });
            }
        });
        hideScanAlpha.start();
    }

    private void showVirusStage() {
        // No duration is set, so this fade uses the ValueAnimator default instead of the one
        // second the other rows use.
        ValueAnimator virusAlpha = ValueAnimator.ofFloat(0, 1);
        virusAlpha.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (float) animation.getAnimatedValue();
                virusLayout.setAlpha(alpha);
                descText.setAlpha(alpha);
            }
        });
        virusAlpha.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                descText.setText(String.format(ResourceHelper.getStringById(R.string.a117), ResourceHelper.getStringById(R.string.a115)));
                virusLoadingIcon.setVisibility(View.VISIBLE);
                virusRotateAnimator.start();
                // The flying icons start with the virus row and keep running through the malware
                // row until hideMalwareScan stops them.
                startFlyingIcons(0);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Shows the row that hosts the flying icons.
                findViewById(R.id.layout_scan_item).setVisibility(View.VISIBLE);
                beginVirusStage();
            }
        });
        virusAlpha.start();
    }

    /**
     * Ends the virus row. The icon fades out, virusCount replaces it, and the malware stage starts
     * after one more second.
     */
    private void hideVirusScan() {
        final ImageView icon = findTypedView(ImageView.class, R.id.iv_virus_scan);
        ValueAnimator alphaZero = ValueAnimator.ofFloat(1, 0);
        alphaZero.setDuration(1000);
        alphaZero.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (float) animation.getAnimatedValue();
                icon.setAlpha(alpha);
                descText.setAlpha(alpha);
            }
        });
        alphaZero.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                virusLoadingIcon.setVisibility(View.GONE);
                virusRotateAnimator.cancel();
                findViewById(R.id.iv_virus_scan).setVisibility(View.GONE);
                TextView progress = (TextView) findViewById(R.id.tv_virus_scan_result);
                progress.setVisibility(View.VISIBLE);
                progress.setText(String.format("%s", SizeFormatter.formatNumber(virusCount)));
                // A count above zero turns red.
                if (virusCount > 0) {
                    progress.setTextColor(ResourceHelper.getColorById(R.color.color_FFDD3B51));
                }
                AsyncExecutor.postDelayed(1000, new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) {
                            return;
                        }
                        stageMalware();
                    }
                });

            }
        });
        alphaZero.start();
    }

    /**
     * Fades in the malware row over one second, then advances the queue into stage 2.
     */
    private void showMalwareStage() {
        ValueAnimator gravityAnimator = ValueAnimator.ofFloat(0, 1);
        gravityAnimator.setDuration(1000);
        gravityAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (float) animation.getAnimatedValue();
                malwareLayout.setAlpha(alpha);
                descText.setAlpha(alpha);
            }
        });
        gravityAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                descText.setText(String.format(ResourceHelper.getStringById(R.string.a117), ResourceHelper.getStringById(R.string.a116)));
                malwareLoadingIcon.setVisibility(View.VISIBLE);
                malwareRotateAnimator.start();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                startMalwareStage();
            }
        });
        gravityAnimator.start();
    }

    /**
     * Ends the malware row the same way as the virus row, showing malwareCount.
     */
    private void hideMalwareScan() {
        final ImageView icon = findTypedView(ImageView.class, R.id.iv_malware_scan);
        ValueAnimator hideMalwareAlpha = ValueAnimator.ofFloat(1, 0);
        hideMalwareAlpha.setDuration(1000);
        hideMalwareAlpha.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (float) animation.getAnimatedValue();
                icon.setAlpha(alpha);
                descText.setAlpha(alpha);
            }
        });
        hideMalwareAlpha.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                malwareLoadingIcon.setVisibility(View.GONE);
                malwareRotateAnimator.cancel();
                findViewById(R.id.iv_malware_scan).setVisibility(View.GONE);
                TextView progress = (TextView) findViewById(R.id.tv_malware_scan_result);
                progress.setVisibility(View.VISIBLE);
                progress.setText(String.format("%s", SizeFormatter.formatNumber(malwareCount)));
                if (malwareCount > 0) {
                    progress.setTextColor(ResourceHelper.getColorById(R.color.color_FFDD3B51));
                }
                AsyncExecutor.postDelayed(1000, new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) {
                            return;
                        }
                        // The item row and its icon ticker are shut down before the risk row
                        // appears.
                        findViewById(R.id.layout_scan_item).setVisibility(View.GONE);
                        applySavedFontScale();
                        stageRisk();
                    }
                });

            }
        });
        hideMalwareAlpha.start();
    }

    /**
     * Fades in the risk row. The state row comes back because hideWifiScan had hidden it;
     * stateText is then updated by the risk callbacks.
     */
    private void showRiskStage() {
        ValueAnimator showAlpha = ValueAnimator.ofFloat(0, 1);
        showAlpha.setDuration(1000);
        showAlpha.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (float) animation.getAnimatedValue();
                riskLayout.setAlpha(alpha);
                descText.setAlpha(alpha);
            }
        });
        showAlpha.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                descText.setText(String.format(ResourceHelper.getStringById(R.string.a117), ResourceHelper.getStringById(R.string.d131)));
                riskLoadingIcon.setVisibility(View.VISIBLE);
                riskRotateAnimator.start();
                findViewById(R.id.layout_scan_state).setVisibility(View.VISIBLE);
                stateIcon.setImageResource(R.drawable.x63);
                slideInView(stateIcon, stateAnimDuration, null);
                slideInView(stateText, stateAnimDuration, null);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                startRiskStage();
            }
        });
        showAlpha.start();
    }

    /**
     * Unlike the other hide steps, this one has no fade or delay; finishScanProgress calls it just
     * as the counter starts its final fill.
     */
    private void hideRiskScan() {
        findViewById(R.id.layout_scan_state).setVisibility(View.VISIBLE);
        riskLoadingIcon.setVisibility(View.GONE);
        riskRotateAnimator.cancel();
        scanViewIcon.setVisibility(View.GONE);
        scanViewRotateAnimator.cancel();
        findTypedView(ImageView.class, R.id.iv_risk_scan).setVisibility(View.GONE);
        TextView progress = (TextView) findViewById(R.id.tv_risk_scan_result);
        progress.setVisibility(View.VISIBLE);
        progress.setText(String.format("%s", SizeFormatter.formatNumber(riskCount)));
        if (riskCount > 0) {
            progress.setTextColor(ResourceHelper.getColorById(R.color.color_FFDD3B51));
        }
    }

    private void beginScanAnimation() {
        showWifiHeader();
    }

    /**
     * The risk stage ends only through finishScanProgress, once the whole queue is finished, so
     * in stage 3 the queue just moves on.
     */
    private void runCurrentStage() {
        // Stages 0 to 2 start their hide animation, and that chain shows the next row before it
        // runs the next task.
        if (stage == 0) {
            stageWifiEnd();
        } else if (stage == 1) {
            stageVirusEnd();
        } else if (stage == 2) {
            stageMalwareEnd();
        } else if (stage == 3) {
            taskQueue.runNext();
        }
    }

    private void finishScanProgress() {
        stageRiskEnd();
        // Fills the rest of the counter in about one second. For example, scannedCount 94 leaves 6
        // ticks at 1000 / 6 = 166 ms each. A gap of 0 is raised to 1, so the divisor is never zero
        // and one last tick still runs.
        pendingCount = 100 - scannedCount;
        if (pendingCount == 0) {
            pendingCount = 1;
        }
        // Raising the ceiling to 100 lets the ticker pass the random target it stopped at.
        targetProgress = 100;
        scheduleProgress(1000 / pendingCount);
        // The 1200 ms wait gives the fill time to reach 100 before the results are gathered.
        AsyncExecutor.postDelayed(1200, new Runnable() {
            @Override
            public void run() {
                completeScan();
            }
        });
    }

    /**
     * Steps to the next stage and runs the next task, unless stage already equals lastStage. Both
     * callers set stage themselves afterwards, so what matters here is whether runNext is reached.
     */
    private void advanceStage() {
        if (stage != lastStage) {
            stage++;
            taskQueue.runNext();
        }
    }

    private void beginWifiStage() {
        // stage is set before postNow, so the first callbacks go into wifiResults.
        stage = 0;
        taskQueue.postNow();
    }

    private void stageWifiEnd() {
        hideWifiScan();
    }

    private void stageVirus() {
        showVirusStage();
    }

    private void beginVirusStage() {
        // stage -1 means the wifi stage never began, so the queue has not started and postNow
        // starts it; otherwise runNext goes on past the wifi tasks. Callbacks at stage -1 or 1
        // both store into virusMalwareResults.
        if (stage == -1) {
            taskQueue.postNow();
        } else {
            taskQueue.runNext();
        }
        stage = 1;
    }

    private void stageVirusEnd() {
        hideVirusScan();
    }

    private void stageMalware() {
        showMalwareStage();
    }

    private void startMalwareStage() {
        // From stage 1, advanceStage steps to 2 and runs the next task; the assignment then leaves
        // stage at 2 either way.
        advanceStage();
        stage = 2;
    }

    private void stageMalwareEnd() {
        hideMalwareScan();
    }

    private void stageRisk() {
        showRiskStage();
    }

    private void startRiskStage() {
        // From stage 2, advanceStage runs the next task when lastStage is not 2; stage then
        // becomes 3, where each later boundary just calls runNext.
        advanceStage();
        stage = 3;
    }

    private void stageRiskEnd() {
        hideRiskScan();
    }


    private boolean checkTaskCompleted(ActionResult result) {
        // Whether a result marks a stage boundary is decided by the queue, not by this screen.
        return taskQueue.isTaskCompleted(result);
    }

    /**
     * Builds the animator without starting it; with INFINITE repeats it runs until cancel() is
     * called.
     */
    private ObjectAnimator rotateView(View view, long duration) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "rotation", 0f, 360f);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(duration);
        return animator;
    }

    /**
     * Slides the view in from one width to the right of its current x while it fades in; the
     * callback, if given, fires when the slide ends.
     */
    private void slideInView(final View view, long duration, final AnimatorListenerAdapter callback) {
        ObjectAnimator slideIn = ObjectAnimator.ofFloat(view,
                "x", view.getX() + view.getMeasuredWidth(), view.getX());
        slideIn.setDuration(duration);
        ObjectAnimator slideAlpha = ObjectAnimator.ofFloat(view, "alpha", 0, 1);
        slideAlpha.setDuration(duration);
        slideIn.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (callback != null) {
                    callback.onAnimationEnd(animation);
                }
            }
        });
        AnimatorSet set = new AnimatorSet();
        set.setDuration(duration);
        set.play(slideIn).with(slideAlpha);
        set.start();
    }

    /**
     * Slides the view one width to the left while it fades out.
     */
    private void slideOutView(final View view, long duration, final AnimatorListenerAdapter callback) {
        ObjectAnimator slideOut = ObjectAnimator.ofFloat(view,
                "x", view.getX(), view.getX() - view.getMeasuredWidth());
        slideOut.setDuration(duration);
        ObjectAnimator slideAlpha = ObjectAnimator.ofFloat(view, "alpha", 1, 0);
        slideAlpha.setDuration(duration);
        slideOut.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Once the view is invisible, its x is moved back by one width to where it
                // started, so the next slideInView measures from the same spot.
                view.setX(view.getX() + view.getMeasuredWidth());
                if (callback != null) {
                    callback.onAnimationEnd(animation);
                }
            }
        });
        AnimatorSet set = new AnimatorSet();
        set.setDuration(duration);
        set.play(slideOut).with(slideAlpha);
        set.start();
    }

    /**
     * With one result the state text just slides in. With more, the old text slides out and the
     * new one slides in after it, one swap per new task in the stage. With no results nothing
     * happens.
     */
    private void showItemCount(SparseArray<ActionResult> results) {
        try {
            if (isFinishing()) {
                return;
            }
            if (results.size() > 1) {
                slideOutView(stateText, itemAnimDuration, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (!isFinishing()) {
                            slideInView(stateText, itemAnimDuration, null);
                        }
                    }
                });
            } else if (results.size() == 1) {
                slideInView(stateText, itemAnimDuration, null);
            }
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * One animated app icon: a new ImageView and a four-phase AnimatorSet. It pops in, flies 64dp
     * left while growing to 1.7777x, flies on to 128dp while shrinking back, then shrinks to
     * nothing and fades out.
     */
    class FlyingIcon {
        Bitmap flyBitmap;
        AnimatorSet flySet;
        long stepDuration = 100;
        long stepDelay = 200;

        public FlyingIcon(Bitmap flyBitmap) {
            this.flyBitmap = flyBitmap;
            setupAnimations();
        }

        private void setupAnimations() {
            // The animators are assigned to activity fields, so each new FlyingIcon overwrites
            // them; the icon's own flySet keeps the ones it was built with.
            flyView = new ImageView(ScanProgressActivity.this);
            flyView.setImageBitmap(flyBitmap);

            flyTranslateX = ObjectAnimator.ofFloat(flyView, "translationX", 0, -ScreenUtil.dp2px(64));
            flyScaleYUp = ObjectAnimator.ofFloat(flyView, "scaleY", 1f, 1.7777f);
            flyScaleXUp = ObjectAnimator.ofFloat(flyView, "scaleX", 1f, 1.7777f);
            flyAlphaIn = ObjectAnimator.ofFloat(flyView, "alpha", 0.4f, 1f);

            flyScaleYIn = ObjectAnimator.ofFloat(flyView, "scaleY", 0f, 1f);
            flyScaleXIn = ObjectAnimator.ofFloat(flyView, "scaleX", 0f, 1f);
            flyAlphaFadeIn = ObjectAnimator.ofFloat(flyView, "alpha", 0f, 0.4f);

            //noinspection SuspiciousNameCombination
            flyTranslateOut = ObjectAnimator.ofFloat(flyView, "translationX", -ScreenUtil.dp2px(64), -ScreenUtil.dp2px(128));
            flyScaleYBack = ObjectAnimator.ofFloat(flyView, "scaleY", 1.7777f, 1f);
            flyScaleXBack = ObjectAnimator.ofFloat(flyView, "scaleX", 1.7777f, 1f);
            flyAlphaOut = ObjectAnimator.ofFloat(flyView, "alpha", 1f, 0.4f);

            flyScaleYEnd = ObjectAnimator.ofFloat(flyView, "scaleY", 1f, 0f);
            flyScaleXEnd = ObjectAnimator.ofFloat(flyView, "scaleX", 1f, 0f);
            flyAlphaEnd = ObjectAnimator.ofFloat(flyView, "alpha", 0.4f, 0f);

            flySet = new AnimatorSet();
            flySet.setDuration(1100);

            // Phase order comes from after(): each later phase waits for stepDelay and for the
            // first animator of the phase before it.
            flySet.play(flyScaleYIn).with(flyScaleXIn).with(flyAlphaFadeIn);
            flyScaleYIn.setDuration(stepDuration);

            flySet.play(flyTranslateX).with(flyScaleYUp).with(flyScaleXUp)
                    .with(flyAlphaIn).after(stepDelay).after(flyScaleYIn);
            flyTranslateX.setDuration(stepDuration);

            flySet.play(flyTranslateOut).with(flyScaleYBack).with(flyScaleXBack)
                    .with(flyAlphaOut).after(stepDelay).after(flyTranslateX);
            flyTranslateOut.setDuration(stepDuration);

            flySet.play(flyScaleYEnd).with(flyScaleXEnd)
                    .with(flyAlphaEnd).after(stepDelay).after(flyTranslateOut);
            flyScaleYEnd.setDuration(stepDuration);
        }

        ImageView flyView;
    }

    ObjectAnimator flyTranslateX;
    ObjectAnimator flyScaleYUp;
    ObjectAnimator flyScaleXUp;
    ObjectAnimator flyAlphaIn;
    ObjectAnimator flyScaleYIn;
    ObjectAnimator flyScaleXIn;
    ObjectAnimator flyAlphaFadeIn;
    ObjectAnimator flyTranslateOut;
    ObjectAnimator flyScaleYBack;
    ObjectAnimator flyScaleXBack;
    ObjectAnimator flyAlphaOut;
    ObjectAnimator flyScaleYEnd;
    ObjectAnimator flyScaleXEnd;
    ObjectAnimator flyAlphaEnd;
    /**
     * Checked by each posted ticker run on the main thread. Clearing it makes runs that are
     * already queued do nothing.
     */
    private AtomicBoolean flyingActive = new AtomicBoolean(false);
    /**
     * Filled by collectPackageNames and padded to at least 30 entries; the icons cycle through it.
     */
    private List<String> packageNames = new ArrayList<>();
    /**
     * Index of the next icon, used both to pick a package name and to index flingIcons. Each
     * ticker run adds one icon and then uses up one index.
     */
    private AtomicInteger flyIndex = new AtomicInteger(0);
    public ArrayList<FlyingIcon> flingIcons = new ArrayList<>();

    /**
     * Takes the icon at flyIndex and adds its view to the item row. It starts the icon's animation
     * and removes the view when the animation ends.
     */
    private void addFlyingIcon() {
        int index = flyIndex.getAndAdd(1);
        final ImageView icon = flingIcons.get(index).flyView;
        findTypedView(RelativeLayout.class, R.id.layout_scan_item).addView(icon, itemArrowIcon.getLayoutParams());
        flingIcons.get(index).flySet.start();
        flingIcons.get(index).flySet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                findTypedView(RelativeLayout.class, R.id.layout_scan_item).removeView(icon);
            }
        });
    }

    /**
     * Fills the package list and schedules flyIconTicker at once, then with a fixed 1100 ms delay
     * between runs.
     */
    public void startFlyingIcons(long delay) {
        if (!isFinishing()) {
            collectPackageNames();
            flyingActive.set(true);
            AsyncExecutor.scheduleWithFixedDelay(0, 1100, flyIconTicker);
        }
    }

    Runnable flyIconTicker = new Runnable() {
        @Override
        public void run() {
            AsyncExecutor.post(new Runnable() {
                @Override
                public void run() {
                    if (flyingActive.get()) {
                        if (packageNames.size() != 0) {
                            // Cycles through the list; with 30 names, the 31st icon reuses the
                            // first name.
                            int index = flyIndex.get() % packageNames.size();
                            String packageName = packageNames.get(index);
                            Bitmap bitmap = AppIconCache.getAppIcon(packageName);
                            FlyingIcon icon = new FlyingIcon(bitmap);
                            flingIcons.add(icon);
                        } else {
                            // When the list is empty, the default app icon is used instead; if
                            // converting it gives a null bitmap, no icon is added.
                            Drawable drawable = ApplicationEx.getInstance().getResources().getDrawable(ResourceHelper.getDefaultAppIcon());
                            Bitmap bitmap = AppIconCache.drawableToBitmap(drawable);
                            if (bitmap != null) {
                                FlyingIcon icon = new FlyingIcon(bitmap);
                                flingIcons.add(icon);
                            }
                        }
                        // Exceptions from addFlyingIcon are dropped, so one failed icon does not
                        // break this run.
                        try {
                            addFlyingIcon();
                        } catch (Exception e) {
                        }
                    }
                }
            });
        }
    };

    /**
     * Stops the flying icons. The flag blocks posted runs, the ticker is cancelled, and the lists
     * and index are reset so that a later startFlyingIcons begins at 0. Icons already on screen
     * finish their animation and remove themselves.
     */
    public void applySavedFontScale() {
        flyingActive.set(false);
        AsyncExecutor.cancel(flyIconTicker);
        packageNames.clear();
        flingIcons.clear();
        flyIndex.set(0);
    }

    /**
     * Appends to packageNames without clearing it first; applySavedFontScale is what empties it.
     */
    private void collectPackageNames() {
        List<PackageInfo> packages = InstalledAppsCache.getInstance().getPackages(false);
        List<String> hiddenApps = HiddenAppsList.getPackageNames();
        for (PackageInfo packageInfo : packages) {
            if (hiddenApps.contains(packageInfo.packageName)) {
                continue;
            }
            packageNames.add(packageInfo.packageName);
        }
        // 补充packageNames到合适长度
        int size = packageNames.size();
        // A short list is padded to 30 by inserting the default marker at positions 1, 3, 5 and so
        // on, capped at the list end. For example, [A, B, C] becomes A, d, B, d, C, d, and further
        // markers are appended until there are 30 entries. An empty list ends up with 30 markers.
        if (size < 30) {
            for (int i = 0; i < 30 - size; i++) {
                int index = Math.min(2 * i + 1, packageNames.size());
                packageNames.add(index, "com.icon.default");
            }
        }
    }
}
