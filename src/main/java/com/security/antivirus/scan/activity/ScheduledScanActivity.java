/*
 * Manages the scheduled-scan switch and its two tab pages, keeping the on/off state in the
 * "lakhm_switch_checked" preference. Turning the switch on when ScanScheduler reports zero
 * remaining days opens a dialog. Choosing to get time shows a reward ad if one is ready; otherwise
 * it loads both a reward ad and a fallback ad and waits up to 8 s. Watching an ad calls
 * grantScanServiceTime, which extends the service by seven days. setSwitchState updates the switch
 * image, the overlay and the preference, then posts ScheduledScanChangedEvent.
 */
package com.security.antivirus.scan.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.security.antivirus.scan.R;
import com.security.antivirus.scan.ads.AdManager;
import com.security.antivirus.scan.analytics.AdConfig;
import com.security.antivirus.scan.analytics.FlurryTracker;
import com.security.antivirus.scan.app.ApplicationEx;
import com.security.antivirus.scan.applock.BasePage;
import com.security.antivirus.scan.applock.BoostReportCard;
import com.security.antivirus.scan.applock.CardPagerAdapter;
import com.security.antivirus.scan.applock.ScheduledScanCard;
import com.security.antivirus.scan.concurrent.AsyncExecutor;
import com.security.antivirus.scan.event.ScheduledScanChangedEvent;
import com.security.antivirus.scan.manager.InstallTimeTracker;
import com.security.antivirus.scan.manager.PrefsManager;
import com.security.antivirus.scan.manager.ScanScheduler;
import com.security.antivirus.scan.manager.notification.NotificationHelper;
import com.security.antivirus.scan.rewardads.RewardAdManager;
import com.security.antivirus.scan.util.IntentHelper;
import com.security.antivirus.scan.util.NetworkUtils;
import com.security.antivirus.scan.util.ResourceHelper;
import com.security.antivirus.scan.util.ToastUtils;
import com.security.antivirus.scan.view.dialog.BaseDialog;
import com.security.antivirus.scan.view.dialog.GetDayDialog;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class ScheduledScanActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout switchLayout;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private boolean switchChecked;
    private GetDayDialog scheduleDialog;
    /**
     * Pages in tab order: index 0 is the scan card and index 1 is the record card that
     * set_record_page selects.
     */
    private List<BasePage> tabPages = new ArrayList<>();
    private ScheduledScanCard scanPage;
    private BoostReportCard recordPage;
    protected Dialog progressDialog;
    private boolean rewardGranted = false;
    /**
     * True while waiting for the reward ad to load; whichever of the load callback or the 8 s
     * timeout clears it first proceeds, and the other then does nothing.
     */
    private AtomicBoolean scanWaitPending = new AtomicBoolean(false); // 扫描等待中
    /**
     * Set before a fallback ad is shown and not cleared in this class, so showFallbackAd starts at
     * most one fallback ad per activity instance.
     */
    private AtomicBoolean boostRunning = new AtomicBoolean(false);
    private AtomicBoolean boostPending = new AtomicBoolean(false);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout0585);
        initViews();
        initTabs();
        // When opened from a notification, shows the time dialog after 800 ms; onNewIntent does
        // the same when the activity is reused.
        if (getIntent().getBooleanExtra("IS_FROM_NOTIFY", false)) {
            AsyncExecutor.postDelayed(800, () -> showTimeDialog());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getBooleanExtra("IS_FROM_NOTIFY", false)) {
            AsyncExecutor.postDelayed(800, () -> showTimeDialog());
        }
    }

    private void initViews() {
        PrefsManager.putBoolean("HAS_SHOW_SCHEDULED_SCAN", true);
        tabLayout = findTypedView(TabLayout.class, R.id.tl_top);
        viewPager = findTypedView(ViewPager.class, R.id.vp0585);
        TextView title = findTypedView(TextView.class, R.id.t_0585_tit);
        title.setText(ResourceHelper.getStringById(R.string.main_more_scheduled_scan));
        switchLayout = findTypedView(RelativeLayout.class, R.id.s_0585_swi);
        // 时间用完就强制关闭开关
        if (ScanScheduler.getInstance().getRemainingDays(System.currentTimeMillis()) == 0) {
            // Clearing the preference here makes the read below return false, so the switch image
            // and the overlay both show off.
            PrefsManager.putBoolean("lakhm_switch_checked", false);
            findTypedView(ImageView.class, R.id.s_0585_swi_im).setBackground(ResourceHelper.getDrawableById(R.drawable.ico_switch_close_white));
        }
        switchChecked = PrefsManager.getBoolean("lakhm_switch_checked", false);
        findTypedView(ImageView.class, R.id.s_0585_swi_im).setBackground(ResourceHelper.getDrawableById(switchChecked ? R.drawable.ico_switch_open_white : R.drawable.ico_switch_close_white));
        findViewById(R.id.rl_no_chec).setVisibility(switchChecked ? View.GONE : View.VISIBLE);
        bindClicks(new int[]{R.id.rl_no_chec, R.id.rl_0585_ret, R.id.s_0585_swi}, this);
    }

    private void showTimeDialog() {
        // Built once and reused; onClick can also create it with the same callbacks, and whichever
        // runs first owns the instance.
        if (scheduleDialog == null) {
            scheduleDialog = new GetDayDialog(this, 1, new BaseDialog.Callback(){
                @Override
                public void onFirst() {
                    // Cancel turns the switch back off, while the second button starts the ad flow
                    // in startAutoScan.
                    findViewById(R.id.rl_no_chec).setVisibility(View.VISIBLE);
                    FlurryTracker.logEventWithValue(FlurryTracker.SCHEDULED_SCAN_DIALOG, "cancel");
                    setSwitchState(false);
                }

                @Override
                public void onSecond() {
                    FlurryTracker.logEventWithValue(FlurryTracker.SCHEDULED_SCAN_DIALOG, "get time");
                    startAutoScan();
                }
            });
        }
        scheduleDialog.show();
    }

    private void initTabs() {
        scanPage = new ScheduledScanCard(this);
        tabPages.add(scanPage);
        recordPage = new BoostReportCard(this);
        tabPages.add(recordPage);
        tabLayout.setupWithViewPager(viewPager, false);
        viewPager.setAdapter(new CardPagerAdapter(tabPages.size(), new CardPagerAdapter.PageFactory() {
            @Override
            public View createPage(int position) {
                // Each page builds its views lazily the first time the adapter asks for that
                // position.
                BasePage page = tabPages.get(position);
                if (!page.isInitialized()) {
                    page.initIfNeeded();
                }
                return page.getRootView();
            }
        }, new String[]{ResourceHelper.getStringById(R.string.t0585_tab1), ResourceHelper.getStringById(R.string.t0585_tab2)}));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // from the page[1]
        if (getIntent().getBooleanExtra("set_record_page", false)) {
            viewPager.setCurrentItem(1);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_0585_ret:
                finish();
                break;

            case R.id.s_0585_swi:
                // Turning on sets the switch first; with no days left the dialog follows and its
                // cancel button flips it back off, otherwise only the overlay is hidden.
                if (switchChecked) {
                    setSwitchState(false);
                    findViewById(R.id.rl_no_chec).setVisibility(View.VISIBLE);
                } else {
                    setSwitchState(true);
                    if (ScanScheduler.getInstance().getRemainingDays(System.currentTimeMillis()) == 0) {
                        if (scheduleDialog == null) {
                            scheduleDialog = new GetDayDialog(this, 1, new BaseDialog.Callback(){
                                @Override
                                public void onFirst() {
                                    findViewById(R.id.rl_no_chec).setVisibility(View.VISIBLE);
                                    FlurryTracker.logEventWithValue(FlurryTracker.SCHEDULED_SCAN_DIALOG, "cancel");
                                    setSwitchState(false);
                                }

                                @Override
                                public void onSecond() {
                                    FlurryTracker.logEventWithValue(FlurryTracker.SCHEDULED_SCAN_DIALOG, "get time");
                                    startAutoScan();
                                }
                            });
                        }
                        scheduleDialog.show();
                    } else {
                        findViewById(R.id.rl_no_chec).setVisibility(View.GONE);
                    }
                }
                // Writes the same value that setSwitchState has already stored.
                PrefsManager.putBoolean("lakhm_switch_checked", switchChecked);
                break;
        }
    }

    @Override
    protected void closeScreen(boolean wasLaunchedAfterABTest) {
        // Finishes when wasLaunchedAfterABTest is true, when MainActivity is active, or when not
        // returning to main; otherwise it starts the back intent and does not finish.
        if (wasLaunchedAfterABTest || MainActivity.isActive || !isBackToMain()) {
            finish();
        } else {
            startActivity(InstallTimeTracker.createBackIntent(this));
        }
    }

    private void startAutoScan() {
        // A ready reward ad is shown at once. Otherwise, with network, both ads are loaded and the
        // wait starts, with the timeout as its upper bound; without network the switch is turned
        // off with a toast.
        if (isRewardAdAvailable()) {
            showRewardAd();
        } else {
            if (NetworkUtils.isNetworkConnected(ApplicationEx.getInstance())) {
                showProgressDialog();
                registerAutoScanListener();
                triggerAutoScan();
                // Set after both loads start; the timeout posted next calls onAdWaitFinished after
                // 8000 ms if the reward ad has not loaded by then.
                scanWaitPending.set(true);
                AsyncExecutor.postDelayed(8000L, scanTimeoutTask);
            } else {
                setSwitchState(false);
                ToastUtils.showToast(R.string.text_not_unlocked, Toast.LENGTH_SHORT);
            }
        }
    }

    private Runnable scanTimeoutTask = new Runnable() {
        @Override
        public void run() {
            // Clears the flag before proceeding so that a late onLoaded cannot run
            // onAdWaitFinished a second time.
            if (scanWaitPending.get()) {
                scanWaitPending.set(false);
                onAdWaitFinished();
            }
        }
    };

    public void onAdWaitFinished() {
        // Tries the reward ad again, then the fallback ad; if neither can be shown, the switch
        // goes off with a toast.
        if (!isFinishing()) {
            progressDialog.dismiss();
            if (isRewardAdAvailable()) {
                showRewardAd();
            } else {
                if (showFallbackAd()) {
                    return;
                }
                // ad show failed
                setSwitchState(false);
                ToastUtils.showToast(R.string.text_not_unlocked, Toast.LENGTH_SHORT);
            }
        }
    }

    private void showProgressDialog() {
        if (!isFinishing()) {
            if (progressDialog == null) {
                // Created once and reused across waits.
                progressDialog = new Dialog(this, R.style.custom_dialog);
                progressDialog.setContentView(R.layout.dialog_progress);
            }
            progressDialog.show();
        }
    }

    /**
     * Loads the fallback ad used when no reward ad is available.
     */
    private void triggerAutoScan() {
        AdManager.getInstance().loadAd(AdConfig.fallbackPlacement, "auto scan");
    }

    /**
     * 注册ad的加载状态
     */
    private void registerAutoScanListener() {
        RewardAdManager.getInstance().loadAd(this, AdConfig.rewardKeyPlacement, "auto scan", new RewardAdManager.RewardLoadCallback() {
            @Override
            public void onFailed(String reason) {
                // A failed reward load turns the switch off at once, but the timeout still runs,
                // so a fallback ad may show afterwards and turn it back on.
                setSwitchState(false);
            }

            @Override
            public void onLoaded() {
                if (scanWaitPending.get()) {
                    scanWaitPending.set(false);
                    // Cancels the pending timeout so that it does not fire later; the flag check
                    // above already makes that run a no-op.
                    AsyncExecutor.cancel(scanTimeoutTask);
                    onAdWaitFinished();
                }
            }
        });
    }

    private void setSwitchState(boolean state) {
        // Updates the field, the overlay, the switch image and the preference in that order before
        // notifying.
        switchChecked = state;
        findViewById(R.id.rl_no_chec).setVisibility(switchChecked ? View.GONE : View.VISIBLE);
        findTypedView(ImageView.class, R.id.s_0585_swi_im).setBackground(ResourceHelper.getDrawableById(switchChecked ? R.drawable.ico_switch_open_white : R.drawable.ico_switch_close_white));
        PrefsManager.putBoolean("lakhm_switch_checked", state);
        // ScanScheduler arms or cancels the alarm.
        EventBus.getDefault().post(new ScheduledScanChangedEvent());
    }

    private boolean isRewardAdAvailable() {
        return RewardAdManager.getInstance().hasAd(AdConfig.rewardKeyPlacement);
    }

    private void showRewardAd() {
        RewardAdManager.getInstance().showAd(this, AdConfig.rewardKeyPlacement, "auto scan", new RewardAdManager.RewardShowCallback() {
            @Override
            public void onAdOpened() {

            }

            @Override
            public void onVideoStarted() {
            }

            @Override
            public void onAdClosed() {
                // Closing the ad without a reward turns the switch off; after onRewarded,
                // rewardGranted keeps it on.
                if (!isFinishing() && !rewardGranted) {
                    setSwitchState(false);
                }
            }

            @Override
            public void onRewarded() {
                if (!isFinishing()) {
                    ToastUtils.showToast(R.string.got_prop_reward_tips, Toast.LENGTH_SHORT);
                    rewardGranted = true;
                    setSwitchState(true);
                    grantScanServiceTime();
                    findViewById(R.id.rl_no_chec).setVisibility(View.GONE);
                    NotificationHelper.getInstance().logNotificationType(18);
                }
            }

            @Override
            public void onLeftApplication() {
            }

            @Override
            public void onDestroyed() {
                // When the ad reports destroyed, this screen is started again; any exception from
                // startActivity is ignored.
                try {
                    startActivity(IntentHelper.createIntent(ScheduledScanActivity.this, ScheduledScanActivity.class));
                } catch (Exception ignored) {}
            }
        });
    }

    protected boolean showFallbackAd() {
        // Returns true only when a fallback ad show has been started; false sends onAdWaitFinished
        // to its off-and-toast path.
        if (AdManager.getInstance().isAdReady(AdConfig.fallbackPlacement) && !boostRunning.get()) {
            boostRunning.set(true);
            boostPending.set(true);
            AdManager.getInstance().showAd(AdConfig.fallbackPlacement, "auto boost", new AdManager.AdShowListener() {
                @Override
                public void onDismissed() {
                    // Time is granted on dismissal, whether or not onCompleted ran. The grant
                    // itself is run through AsyncExecutor.post.
                    AsyncExecutor.post(new Runnable() {
                        @Override
                        public void run() {
                            // Skipped if the screen is finishing by the time the posted task runs.
                            if (!isFinishing()) {
                                setSwitchState(true);
                                grantScanServiceTime();
                                ToastUtils.showToast(R.string.got_prop_reward_tips, Toast.LENGTH_SHORT);
                                findViewById(R.id.rl_no_chec).setVisibility(View.GONE);
                                NotificationHelper.getInstance().logNotificationType(18);
                            }
                        }
                    });
                }

                @Override
                public void onCompleted() {
                    boostPending.set(false);
                }

                @Override
                public void onFailed() {

                }
            });
            return true;
        }
        return false;
    }

    public void grantScanServiceTime() {
        // Records the time of the first grant; later grants keep that value.
        if (!PrefsManager.contains("lakhm_open_scan_ser_time")) {
            PrefsManager.putLong("lakhm_open_scan_ser_time", System.currentTimeMillis());
        }
        // If the maturity time has passed, or was never set and defaults to 0, it restarts from
        // now so that the seven days are not added to a time in the past.
        if ((System.currentTimeMillis() > PrefsManager.getLong("lakhm_scan_service_maturity_time", 0L))) {
            PrefsManager.putLong("lakhm_scan_service_maturity_time", System.currentTimeMillis());
        }
        // Adds 7 days, 604,800,000 ms, which is computed in int without overflow. For example, a
        // maturity that expired yesterday becomes now plus 7 days, and a maturity three days ahead
        // becomes ten days ahead.
        PrefsManager.putLong("lakhm_scan_service_maturity_time", (PrefsManager.getLong("lakhm_scan_service_maturity_time", 0L)) + (7 * (1000 * 60 * 60 * 24)));
        // Posted so that listeners recheck the remaining days; setSwitchState posts the same
        // event.
        EventBus.getDefault().post(new ScheduledScanChangedEvent());
    }
}
