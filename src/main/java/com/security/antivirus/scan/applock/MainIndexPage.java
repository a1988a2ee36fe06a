/*
 * Builds the main dashboard page: a security status block, a junk summary, a memory gauge and a
 * column of guide rows for battery, cooling and caller ID, whose clicks open other activities.
 * initView reads the cooling state, finds the root and gauge, appends the guide rows, fills every
 * block, then wires click listeners; onResume refreshes the same blocks and posts
 * MainIndexResumeEvent. Guide rows are created on first use and updated in place afterwards, found
 * by their view ids. The battery row's target list comes from an AsyncJob and is applied in a
 * runnable passed to AsyncExecutor.post. memUsedPercent is shared between the gauge and the boost
 * click.
 */
package com.security.antivirus.scan.applock;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.security.antivirus.scan.R;
import com.security.antivirus.scan.activity.BatterySaveActivity;
import com.security.antivirus.scan.activity.CallerIdActivity;
import com.security.antivirus.scan.activity.CpuCoolingActivity;
import com.security.antivirus.scan.activity.JunkCleanActivity;
import com.security.antivirus.scan.activity.MainActivity;
import com.security.antivirus.scan.activity.bscaa;
import com.security.antivirus.scan.app.ApplicationEx;
import com.security.antivirus.scan.concurrent.AsyncExecutor;
import com.security.antivirus.scan.concurrent.AsyncJob;
import com.security.antivirus.scan.manager.BoostScoreManager;
import com.security.antivirus.scan.manager.JunkCleanStatus;
import com.security.antivirus.scan.manager.JunkScanner;
import com.security.antivirus.scan.manager.PrefsManager;
import com.security.antivirus.scan.manager.ProcessScanManager;
import com.security.antivirus.scan.manager.SecurityStatusManager;
import com.security.antivirus.scan.model.entity.ProcessRecord;
import com.security.antivirus.scan.event.MainIndexResumeEvent;
import com.security.antivirus.scan.util.IntentHelper;
import com.security.antivirus.scan.util.MessageSecurityHelper;
import com.security.antivirus.scan.util.ResourceHelper;
import com.security.antivirus.scan.util.ScreenUtil;
import com.security.antivirus.scan.util.SizeFormatter;
import com.security.antivirus.scan.view.DotProgressView;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;

public class MainIndexPage extends SimplePage implements View.OnClickListener {
    private String tag = "MianIndexPage";

    private LinearLayout indexRoot;
    private DotProgressView memProgress;
    private ValueAnimator riskAnimator;
    private LinearLayout.LayoutParams itemParams;
    private SecurityStatusManager.SecurityState securityStatus;
    /**
     * Holds a string resource id, not text; the normal or high choice made by
     * updateTemperatureText is read when the cooling row's description is formatted.
     */
    private AtomicInteger temperatureTextRes = new AtomicInteger(R.string.txt_temperature_normal);

    /**
     * Targets from the last completed battery scan; sent with the battery intent under
     * "boost_list" and cleared when no battery saving is needed.
     */
    private ArrayList<ProcessRecord> boostApps = new ArrayList<ProcessRecord>();
    private boolean canStartJunkClean = true;

    public MainIndexPage(Activity activity, int layoutRes, boolean skipInit) {
        super(activity, layoutRes, skipInit);
    }

    @Override
    protected void initView() {
        super.initView();
        initData();
        setupViews();
        setupClickListeners();
    }

    private void initData() {
        updateTemperatureText();
    }

    private void updateTemperatureText() {
        // Milliseconds since the last recorded cooling; with no stored time the default 0 makes
        // this the whole current epoch time, far above the threshold, so the high text is chosen.
        long lastClean = ((System.currentTimeMillis() - PrefsManager.getLong("last_cpu_cooling_time", 0l)));
        // Five hours: 5 * 3600 * 1000 = 18,000,000 ms, small enough for int arithmetic. Cooling 2
        // hours ago gives 7,200,000 and the normal text; 6 hours ago gives 21,600,000 and the high
        // text.
        long temperatureNormalInterval = 5 * 3600 * 1000;
        boolean isNormal = lastClean < temperatureNormalInterval;
        temperatureTextRes.set(isNormal ? R.string.txt_temperature_normal : R.string.txt_temperature_high);
    }

