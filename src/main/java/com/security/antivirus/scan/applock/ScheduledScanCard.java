/*
 * Lets the user set the scheduled scan time and day interval, and extend the scan service by
 * watching a rewarded or interstitial ad. The constructor registers the card on the default
 * EventBus. Edits write to PrefsManager and post ScheduledScanChangedEvent, whose handler here
 * re-runs initView. The "get time" path shows a loaded reward ad at once. Otherwise, when online,
 * it shows a progress dialog, requests ads and waits for the reward ad to load or for timeoutTask
 * to fire, after which finishScan shows whichever ad is ready. A reward calls grantScanService,
 * which moves lakhm_scan_service_maturity_time one week forward.
 */
package com.security.antivirus.scan.applock;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.security.antivirus.scan.R;
import com.security.antivirus.scan.activity.ScheduledScanActivity;
import com.security.antivirus.scan.ads.AdManager;
import com.security.antivirus.scan.analytics.AdConfig;
import com.security.antivirus.scan.analytics.FlurryTracker;
import com.security.antivirus.scan.app.ApplicationEx;
import com.security.antivirus.scan.concurrent.AsyncExecutor;
import com.security.antivirus.scan.event.ScheduledScanChangedEvent;
import com.security.antivirus.scan.manager.PrefsManager;
import com.security.antivirus.scan.manager.ScanScheduler;
import com.security.antivirus.scan.manager.notification.NotificationHelper;
import com.security.antivirus.scan.rewardads.RewardAdManager;
import com.security.antivirus.scan.util.IntentHelper;
import com.security.antivirus.scan.util.NetworkUtils;
import com.security.antivirus.scan.util.ResourceHelper;
import com.security.antivirus.scan.util.TimeUtil;
import com.security.antivirus.scan.util.ToastUtils;
import com.security.antivirus.scan.view.dialog.BaseDialog;
import com.security.antivirus.scan.view.dialog.GetDayDialog;
import com.security.antivirus.scan.view.dialog.IntervalDialog;

import java.util.Calendar;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Scheduled scan settings card — quick scan + time picker + day picker.
 */
public class ScheduledScanCard extends BasePage implements View.OnClickListener {

    private final String tag = ScheduledScanCard.class.getSimpleName();
    /**
     * Created on the first tap and reused afterwards, so its callback stays bound to this card.
     */
    private GetDayDialog tipsDialog;
    /**
     * Created lazily by showProgress and dismissed in finishScan.
     */
    protected Dialog progressDialog;
    /**
     * True between an ad request and whichever comes first, the reward-ad load callback or
     * timeoutTask. Each of them checks and clears it, so the later one does nothing and finishScan
     * runs once per request.
     */
    private AtomicBoolean scanPending = new AtomicBoolean(false);
    /**
     * Set when an interstitial is shown and never cleared in this class, so tryShowInterstitial
     * shows at most one interstitial per card instance.
     */
    private AtomicBoolean rewardPending = new AtomicBoolean(false);
    /**
     * True from showing the interstitial until its onCompleted callback.
     */
    private AtomicBoolean adShowing = new AtomicBoolean(false);
    /**
     * Set when a reward ad grants its reward, and reset before each reward ad and after each
     * interstitial completes.
     */
    private boolean rewardGranted = false;
    private boolean rewardPrompted = false;

