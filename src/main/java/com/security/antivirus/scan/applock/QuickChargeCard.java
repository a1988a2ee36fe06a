/*
 * Shows a lock-screen charging page with clock, date, battery percentage, a wave filled to the
 * battery level, an estimated time to full, rising bubble animations and a native ad. initView
 * binds the views, sets window flags so the page shows over the keyguard in fullscreen, loads the
 * ad and the battery level, then renders. Battery events update the level and charging state,
 * refresh the text and start or stop the bubbles; screen-off and screen-on events hide and restore
 * the wave and bubbles. A menu toggles the quick_charging_enable preference, opening
 * QuickChargeDialog when it is on.
 */
package com.security.antivirus.scan.applock;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.security.antivirus.scan.R;
import com.security.antivirus.scan.ads.AdController;
import com.security.antivirus.scan.ads.NativeAdCard;
import com.security.antivirus.scan.analytics.AdConfig;
import com.security.antivirus.scan.concurrent.AsyncExecutor;
import com.security.antivirus.scan.event.ChainedCounter;
import com.security.antivirus.scan.event.ScreenOffEvent;
import com.security.antivirus.scan.event.ScreenOnEvent;
import com.security.antivirus.scan.manager.ActionTracker;
import com.security.antivirus.scan.manager.MemoryStatusManager;
import com.security.antivirus.scan.manager.PrefsManager;
import com.security.antivirus.scan.manager.ServerConfigManager;
import com.security.antivirus.scan.util.PowerUtils;
import com.security.antivirus.scan.util.ResourceHelper;
import com.security.antivirus.scan.util.ScreenUtil;
import com.security.antivirus.scan.util.TimeUtil;
import com.security.antivirus.scan.view.dialog.QuickChargeDialog;
import com.security.antivirus.scan.view.wave.WaveView;