    private void addCoolingGuide() {
        addGuideItemWithArg(R.id.mainIndexGuideCooling, R.drawable.ico_index_cooling, R.string.main_index_cpu_cooler,
                R.string.main_index_cpu_cooler_describe, temperatureTextRes.get());
    }

    /**
     * indexRoot and itemParams must be set before any guide row is added, because the add methods
     * append to indexRoot using itemParams.
     */
    private void setupViews() {
        indexRoot = findTypedView(LinearLayout.class, R.id.lyIndexRoot);
        memProgress = findTypedView(DotProgressView.class, R.id.dotPMemUsed);
        // The pulse animator is cancelled while the root is off-window and restarted on return,
        // but only if setupRiskView has created one.
        indexRoot.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {

            @Override
            public void onViewAttachedToWindow(View v) {
                if (riskAnimator != null && !riskAnimator.isStarted()) {
                    riskAnimator.start();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (riskAnimator != null) {
                    riskAnimator.cancel();
                }
            }
        });
        itemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        itemParams.leftMargin = ScreenUtil.dpToPx(8);
        itemParams.rightMargin = ScreenUtil.dpToPx(8);
        itemParams.bottomMargin = ScreenUtil.dpToPx(4);
        // The battery and cooling rows are created here and filled again by setupBatteryGuide and
        // addCoolingGuide below; that second pass finds the ids and only rewrites their fields.
        addGuideItem(R.id.mainIndexGuideBattery, R.drawable.ico_index_battery, R.string.main_index_battery_save, R.string.e5);
        addGuideItemWithArg(R.id.mainIndexGuideCooling, R.drawable.ico_index_cooling, R.string.main_index_cpu_cooler,
                R.string.main_index_cpu_cooler_describe, temperatureTextRes.get());
        addGuideItem(R.id.mainIndexGuideCallerID, R.drawable.e4, R.string.a10, R.string.d25);
        setupEmpty();
        setupRiskView();
        setupJunkView();
        setupMemoryView();

        setupBatteryGuide();
        addCoolingGuide();
    }

    /**
     * Looks the row up by viewId: if absent, inflates layout113, fills icon, title and HTML
     * description, assigns viewId so later calls find it, and appends it to indexRoot; if present,
     * only the three fields are rewritten, so repeated calls never add a duplicate row.
     */
    private void addGuideItem(int viewId, int iconResId, int titleResId, int descResId) {
        if (findView(viewId) == null) {
            // Inflated with the activity from the weak reference, so that activity must still be
            // alive when a row is first created.
            View item = LayoutInflater.from(activityRef.get()).inflate(R.layout.layout113, null);
            ((ImageView) item.findViewById(R.id.ivGuideIcon)).setImageResource(iconResId);
            ((TextView) item.findViewById(R.id.tvGuideTitle)).setText(titleResId);
            ((TextView) item.findViewById(R.id.tvGuideDesc)).setText(Html.fromHtml(ResourceHelper.getStringById(descResId)));
            item.setId(viewId);
            item.setLayoutParams(itemParams);
            indexRoot.addView(item, indexRoot.getChildCount());
        } else {
            ((ImageView) findView(viewId).findViewById(R.id.ivGuideIcon)).setImageResource(iconResId);
            ((TextView) findView(viewId).findViewById(R.id.tvGuideTitle)).setText(titleResId);
            ((TextView) findView(viewId).findViewById(R.id.tvGuideDesc)).setText(Html.fromHtml(ResourceHelper.getStringById(descResId)));
        }
    }

    /**
     * Same as addGuideItem, except the description resource is a format string filled with the
     * text of formatArgResId, which is resolved once before either branch.
     */
    private void addGuideItemWithArg(int viewId, int iconResId, int titleResId, int descResId, int formatArgResId) {
        String arg = ResourceHelper.getStringById(formatArgResId);
        if (findView(viewId) == null) {
            View item = LayoutInflater.from(activityRef.get()).inflate(R.layout.layout113, null);
            ((ImageView) item.findViewById(R.id.ivGuideIcon)).setImageResource(iconResId);
            ((TextView) item.findViewById(R.id.tvGuideTitle)).setText(titleResId);
            ((TextView) item.findViewById(R.id.tvGuideDesc)).setText(Html.fromHtml(String.format(ResourceHelper.getStringById(descResId), arg)));
            item.setId(viewId);
            item.setLayoutParams(itemParams);
            indexRoot.addView(item, indexRoot.getChildCount());
        } else {
            ((ImageView) findView(viewId).findViewById(R.id.ivGuideIcon)).setImageResource(iconResId);
            ((TextView) findView(viewId).findViewById(R.id.tvGuideTitle)).setText(titleResId);
            ((TextView) findView(viewId).findViewById(R.id.tvGuideDesc)).setText(Html.fromHtml(String.format(ResourceHelper.getStringById(descResId), arg)));
        }
    }

