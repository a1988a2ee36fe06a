package com.security.antivirus.scan.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.security.antivirus.scan.R;
import com.security.antivirus.scan.ads.AdManager;
import com.security.antivirus.scan.analytics.AdConfig;
import com.security.antivirus.scan.analytics.FlurryTracker;
import com.security.antivirus.scan.app.ApplicationEx;
import com.security.antivirus.scan.applock.AutoBoostSettingsCard;
import com.security.antivirus.scan.applock.AutoBoostStatsCard;
import com.security.antivirus.scan.applock.BasePage;
import com.security.antivirus.scan.applock.CardPagerAdapter;
import com.security.antivirus.scan.concurrent.AsyncExecutor;
import com.security.antivirus.scan.event.AutoBoostChangedEvent;
import com.security.antivirus.scan.manager.AutoBoostManager;
import com.security.antivirus.scan.manager.InstallTimeTracker;
import com.security.antivirus.scan.manager.PrefsManager;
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
import java.util.concurrent.atomic.AtomicBoolean;

public class AutoBoostActivity extends BaseActivity implements View.OnClickListener {
    public static String FROM_NOTIFY_EXTRA = "IS_IS_FROM_NOTIFY";
    protected Dialog progressDialog;
    private ViewPager viewPager;
    private TextView settingTab;
    private TextView reportTab;
    private GetDayDialog promptDialog;
    private ImageView cursorView;
    private ArrayList<BasePage> pages = new ArrayList<>();
    private int cursorWidth;
    private int cursorOffset;
    private Matrix cursorMatrix = new Matrix();
    private int currentPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_boost);
        initViews();
    }

    @Override
    protected void closeScreen(boolean goHome) {
        // Finishes when going home, when the main screen is already active, or when no
        // back-to-main is wanted. Otherwise it starts the back intent and does not finish.
        if (goHome || MainActivity.isActive || !isBackToMain()) {
            finish();
        } else {
            startActivity(InstallTimeTracker.createBackIntent(this));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (BasePage page : pages) {
            page.destroy();
        }
    }

    private void initViews() {
        // Marked as seen on every visit.
        PrefsManager.put("HAS_SHOW_SCHEDULED_CLEAN_UP", true);
        findTypedView(TextView.class, R.id.tv_title).setText(ResourceHelper.getStringById(R.string.text_auto_boost_title));
        boolean isEnabled = PrefsManager.getBoolean("AUTO_BOOST_ENABLE", false);
        // With zero remaining days, auto boost is forced off and the off state is persisted,
        // whatever was stored.
        if (AutoBoostManager.getInstance().getRemainingDays() == 0) {
            isEnabled = false;
            PrefsManager.put("AUTO_BOOST_ENABLE", false);
        }
        findTypedView(ImageView.class, R.id.img_right_titile)
                .setImageResource(isEnabled ? R.drawable.ico_switch_open_white : R.drawable.ico_switch_close_white);
        // The cover is shown whenever auto boost is off. Its click listener makes it consume taps
        // meant for the content under it; onClick has no branch for it.
        findViewById(R.id.layout_cover).setVisibility(isEnabled ? View.GONE : View.VISIBLE);
        findViewById(R.id.layout_cover).setOnClickListener(this);
        findViewById(R.id.img_right_titile).setOnClickListener(this);
        findViewById(R.id.tv_title_setting).setOnClickListener(this);
        findViewById(R.id.tv_title_report).setOnClickListener(this);
        viewPager = (ViewPager) findViewById(R.id.layout_content_container);
        // Page indexes must match the adapter count of 2: index 0 is the settings card, index 1
        // the report card. Each page is initialised lazily on first request.
        viewPager.setAdapter(new CardPagerAdapter(2, new CardPagerAdapter.PageFactory() {
            @Override
            public View createPage(int pos) {
                BasePage page = pages.get(pos);
                if (!page.isInitialized()) {
                    page.initIfNeeded();
                }
                return page.getRootView();
            }
        }));
        settingTab = (TextView) findViewById(R.id.tv_title_setting);
        reportTab = (TextView) findViewById(R.id.tv_title_report);
        cursorView = (ImageView) findViewById(R.id.cursor);
        DisplayMetrics dm = ApplicationEx.getInstance().getResources().getDisplayMetrics();
        // Cursor spans one tab (half the screen), and its matrix is shifted by half a tab. With
        // widthPixels 1080: cursorWidth 540, cursorOffset 270.
        cursorWidth = dm.widthPixels / 2;
        cursorOffset = dm.widthPixels / 2 / 2;
        cursorMatrix.setTranslate(cursorOffset, 0);
        cursorView.getLayoutParams().width = cursorWidth;
        cursorView.setImageMatrix(cursorMatrix);
        // pages is filled after setAdapter, so createPage must not be asked for a page before this
        // point.
        pages.add(new AutoBoostSettingsCard(this, R.layout.layout_auto_boost_setting, false));
        pages.add(new AutoBoostStatsCard(this, R.layout.layout_auto_boost_report, false));
        applySystemLanguage();
        selectTab(0, false);
        // When opened from the notification with no days left, the prompt dialog opens after 800
        // ms.
        if (getIntent().getBooleanExtra(FROM_NOTIFY_EXTRA, false) && AutoBoostManager.getInstance().getRemainingDays() == 0) {
            AsyncExecutor.postDelayed(800L, new Runnable() {
                @Override
                public void run() {
                    applySavedFontScale();
                }
            });
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reads the extra from the new intent because getIntent() still returns the first one
        // unless setIntent is called.
        if (intent.getBooleanExtra(FROM_NOTIFY_EXTRA, false) && AutoBoostManager.getInstance().getRemainingDays() == 0) {
            AsyncExecutor.postDelayed(800L, new Runnable() {
                @Override
                public void run() {
                    applySavedFontScale();
                }
            });
        }
    }

    /**
     * Registers the pager listener. Only the page-selected callback is used, and it moves the tab
     * highlight with animation.
     */
    public void applySystemLanguage() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int pos) {
                selectTab(pos, true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void selectTab(int pos, boolean animate) {
        settingTab.setTextColor(getResources().getColor(pos == 0 ? R.color.white : R.color.color_CDFFFFFF));
        reportTab.setTextColor(getResources().getColor(pos == 1 ? R.color.white : R.color.color_CDFFFFFF));
        if (animate) {
            // Twice cursorOffset equals one tab width, so the cursor slides exactly from tab 0 to
            // tab 1. With widthPixels 1080 this is 540 px.
            int offset = 2 * cursorOffset;
            Animation cursorAnim = null;

            // An animation is built only when moving between different tabs: 1 to 0 slides back, 0
            // to 1 slides forward.
            switch (pos) {
                case 0:
                    if (currentPage == 1) {
                        cursorAnim = new TranslateAnimation(offset, 0, 0, 0);
                    }
                    break;

                case 1:
                    if (currentPage == 0) {
                        cursorAnim = new TranslateAnimation(0, offset, 0, 0);
                    }
                    break;
            }

            // currentPage is updated only on animated selection, so the initial selectTab(0,
            // false) leaves it at its default 0.
            currentPage = pos;
            // Fill-after keeps the cursor at the end position once the 300 ms slide ends.
            cursorAnim.setFillAfter(true);
            cursorAnim.setDuration(300);
            cursorView.startAnimation(cursorAnim);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_right_titile:
                boolean isEnabled = PrefsManager.getBoolean("AUTO_BOOST_ENABLE", false);

                // With no days left, switching on is replaced by the prompt dialog. Switching off
                // is always allowed.
                if (AutoBoostManager.getInstance().getRemainingDays() == 0 && !isEnabled) {
                    applySavedFontScale();
                    return;
                }

                isEnabled = !isEnabled;
                PrefsManager.put("AUTO_BOOST_ENABLE", isEnabled);
                findTypedView(ImageView.class, R.id.img_right_titile)
                        .setImageResource(isEnabled ? R.drawable.ico_switch_open_white : R.drawable.ico_switch_close_white);
                findViewById(R.id.layout_cover).setVisibility(isEnabled ? View.GONE : View.VISIBLE);
                break;

            case R.id.tv_title_setting:
                viewPager.setCurrentItem(0);
                break;

            case R.id.tv_title_report:
                viewPager.setCurrentItem(1);
                break;
        }
    }

    private void scheduleNextBoost() {
        long now = System.currentTimeMillis();
        PrefsManager.put("AUTO_BOOST_START_TIME", now);
        PrefsManager.put("AUTO_BOOST_INTERVAL", 4);
        // 4 h in milliseconds: 4 * 60 * 60 * 1000 = 14,400,000, which still fits in int arithmetic
        // before widening to long.
        PrefsManager.put("AUTO_BOOST_NEXT_TIME", now + 4 * 60 * 60 * 1000);
        AutoBoostManager.getInstance().extendExpireDate();
    }

    /**
     * Shows the prompt dialog, creating it once and reusing it. The first button dismisses it; the
     * second starts the reward flow.
     */
    public void applySavedFontScale() {

        if (promptDialog == null) {
            promptDialog = new GetDayDialog(this, 0, new BaseDialog.Callback() {
                @Override
                public void onFirst() {
                    FlurryTracker.logEventWithValue(FlurryTracker.AUTO_BOOST_DIALOG_EVENT, "cancel");
                    if (promptDialog != null && !isFinishing()) {
                        promptDialog.dismiss();
                    }
                }

                @Override
                public void onSecond() {
                    FlurryTracker.logEventWithValue(FlurryTracker.AUTO_BOOST_DIALOG_EVENT, "get time");
                    startBoostFlow();
                }
            });
        }
        promptDialog.show();
    }

    /**
     * If the reward slot already has an ad it is shown at once. Otherwise a network connection is
     * required before both slots are loaded under a progress dialog.
     */
    private void startBoostFlow() {
        if (isUsageAccessGranted()) {
            requestUsageAccess();
        } else {
            if (!NetworkUtils.isNetworkConnected(ApplicationEx.getInstance())) {
                ToastUtils.showToast(R.string.text_not_unlocked, Toast.LENGTH_SHORT);
            } else {
                showProgressDialog();
                registerAccessListener();
                showRewardAd();
                // pendingCheck makes the loaded callback and the 8 s timeout race so that only the
                // first of them calls finishProgress.
                pendingCheck.set(true);
                // After 8000 ms without a loaded reward ad, timeoutRunnable ends the wait and
                // falls back to the other ad slot.
                AsyncExecutor.postDelayed(8000L, timeoutRunnable);
            }
        }
    }

    protected void showProgressDialog() {
        if (!isFinishing()) {
            if (progressDialog == null) {
                progressDialog = new Dialog(this, R.style.custom_dialog);
                progressDialog.setContentView(R.layout.dialog_progress);
            }
            progressDialog.show();
        }
    }

    /**
     * True when the reward slot currently has an ad ready.
     */
    private boolean isUsageAccessGranted() {
        return RewardAdManager.getInstance().hasAd(AdConfig.AUTO_BOOST_REWARD_SLOT);
    }

    private void requestUsageAccess() {
        rewardGranted = false;
        actionCancelled = false;
        RewardAdManager.getInstance().showAd(this, AdConfig.AUTO_BOOST_REWARD_SLOT, "auto boost", new RewardAdManager.RewardShowCallback() {
            @Override
            public void onAdOpened() {

            }

            @Override
            public void onVideoStarted() {

            }

            @Override
            public void onAdClosed() {
                if (!rewardGranted && !actionCancelled) {
                }
                if (isFinishing()) {
                }
            }

            // Ignored once the activity is finishing, so no time is granted and no switch is
            // changed then.
            @Override
            public void onRewarded() {
                if (!isFinishing()) {
                    rewardGranted = true;
                    if (!PrefsManager.getBoolean("AUTO_BOOST_FIRST_GET_USE_TIME", false)) {
                        scheduleNextBoost();
                        PrefsManager.put("AUTO_BOOST_FIRST_GET_USE_TIME", true);
                    } else {
                        AutoBoostManager.getInstance().extendExpireDate();
                    }
                    boolean isEnabled = PrefsManager.getBoolean("AUTO_BOOST_ENABLE", false);
                    // A reward always leaves auto boost on; it never switches it off.
                    if (!isEnabled) {
                        isEnabled = !isEnabled;
                        PrefsManager.put("AUTO_BOOST_ENABLE", isEnabled);
                        findTypedView(ImageView.class, R.id.img_right_titile)
                                .setImageResource(isEnabled ? R.drawable.ico_switch_open_white : R.drawable.ico_switch_close_white);
                        findViewById(R.id.layout_cover).setVisibility(isEnabled ? View.GONE : View.VISIBLE);
                    }
                    // Tells other subscribers that the auto boost state or expiry changed.
                    EventBus.getDefault().post(new AutoBoostChangedEvent());
                    ToastUtils.showToast(R.string.got_prop_reward_tips, Toast.LENGTH_SHORT);
                    NotificationHelper.getInstance().logNotificationType(16);

                }
            }

            @Override
            public void onLeftApplication() {
                actionCancelled = true;
            }

            // Relaunches this activity, and any exception from startActivity is swallowed.
            @Override
            public void onDestroyed() {
                try {
                    startActivity(IntentHelper.createIntent(AutoBoostActivity.this, AutoBoostActivity.class));
                } catch (Exception e) {
                }
            }
        });
    }

    private void registerAccessListener() {
        RewardAdManager.getInstance().loadAd(this, AdConfig.AUTO_BOOST_REWARD_SLOT, "auto boost", new RewardAdManager.RewardLoadCallback() {
            @Override
            public void onFailed(String message) {
            }

            @Override
            public void onLoaded() {
                // Clearing the flag and cancelling the timeout here stop timeoutRunnable from
                // calling finishProgress a second time.
                if (pendingCheck.get()) {
                    pendingCheck.set(false);
                    AsyncExecutor.cancel(timeoutRunnable);
                    finishProgress();
                }
            }
        });
    }

    /**
     * Dismisses progressDialog directly, so it relies on showProgressDialog having created it. If
     * the reward slot has an ad by now it is shown; otherwise the other slot is tried, and a toast
     * appears when neither can show.
     */
    public void finishProgress() {
        if (!isFinishing()) {
            progressDialog.dismiss();
            if (isUsageAccessGranted()) {
                requestUsageAccess();
            } else if (!tryShowRewardAd()) {
                ToastUtils.showToast(R.string.text_not_unlocked, Toast.LENGTH_SHORT);
            }
        }
    }

    protected void showRewardAd() {
        AdManager.getInstance().loadAd(AdConfig.AUTO_BOOST_AD_SLOT, "auto boost");
    }

    protected AtomicBoolean pendingCheck = new AtomicBoolean(false);
    protected AtomicBoolean rewardRequesting = new AtomicBoolean(false);
    protected AtomicBoolean rewardSettled = new AtomicBoolean(false);

    protected boolean tryShowRewardAd() {
        // rewardRequesting blocks a second showAd while one is pending. It is cleared in the
        // posted dismiss task, or in onCompleted when the ad closes or fails to show.
        if (AdManager.getInstance().isAdReady(AdConfig.AUTO_BOOST_AD_SLOT) && !rewardRequesting.get()) {
            rewardRequesting.set(true);
            rewardSettled.set(true);
            AdManager.getInstance().showAd(AdConfig.AUTO_BOOST_AD_SLOT, "auto boost", new AdManager.AdShowListener() {
                @Override
                public void onDismissed() {
                    // The reward is applied from a posted task, and the isFinishing check runs
                    // when that task runs, not when the ad is dismissed.
                    AsyncExecutor.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isFinishing()) {
                                return;
                            }
                            // The first grant stores a full schedule, which also extends the
                            // expiry, and marks the flag. Later grants only extend the expiry.
                            if (!PrefsManager.getBoolean("AUTO_BOOST_FIRST_GET_USE_TIME", false)) {
                                scheduleNextBoost();
                                PrefsManager.put("AUTO_BOOST_FIRST_GET_USE_TIME", true);
                            } else {
                                AutoBoostManager.getInstance().extendExpireDate();
                            }
                            boolean isEnabled = PrefsManager.getBoolean("AUTO_BOOST_ENABLE", false);
                            if (!isEnabled) {
                                isEnabled = !isEnabled;
                                PrefsManager.put("AUTO_BOOST_ENABLE", isEnabled);
                                findTypedView(ImageView.class, R.id.img_right_titile)
                                        .setImageResource(isEnabled ? R.drawable.ico_switch_open_white : R.drawable.ico_switch_close_white);
                                findViewById(R.id.layout_cover).setVisibility(isEnabled ? View.GONE : View.VISIBLE);
                            }
                            EventBus.getDefault().post(new AutoBoostChangedEvent());
                            ToastUtils.showToast(R.string.got_prop_reward_tips, Toast.LENGTH_SHORT);
                            NotificationHelper.getInstance().logNotificationType(16);
                            rewardRequesting.set(false);
                        }
                    });
                }

                @Override
                public void onCompleted() {
                    // Resets the reward-ad flags used by requestUsageAccess.
                    rewardSettled.set(false);
                    rewardGranted = false;
                    actionCancelled = false;
                    rewardRequesting.set(false);
                }

                @Override
                public void onFailed() {

                }
            });
            return true;
        }
        return false;
    }

    Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (pendingCheck.get()) {
                pendingCheck.set(false);
                finishProgress();
            }
        }
    };

    private boolean rewardGranted = false;
    private boolean actionCancelled = false;
}