import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class QuickChargeCard extends BasePage implements QuickChargeDialog.Listener {
    //波浪最小进度 20%
    private static final int MIN_BATT_LEVEL = 20;

    private TextView timeView;
    private TextView dateView;
    private TextView batteryView;
    private TextView timeLeftView;
    private WaveView waveView;
    private RelativeLayout menuLayout;

    private int batteryLevel;
    private boolean charging;

    /**
     * True while the bubble loop is started; the battery handler reads it to avoid restarting a
     * running loop.
     */
    private AtomicBoolean airBubblesRunning;
    /**
     * Level at the last bubble restart; it starts at 0 and changes only in the battery handler.
     */
    private int lastLevel; //记录上次电量值

    private AdController adHolder;
    private final String adType = "adver";

    public QuickChargeCard(Activity activity, int layoutId, boolean autoInit) {
        super(activity, layoutId, autoInit);
        // Starts as true, so bubbles and the time estimate appear before the first battery event
        // arrives.
        charging = true;
        airBubblesRunning = new AtomicBoolean(false);
    }

    @Override
    public boolean needsEventBus() {
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Hides the ad card and releases the controller; nulling it makes loadAd build a new one.
        if(adHolder != null) {
            ((AdCard) adHolder.getHost()).setAdVisible(false);
            adHolder.destroy();
            adHolder = null;
        }
    }

    @Override
    protected void initView() {
        bindViews();
        setupClickListeners();
        // These flags let the page show above the lock screen and dismiss a non-secure keyguard.
        activityRef.get().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        activityRef.get().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        activityRef.get().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        WindowManager.LayoutParams params = activityRef.get().getWindow().getAttributes();
        // LOW_PROFILE dims the system bars.
        params.systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE;
        activityRef.get().getWindow().setAttributes(params);

        loadAd();
        // Must run before updateView, which renders batteryLevel.
        loadBatteryLevel();

        updateView();
    }

    private void bindViews() {
        waveView = findTypedView(WaveView.class, R.id.wvBg);
        timeView = findTypedView(TextView.class, R.id.tvTime);
        dateView = findTypedView(TextView.class, R.id.tvDate);
        batteryView = findTypedView(TextView.class, R.id.tvBattPercentage);
        timeLeftView = findTypedView(TextView.class, R.id.tvQCTimeLeft);
        menuLayout = findTypedView(RelativeLayout.class, R.id.lyQCMenu);

        // bindViews runs before loadBatteryLevel, so batteryLevel is still 0 here and the wave
        // sits at 20 until updateView.
        waveView.setProgress(Math.max(MIN_BATT_LEVEL, batteryLevel));

        // The wave appears after a 1 s delay; bubbles start because charging is true at first.
        onVisibilityChanged2(true);
        toggleAirBubbles(true);
    }

    private void loadBatteryLevel() {
        batteryLevel = MemoryStatusManager.getPercent();
    }

    private void setupClickListeners() {
        menuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The menu tap reveals the toggle item, labelled by the preference, whose default
                // comes from ServerConfigManager.
                findTypedView(LinearLayout.class, R.id.lyMenuQCDisable).setVisibility(View.VISIBLE);

                if (!PrefsManager.getBoolean("quick_charging_enable", ServerConfigManager.getValue("", Boolean.class))) {
                    findTypedView(TextView.class, R.id.tvMenuQCDisable).setText(ResourceHelper.getStringById(R.string.d207));
                } else {
                    findTypedView(TextView.class, R.id.tvMenuQCDisable).setText(ResourceHelper.getStringById(R.string.d208));
                }
            }
        });
        findView(R.id.lyMenuQCDisable).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When enabled, a dialog opens; when disabled, the preference is set to true
                // directly. The item is hidden in both cases.
                if (PrefsManager.getBoolean("quick_charging_enable", ServerConfigManager.getValue("", Boolean.class))) {
                    Activity activity = activityRef.get();
                    // Returning here also leaves the menu item visible.
                    if (activity.isFinishing()) {
                        return;
                    }

                    QuickChargeDialog dialog = new QuickChargeDialog(activity);
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.setListener(QuickChargeCard.this);
                    dialog.show();
                } else {
                    PrefsManager.putBoolean("quick_charging_enable", true);
                }
                findView(R.id.lyMenuQCDisable).setVisibility(View.GONE);
            }
        });

        // A tap anywhere on the page closes an open menu item.
        findView(R.id.lyQCRoot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (findView(R.id.lyMenuQCDisable).getVisibility() == View.VISIBLE) {
                    findView(R.id.lyMenuQCDisable).setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Showing is delayed 1 s while hiding is immediate, so a hide within that second is undone by
     * the pending show.
     */
    public void onVisibilityChanged2(boolean visible) {
        if (visible) {
            AsyncExecutor.postDelayed(1000, new Runnable() {
                @Override
                public void run() {
                    waveView.setWaveVisibility(View.VISIBLE);
                }
            });
        } else {
            waveView.setWaveVisibility(View.GONE);
        }
    }

    @Override
    protected void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);

        if(adHolder != null) {
            ((AdCard) adHolder.getHost()).setAdVisible(visible);
        }
    }

    private void updateView() {
        // Date text is month, weekday, then the formatted date with a suffix string.
        long now = System.currentTimeMillis();
        timeView.setText(TimeUtil.formatTime(now, "HH:mm"));
        String month = TimeUtil.getMonthName();
        String day = TimeUtil.getWeekdayName();
        String date = TimeUtil.formatDate(now) + ResourceHelper.getStringById(R.string.d29);
        dateView.setText(month + " , " + day + " " + date);

        batteryView.setText(batteryLevel + "");
        waveView.setProgress(Math.max(batteryLevel, MIN_BATT_LEVEL));

        findTypedView(TextView.class, R.id.tvLefTimeDesc).setText(getString2(R.string.d31));

        //设置充电时间
        if (batteryLevel == 100) {
            // At 100 percent a fixed string replaces the estimate and the description is hidden.
            timeLeftView.setText(getString2(R.string.d30));
            findView(R.id.tvLefTimeDesc).setVisibility(View.GONE);
        } else {
            String left = "";
            String hour = "";
            String min = "";
            // Remaining percent times the per-percent interval from PowerUtils: at level 80, an
            // interval of 60000 ms gives 1,200,000 ms; if splitDuration returns {0, 20}, the text
            // is "00" plus the hour unit, a space, "20" plus the minute unit.
            long timeMs = (100 - batteryLevel) * PowerUtils.getScanIntervalMillis(charging);
            long[] timeArray = TimeUtil.splitDuration(timeMs);
            // Any other array length leaves hour and min empty, so the view shows a single space.
            if (timeArray.length == 2) {
                hour = timeArray[0] < 10 ? "0" + timeArray[0] : timeArray[0] + "";
                hour += ResourceHelper.getStringById(R.string.hour);
                min = timeArray[1] < 10 ? "0" + timeArray[1] : timeArray[1] + "";
                min += ResourceHelper.getStringById(R.string.minute);
            }
            left = hour + " " + min;
            timeLeftView.setText(left);
            findView(R.id.tvLefTimeDesc).setVisibility(View.VISIBLE);
        }
        // Applied last, so they override the description visibility chosen above: charging makes
        // it VISIBLE, not charging makes it INVISIBLE.
        findView(R.id.ivThunder).setVisibility(charging ? View.VISIBLE : View.INVISIBLE);
        findView(R.id.tvQCTimeLeft).setVisibility(charging ? View.VISIBLE : View.INVISIBLE);
        findView(R.id.tvLefTimeDesc).setVisibility(charging ? View.VISIBLE : View.INVISIBLE);
    }

    public void toggleAirBubbles(boolean show) {
        ImageView bubble1 = findTypedView(ImageView.class, R.id.ivAirBubble1);
        ImageView bubble2 = findTypedView(ImageView.class, R.id.ivAirBubble2);
        ImageView bubble3 = findTypedView(ImageView.class, R.id.ivAirBubble3);

        if (show) {
            // Bubbles start only while charging, staggered by 1, 3 and 6 s.
            if (charging) {
                airBubblesRunning.set(true);
                animateBubble(bubble1, 1000);
                animateBubble(bubble2, 3000);
                animateBubble(bubble3, 6000);
            }
        } else {
            airBubblesRunning.set(false);
            bubble1.clearAnimation();
            bubble2.clearAnimation();
            bubble3.clearAnimation();
        }
    }

    public void animateBubble(final View view, int delay) {
        view.clearAnimation();
        AsyncExecutor.postDelayed(delay, new Runnable() {
            @Override
            public void run() {
                // Travel height is screen width times wave progress over 100, less 40 px: width
                // 1080 and progress 50 give top 540, so the bubble rises 500 px.
                float top = ScreenUtil.getScreenWidth() * waveView.getProgress() / 100;
                TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -top + 40);
                animation.setDuration(15 * 1000);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        view.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        view.setVisibility(View.GONE);
                        if (charging) {
                            view.startAnimation(animation);
                        } else {
                            view.clearAnimation();
                        }
                    }
                });
                view.startAnimation(animation);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ChainedCounter event) {
        // Stored even before initialization, though initView later overwrites batteryLevel from
        // MemoryStatusManager.
        batteryLevel = event.getLevel();
        charging = event.active;
        if (isInitialized()) {
            updateView();
            if (!charging) { //未在充电-关闭小气泡
                toggleAirBubbles(false);
            } else { //正在充电-显示小气泡
                // Restarts when the loop is stopped or the level moved, so the travel height
                // follows the new wave level.
                if (!airBubblesRunning.get() || lastLevel != batteryLevel) {
                    lastLevel = batteryLevel;
                    toggleAirBubbles(true);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ScreenOffEvent event) {
        // Screen off hides the wave and stops bubbles; screen on restores the wave after 1 s and
        // the bubbles only while charging.
        if (isInitialized()) {
            onVisibilityChanged2(false);
            toggleAirBubbles(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ScreenOnEvent event) {
        if (isInitialized()) {
            onVisibilityChanged2(true);
            toggleAirBubbles(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Before initialization it waits 1 s and checks again; if still not initialized, nothing
        // happens and there is no retry.
        AsyncExecutor.postDelayed(isInitialized() ? 0 : 1000, new Runnable() {
            @Override
            public void run() {
                if (isInitialized()) {
                    updateView();
                    loadAd();
                }
            }
        });
    }

    @Override
    public void onConfirm() {}

    @Override
    public void onCancel() {}

    private void loadAd() {
        // The controller is built once and reused; with auto refresh off, loads come only from
        // initView and each resume.
        if(adHolder == null) {
            adHolder = new AdController(new AdCard(this.getRootView(), "", "", false));
            adHolder.setAutoRefresh(false);
        }

        adHolder.loadAd(true);
    }

    private class AdCard extends NativeAdCard {

        public AdCard(View container, String adfPhysicsPlacement, String ocPhysicsPlacement, boolean mustShowAdf) {
            super(container, adfPhysicsPlacement, ocPhysicsPlacement, "", false, AdConfig.cleanPlacement);
        }

        public int getIconSize() {
            return ScreenUtil.dp(40);
        }

        public int getMediaWidth() {
            return ScreenUtil.dp(250);
        }

        @Override
        public void onAdFinished(boolean last) {
            super.onAdFinished(last);

            setAdVisible(false);
        }

        @Override
        public int getLayoutId() {
            return R.layout.layout93;
        }

        @Override
        public boolean isFullScreen() {
            return false;
        }

        @Override
        public void onAdClicked(String substituteName) {
            super.onAdClicked(substituteName);

            // Every ad click sends an action_finish_adf broadcast through the activity.
            activityRef.get().sendBroadcast(new Intent("action_finish_adf"));

            if (substituteName.equals(AdConfig.defaultNetwork)
                    || substituteName.equals(AdConfig.nativeKey)) {
                trackAction(substituteName, ActionTracker.ActionType.ACTION_CLICK);
            }
        }

        @Override
        public void onAdRequested(String substituteName) {
            super.onAdRequested(substituteName);

            if (substituteName.equals(AdConfig.defaultNetwork)
                    || substituteName.equals(AdConfig.nativeKey)) {
                trackAction(substituteName, ActionTracker.ActionType.ACTION_LOAD);
            }
        }

        @Override
        public void onAdShown(String substituteName) {
            super.onAdShown(substituteName);

            if (AdConfig.defaultNetwork.equals(substituteName)
                    || substituteName.equals(AdConfig.nativeKey)) {
                trackAction(substituteName, ActionTracker.ActionType.ACTION_SHOW);
            }
        }

        private void trackAction(String substituteName, ActionTracker.ActionType showType) {
            // Native ads report their description and the default network reports its action text;
            // any other name sends nothing.
            if (substituteName.equals(AdConfig.nativeKey)) {
                ActionTracker.getInstance().send(showType, this.description);
            } else if (substituteName.equals(AdConfig.defaultNetwork)) {
                ActionTracker.getInstance().send(showType, this.actionText);
            }
        }

        public void setAdVisible(boolean visible) {

        }
    }
}