    /**
     * Fallback for when the reward ad has not loaded before the delay passes. finishScan then
     * tries whatever is ready.
     */
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            if (scanPending.get()) {
                scanPending.set(false);
                finishScan();
            }
        }
    };

    public ScheduledScanCard(Activity activity) {
        super(activity, R.layout.layout0585_bs, true);
        // Registered in the constructor rather than in initView, because initView is re-run by
        // this card's own event handler.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ScheduledScanChangedEvent obj) {
        // Unlike initView, this sets bs_text_tim from getBaseTime even when
        // lakhm_motion_res_sc_tim is absent.
        initView();
        TextView timeDisplay = findTypedView(TextView.class, R.id.bs_text_tim);
        long scanTime = ScanScheduler.getInstance().getBaseTime();
        // The base time is an offset added to the start of today, the same form the picker stores.
        String dateStr = TimeUtil.formatTime(TimeUtil.getDayStartTime() + scanTime);
        timeDisplay.setText(dateStr);
    }

    @Override
    protected void initView() {
        findTypedView(TextView.class, R.id.bs_text_1).setText(ResourceHelper.getStringById(R.string.bs_te_1));
        long currentTs = System.currentTimeMillis();
        int remainingDays = ScanScheduler.getInstance().getRemainingDays(currentTs);
        findTypedView(TextView.class, R.id.bs_text_2).setText(
                String.format(ResourceHelper.getStringById(R.string.bs_te_2), remainingDays));
        findTypedView(TextView.class, R.id.bs_text_3).setText(ResourceHelper.getStringById(R.string.bs_te_3));
        findTypedView(TextView.class, R.id.tv_text_101).setText(ResourceHelper.getStringById(R.string.bs_te_4));
        // One day is the interval shown when none has been saved.
        int scanInterval = PrefsManager.getInt("lakhm_bo_sett_sc_an_dy_tim", 1);
        findTypedView(TextView.class, R.id.bs_text_5).setText(
                Html.fromHtml(String.format(ResourceHelper.getStringById(R.string.bs_te_5), scanInterval)));
        findTypedView(TextView.class, R.id.bs_text_6).setText(ResourceHelper.getStringById(R.string.bs_te_6));
        findTypedView(TextView.class, R.id.bs_text_7).setText(ResourceHelper.getStringById(R.string.bs_te_7));
        findTypedView(TextView.class, R.id.bs_text_end).setText(ResourceHelper.getStringById(R.string.schedule_scan_feature_tips));
        // A stored offset is shown as that time today. For example, a stored 27,000,000 is shown
        // as 07:30 of the current day. Without one, the current time is shown.
        if (PrefsManager.contains("lakhm_motion_res_sc_tim")) {
            long scanTime = ScanScheduler.getInstance().getBaseTime();
            String timeStr = TimeUtil.formatTime(TimeUtil.getDayStartTime() + scanTime);
            findTypedView(TextView.class, R.id.bs_text_tim).setText(timeStr);
        } else {
            long now = System.currentTimeMillis();
            String nowStr = TimeUtil.formatTime(now);
            findTypedView(TextView.class, R.id.bs_text_tim).setText(nowStr);
        }
        setClickListeners(new int[]{R.id.bs_text_3, R.id.rl_bs_set_day, R.id.bs_set_time}, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bs_set_time:
                Calendar cal = Calendar.getInstance();
                int hour = cal.get(Calendar.HOUR_OF_DAY);
                int minute = cal.get(Calendar.MINUTE);
                TimePickerDialog picker = new TimePickerDialog(activityRef.get(), R.style.TimeDialog,
                        new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                // Stored as milliseconds since midnight. For example, 21:05 gives
                                // 21*3,600,000 + 5*60,000 = 75,900,000.
                                long timeValue = hourOfDay * DateUtils.HOUR_IN_MILLIS + minute * DateUtils.MINUTE_IN_MILLIS;
                                PrefsManager.putLong("lakhm_motion_res_sc_tim", timeValue);
                                // The text is rebuilt through ScanScheduler.getBaseTime rather
                                // than from timeValue, so it shows whatever the scheduler derives
                                // from the new key.
                                String display = TimeUtil.formatTime(TimeUtil.getDayStartTime() + ScanScheduler.getInstance().getBaseTime());
                                findTypedView(TextView.class, R.id.bs_text_tim).setText(display);
                                // ScheduledScanChangedEvent makes every subscribed card, this one included,
                                // redraw its schedule.
                                EventBus.getDefault().post(new ScheduledScanChangedEvent());
                            }
                        }, hour, minute, true);
                picker.show();
                break;
            case R.id.rl_bs_set_day:
                // The stored day interval, default 1, is preselected. This card passes true as the
                // third argument.
                new IntervalDialog(activityRef.get(), PrefsManager.getInt("lakhm_bo_sett_sc_an_dy_tim", 1), true, new IntervalDialog.IntervalListener() {
                    @Override
                    public void onIntervalSelected(int interval) {
                        FlurryTracker.logEventWithValue(FlurryTracker.eventName40, interval + " day");
                        PrefsManager.putInt("lakhm_bo_sett_sc_an_dy_tim", interval);
                        TextView dayText = findTypedView(TextView.class, R.id.bs_text_5);
                        dayText.setText(Html.fromHtml(String.format(ResourceHelper.getStringById(R.string.bs_te_5), interval)));
                        // This card's own handler receives the event too, and re-runs initView,
                        // which reads back the value just stored.
                        EventBus.getDefault().post(new ScheduledScanChangedEvent());
                    }
                }).show();
                break;
            case R.id.bs_text_3:
                if (tipsDialog == null) {
                    tipsDialog = new GetDayDialog(activityRef.get(), 1, new BaseDialog.Callback() {
                        @Override
                        public void onFirst() {
                            FlurryTracker.logEventWithValue(FlurryTracker.eventName38, "cancel");
                        }

                        @Override
                        public void onSecond() {
                            FlurryTracker.logEventWithValue(FlurryTracker.eventName38, "get time");
                            // The dialog's "get time" button starts the ad flow in initOnAttach.
                            initOnAttach();
                        }
                    });
                }
                tipsDialog.show();
                break;
        }
    }

    private void initOnAttach() {
        // Three outcomes: a reward ad already loaded is shown at once; when online, ads are
        // requested and the card waits; when offline, only a toast is shown.
        if (isRewardReady()) {
            showRewardAd();
        } else if (NetworkUtils.isNetworkConnected(ApplicationEx.getInstance())) {
            showProgress();
            requestRewardAd();
            showInterstitial();
            scanPending.set(true);
            // After a delay of 8000L, timeoutTask runs finishScan if the reward ad has not loaded
            // by then.
            AsyncExecutor.postDelayed(8000L, timeoutTask);
        } else {
            ToastUtils.showToast(R.string.text_not_unlocked, Toast.LENGTH_SHORT);
        }
    }

    public void finishScan() {
        if (!activityRef.get().isFinishing()) {
            progressDialog.dismiss();
            // Prefers the reward ad, falls back to the interstitial, and shows a toast when
            // neither is available.
            if (isRewardReady()) {
                showRewardAd();
            } else if (!tryShowInterstitial()) {
                ToastUtils.showToast(R.string.text_not_unlocked, Toast.LENGTH_SHORT);
            }
        }
    }

    private void showProgress() {
        if (!activityRef.get().isFinishing()) {
            if (progressDialog == null) {
                progressDialog = new Dialog(activityRef.get(), R.style.custom_dialog);
                progressDialog.setContentView(R.layout.dialog_progress);
            }
            progressDialog.show();
        }
    }

    private void showInterstitial() {
        // Only starts loading the fallback-placement ad. tryShowInterstitial shows it later if it
        // is ready by then.
        AdManager.getInstance().loadAd(AdConfig.fallbackPlacement, "auto scan");
    }

    private void requestRewardAd() {
        RewardAdManager.getInstance().loadAd((Context) activityRef.get(), AdConfig.rewardKeyPlacement,
                "auto scan", new RewardAdManager.RewardLoadCallback() {
                    @Override
                    public void onLoaded() {
                        if (scanPending.get()) {
                            scanPending.set(false);
                            // Cancelling the pending timeout together with clearing scanPending
                            // keeps finishScan from running a second time.
                            AsyncExecutor.cancel(timeoutTask);
                            finishScan();
                        }
                    }

                    // On a failed load nothing happens here. The pending timeoutTask still calls
                    // finishScan.
                    @Override
                    public void onFailed(String error) {
                    }
                });
    }

    private boolean isRewardReady() {
        return RewardAdManager.getInstance().hasAd(AdConfig.rewardKeyPlacement);
    }

    private void showRewardAd() {
        // Both flags are reset for every ad shown.
        rewardGranted = false;
        rewardPrompted = false;
        RewardAdManager.getInstance().showAd(activityRef.get(), AdConfig.rewardKeyPlacement,
                "auto scan", new RewardAdManager.RewardShowCallback() {
                    @Override
                    public void onAdOpened() {
                    }

                    @Override
                    public void onVideoStarted() {
                    }

                    @Override
                    public void onAdClosed() {
                        if (!rewardGranted) {
                        }
                    }

                    @Override
                    public void onRewarded() {
                        // The reward is granted only while the activity is alive. grantScanService
                        // then posts the change event.
                        if (!activityRef.get().isFinishing()) {
                            ToastUtils.showToast(R.string.got_prop_reward_tips, Toast.LENGTH_SHORT);
                            rewardGranted = true;
                            grantScanService();
                            NotificationHelper.getInstance().logNotificationType(18);
                        }
                    }

                    @Override
                    public void onLeftApplication() {
                    }

                    // Opens ScheduledScanActivity once the ad is destroyed. Any exception from
                    // building or starting the intent is caught and ignored.
                    @Override
                    public void onDestroyed() {
                        try {
                            Intent intent = IntentHelper.createIntent(activityRef.get(), ScheduledScanActivity.class);
                            activityRef.get().startActivity(intent);
                        } catch (Exception e) {
                        }
                    }
                });
    }

    protected boolean tryShowInterstitial() {
        boolean hasReady = AdManager.getInstance().isAdReady(AdConfig.fallbackPlacement);
        // Shows only when the fallback ad has loaded and no interstitial has been shown yet by
        // this card.
        if (hasReady && !rewardPending.get()) {
            rewardPending.set(true);
            adShowing.set(true);
            AdManager.getInstance().showAd(AdConfig.fallbackPlacement,
                    "auto scan", new AdManager.AdShowListener() {
                        @Override
                        public void onDismissed() {
                            // The grant runs after dismissal through AsyncExecutor, whether or not
                            // the ad was watched to the end.
                            AsyncExecutor.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!activityRef.get().isFinishing()) {
                                        ToastUtils.showToast(R.string.got_prop_reward_tips, Toast.LENGTH_SHORT);
                                        grantScanService();
                                        NotificationHelper.getInstance().logNotificationType(18);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onCompleted() {
                            adShowing.set(false);
                            rewardGranted = false;
                            rewardPrompted = false;
                        }

                        @Override
                        public void onFailed() {
                        }
                    });
            return true;
        } else {
            return false;
        }
    }

    private void grantScanService() {
        // The first grant time is written once and never overwritten.
        if (!PrefsManager.contains("lakhm_open_scan_ser_time")) {
            PrefsManager.putLong("lakhm_open_scan_ser_time", Long.valueOf(System.currentTimeMillis()));
        }
        long currentTime = System.currentTimeMillis();
        long existingMaturity = PrefsManager.getLong("lakhm_scan_service_maturity_time", 0L);
        // An expired or absent maturity (default 0) is reset to now before extending, so the week
        // counts from now. A future maturity is extended from itself. For example, one due in 3
        // days becomes due in 10 days.
        if (currentTime > existingMaturity) {
            PrefsManager.putLong("lakhm_scan_service_maturity_time", Long.valueOf(System.currentTimeMillis()));
        }
        long serviceValidity = PrefsManager.getLong("lakhm_scan_service_maturity_time", 0L);
        // Extend by one week
        PrefsManager.putLong("lakhm_scan_service_maturity_time", Long.valueOf(serviceValidity + 604800000L));
        // Lets every subscribed card, this one included, redraw its schedule after the extension.
        EventBus.getDefault().post(new ScheduledScanChangedEvent());
    }
}