    /**
     * Re-reads every source so changes made in activities launched from this page show on return,
     * and reopens the junk entry blocked after its last click.
     */
    @Override
    protected void onResume() {
        super.onResume();
        canStartJunkClean = true;
        updateTemperatureText();
        setupEmpty();
        setupRiskView();
        setupJunkView();
        setupMemoryView();

        setupBatteryGuide();
        addCoolingGuide();
        // Posted after all blocks are refreshed, so subscribers see the page already updated.
        EventBus.getDefault().post(new MainIndexResumeEvent());
    }

    private void setupEmpty() {
    }

    private void setupRiskView() {
        // Both the problem state and the three not-yet-scanned states show the warning images and
        // pulse; the safe state hides the icon and stops the pulse; any other state leaves the
        // views unchanged.
        securityStatus = SecurityStatusManager.getSecurityState();

        findTypedView(TextView.class, R.id.tvRisk).setText(SecurityStatusManager.getStatusText(securityStatus, true));
        findTypedView(TextView.class, R.id.tvBtnRisk).setText(SecurityStatusManager.getStatusSummary(securityStatus));

        switch (securityStatus) {
            case SECURITY_HAS_PROBLEM:
                findTypedView(ImageView.class, R.id.ivRiskBg).setImageResource(R.drawable.z13);
                findTypedView(ImageView.class, R.id.ivRisk).setImageResource(R.drawable.z5);
                findTypedView(ImageView.class, R.id.ivRisk).setAlpha(1f);
                startRiskPulse();
                findTypedView(TextView.class, R.id.tvBtnRisk).setBackgroundResource(R.drawable.bg_r8dp_colorffdc6850);
                break;
            case SECURITY_HAS_UN_SCANNED_APP:
            case SECURITY_LONG_TIME_NO_SCAN:
            case SECURITY_NEVER_SCAN:
                findTypedView(ImageView.class, R.id.ivRiskBg).setImageResource(R.drawable.z13);
                findTypedView(ImageView.class, R.id.ivRisk).setImageResource(R.drawable.z5);
                findTypedView(ImageView.class, R.id.ivRisk).setAlpha(1f);
                startRiskPulse();
                findTypedView(TextView.class, R.id.tvBtnRisk).setBackgroundResource(R.drawable.bg_r8dp_colorffdc6850);
                break;
            case SECURITY_SAFE:
                findTypedView(ImageView.class, R.id.ivRiskBg).setImageResource(R.drawable.x18);
                // Alpha 0 hides the icon but keeps its layout space and its click listener.
                findTypedView(ImageView.class, R.id.ivRisk).setAlpha(0f);
                stopRiskPulse();
                findTypedView(TextView.class, R.id.tvBtnRisk).setBackgroundResource(R.drawable.bg_r8dp_trans_3cffffff);
                break;
            default:
                break;
        }
    }

    /**
     * Builds the animator only once; while riskAnimator is non-null, later calls do nothing, so
     * repeated resumes in a warning state do not stack animators. It fades ivRisk from opaque to
     * transparent and back, 1000 ms each way, without end.
     */
    private void startRiskPulse() {
        if (riskAnimator == null) {
            riskAnimator = ValueAnimator.ofFloat(1f, 0f);
            riskAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // The animated value runs from 1 to 0 and is used directly as the alpha; the
                    // view is looked up again on every frame.
                    float fraction = (Float) animation.getAnimatedValue();
                    findTypedView(ImageView.class, R.id.ivRisk).setAlpha(fraction);
                }
            });
            riskAnimator.setRepeatCount(ValueAnimator.INFINITE);
            riskAnimator.setRepeatMode(ValueAnimator.REVERSE);
            riskAnimator.setDuration(1000);
            riskAnimator.start();
        }
    }

    /**
     * Nulling the field lets the next warning state build a fresh animator and keeps the attach
     * listener from restarting this one.
     */
    private void stopRiskPulse() {
        if (riskAnimator != null) {
            riskAnimator.cancel();
            riskAnimator = null;
        }
        findTypedView(ImageView.class, R.id.ivRisk).clearAnimation();
    }

    /**
     * When battery saving is needed, the description keeps its previous text until the scan result
     * arrives and is replaced only if at least one target was found; otherwise the default text is
     * restored and the list emptied.
     */
    private void setupBatteryGuide() {
        if (BatterySaveActivity.needsBatterySave()) {
            AsyncExecutor.execute(new AsyncJob(getClass().getSimpleName() + "->") {

                @Override
                public void doWork() {
                    // Captured in a final local and copied into boostApps only inside the posted
                    // runnable, so the list and the row text change together there.
                    final ArrayList<ProcessRecord> curBoostApps = ProcessScanManager.getInstance().getScanTargets();
                    AsyncExecutor.post(new Runnable() {

                        @Override
                        public void run() {
                            boostApps.clear();
                            boostApps.addAll(curBoostApps);
                            if (curBoostApps.size() > 0) {
                                TextView batteryGuideDesc = (TextView) findView(R.id.mainIndexGuideBattery).findViewById(R.id.tvGuideDesc);
                                // For example, 3 targets fill the describe string with
                                // SizeFormatter.formatCount(3).
                                batteryGuideDesc.setText(Html.fromHtml(String
                                        .format(ResourceHelper.getStringById(R.string.main_index_battery_save_describe),
                                                SizeFormatter.formatCount(curBoostApps.size()))));
                            }
                        }
                    });
                }
            });

        } else {
            ((TextView) findView(R.id.mainIndexGuideBattery).findViewById(R.id.tvGuideDesc)).setText(ResourceHelper.getStringById(R.string.e5));
            // Emptied so a later battery click does not send targets from an earlier scan.
            boostApps.clear();
        }
    }

    /**
     * Checked in order: the JUNK_EMPTY level shows the title with a bar at progress 1; otherwise a
     * size of 0 hides the bar and shows title plus description; otherwise the formatted size with
     * "+" appended is shown and the bar takes the level's percent.
     */
    private void setupJunkView() {
        long junkSize = JunkScanner.getInstance().getJunkSize();
        JunkCleanStatus.JunkLevel junkLevel = JunkCleanStatus.getInstance().getJunkLevel();
        if (junkLevel == JunkCleanStatus.JunkLevel.JUNK_EMPTY) {
            findTypedView(TextView.class, R.id.tv_junk_desc).setVisibility(View.GONE);
            findTypedView(TextView.class, R.id.tv_junk_title).setVisibility(View.VISIBLE);
            findTypedView(TextView.class, R.id.tv_junk_title).setText(ResourceHelper.getStringById(R.string.d54));
            findTypedView(ProgressBar.class, R.id.pb_junk).setVisibility(View.VISIBLE);
            findTypedView(ProgressBar.class, R.id.pb_junk).setProgress(1);
            findTypedView(ProgressBar.class, R.id.pb_junk).setProgressDrawable(ResourceHelper.getDrawableById(R.drawable.progress_junk_empty));
        } else if (junkSize == 0) {
            findTypedView(TextView.class, R.id.tv_junk_title).setVisibility(View.VISIBLE);
            findTypedView(TextView.class, R.id.tv_junk_desc).setVisibility(View.VISIBLE);
            findTypedView(ProgressBar.class, R.id.pb_junk).setVisibility(View.GONE);
            findTypedView(TextView.class, R.id.tv_junk_title).setText(ResourceHelper.getStringById(R.string.d17));
            findTypedView(TextView.class, R.id.tv_junk_desc).setText(ScreenUtil.getJunkDescText());
        } else {

            findTypedView(TextView.class, R.id.tv_junk_desc).setVisibility(View.GONE);
            findTypedView(TextView.class, R.id.tv_junk_title).setVisibility(View.VISIBLE);
            findTypedView(ProgressBar.class, R.id.pb_junk).setVisibility(View.VISIBLE);
            findTypedView(TextView.class, R.id.tv_junk_title).setText(Html.fromHtml(String.format(ResourceHelper.getStringById(R.string.d41),
                    SizeFormatter.formatSize(ApplicationEx.getInstance(), junkSize, true, new String[0]) + "+")));
            int percent = junkLevel.getPercent();
            findTypedView(ProgressBar.class, R.id.pb_junk).setProgress(percent);
            // Only values above 50 switch the bar drawable: 60 picks progress_junk_full, while 50
            // keeps progress_junk_empty.
            findTypedView(ProgressBar.class, R.id.pb_junk).setProgressDrawable(ResourceHelper.getDrawableById(percent > 50 ? R.drawable.progress_junk_full
                    : R.drawable.progress_junk_empty));
        }
    }

    /**
     * Every id listed must exist in the inflated layout, since setClickListener calls
     * setOnClickListener on findView's result without a null check.
     */
    private void setupClickListeners() {
        setClickListeners(new int[] {R.id.ivRisk, R.id.tvRisk, R.id.tvBtnRisk, R.id.tvBtnJunkClean, R.id.lyJunckClean, R.id.tvBtnMemBoost,
                R.id.mainIndexGuideCallerID, R.id.layout_boost, R.id.mainIndexGuideBattery, R.id.mainIndexGuideCooling,}, this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; most entries set MainActivity.isShowOurApp before
        // starting their activity.
        switch (v.getId()) {
            // This case and the button case below cast the held activity to MainActivity, so the
            // page must be created with one.
            case R.id.ivRisk:
                MainActivity.isShowOurApp = true;
                ((MainActivity) activityRef.get()).startScanActivity("from main security scan circle");
                break;
            case R.id.tvBtnRisk:
            case R.id.tvRisk:
                MainActivity.isShowOurApp = true;
                ((MainActivity) activityRef.get()).startScanActivity("from main security scan btn");
                break;
            case R.id.tvBtnJunkClean:
            case R.id.lyJunckClean:
                if (canStartJunkClean) {
                    Intent cleanAdv = new Intent(activityRef.get(), JunkCleanActivity.class);
                    activityRef.get().startActivity(cleanAdv);
                    // 避免重复点击，页面恢复前不能再次触发
                    canStartJunkClean = false;
                }
                break;
            case R.id.layout_boost:
            case R.id.tvBtnMemBoost:
                // When bscaa.applySystemLanguage() returns true, the memUsedPercent written by the
                // last setupMemoryView is stored under "last_boost_scan_promotion_base" before
                // launching.
                if (bscaa.applySystemLanguage()) {
                    PrefsManager.putInt("last_boost_scan_promotion_base", memUsedPercent);
                }
                MainActivity.isShowOurApp = true;
                Intent memBoost = new Intent(activityRef.get(), bscaa.class);
                activityRef.get().startActivity(memBoost);
                break;
            case R.id.mainIndexGuideCallerID:
                MainActivity.isShowOurApp = true;
                IntentHelper.startActivityWithParentType(activityRef.get(), CallerIdActivity.class,
                        "from main");
                break;
            case R.id.mainIndexGuideBattery:
                Intent batteryGuide = IntentHelper.createIntent(activityRef.get(), BatterySaveActivity.class);
                // Sends the list from the last completed scan, which is empty if the scan has not
                // finished or no battery saving was needed.
                batteryGuide.putExtra("boost_list", boostApps);
                activityRef.get().startActivity(batteryGuide);
                break;
            case R.id.mainIndexGuideCooling:
                MainActivity.isShowOurApp = true;
                CpuCoolingActivity.start(activityRef.get(), "from main");
                break;
            case R.id.mainIndexGuideMsgSecurity:
                MainActivity.isShowOurApp = true;
                MessageSecurityHelper.openSecurityGuide(activityRef.get());
                break;
            default:
                break;
        }
    }

    /**
     * Reads the score into memUsedPercent, picks the dot colour from the same applySystemLanguage
     * result the boost click checks, and shows a score of 72 as "72%" with the gauge at 72.
     */
    private void setupMemoryView() {
        memUsedPercent = BoostScoreManager.getInstance().getScore();
        if (!bscaa.applySystemLanguage()) {
            memProgress.setDotFgColor(activityRef.get().getResources().getColor(R.color.color_FF35CD94));
        } else {
            memProgress.setDotFgColor(activityRef.get().getResources().getColor(R.color.color_FFDC6850));
        }
        findTypedView(TextView.class, R.id.tvMainMemoUsed).setText(memUsedPercent + "%");
        memProgress.setmCurrProgress(memUsedPercent);
        memProgress.invalidate();
    }

    /**
     * Written by setupMemoryView and read by the boost click; 0 until the first setup.
     */
    int memUsedPercent = 0;
}
