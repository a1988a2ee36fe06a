/*
 * Shows a Wi-Fi scan outcome, namely the network name, a safe or unsafe icon and descriptions
 * including the IP, and manages two ads around it. On every create or new intent, the extras are
 * read and rendered. A reward-placement load is requested when ServerConfigManager reports flag
 * 512, and a fresh AdController is built around a ScanResultCallback. The callback ORs bits into
 * stateFlags and starts the slide-in animation unless CLICKED is set. resumed gates showing the
 * reward ad, and slideShown suppresses the slide once an ad was shown.
 */
package com.security.antivirus.scan.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.security.antivirus.scan.R;
import com.security.antivirus.scan.ads.AdController;
import com.security.antivirus.scan.ads.AdManager;
import com.security.antivirus.scan.ads.NativeAdCard;
import com.security.antivirus.scan.analytics.AdConfig;
import com.security.antivirus.scan.analytics.ScanKeys;
import android.animation.AnimatorListenerAdapter;
import com.security.antivirus.scan.manager.InstallTimeTracker;
import com.security.antivirus.scan.manager.ServerConfigManager;
import com.security.antivirus.scan.util.BitUtils;
import com.security.antivirus.scan.util.ResourceHelper;
import com.security.antivirus.scan.util.ScreenUtil;

import java.util.concurrent.atomic.AtomicInteger;

public class WifiScanResultActivity extends BackArrowActivity {
    private String ip = "";
    private String wifiName = "";
    private Boolean isSafe = false;
    /**
     * Holds State bits combined with OR and tested with BitUtils.hasFlag. It starts at LOAD_INIT,
     * which is 1.
     */
    private AtomicInteger stateFlags;
    private boolean resumed;
    private boolean slideShown;

    private String parentType;

    {
        stateFlags = new AtomicInteger(State.LOAD_INIT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout42);
        readIntentExtras(getIntent());

        if (ServerConfigManager.getInstance().hasFlag(512)) {
            AdManager.getInstance().loadAd(this, AdConfig.rewardPlacement, "", new AdManager.AdLoadListener() {
                @Override
                public void onLoaded() {
                }

                @Override
                public void onFailed() {
                    // A failed load still routes here, and the helper shows the placement only if
                    // isAdReady reports an ad.
                    applySavedFontScale();
                }
            });
        }

        initPresenter();
    }

    /**
     * Bit values are 1, 2, 4 and 16 (1 << 3 is skipped), so each flag occupies its own bit.
     */
    private class State {
        public final static int LOAD_INIT = 1;

        public final static int FINISH_ANIMATION = 1 << 1;
        public final static int FINISH_HIDE = 1 << 2;
        public final static int CLICKED = 1 << 4;
    }

    @Override
    protected void onResume() {
        super.onResume();
        findTypedView(ImageView.class, R.id.iv_back_arrow).setImageResource(R.drawable.bl);
        findViewById(R.id.iv_back_arrow).setVisibility(View.VISIBLE);
        findViewById(R.id.tv_back_word).setVisibility(View.VISIBLE);
        // Stays true only from onResume until onPause, closeScreen or onDestroy clears it.
        resumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    private class ScanResultCallback extends ClickableItem {
        public ScanResultCallback(View root, String nextPageClass, String dataKey, String placement, boolean isForceShow) {
            super(root, nextPageClass, dataKey, placement, isForceShow, AdConfig.pausePlacement);
        }

        @Override
        public void setAdState(String state, boolean isRetry) {
            super.setAdState(state, isRetry);
            // Example: flags 1 become 1 | 2 = 3. hasFlag(3, 16) is false, so the slide plays.
            stateFlags.set(stateFlags.get() | State.FINISH_ANIMATION);

            if (!BitUtils.hasFlag(stateFlags.get(), State.CLICKED)) {
                playSlideAnimation();
            }
        }

        @Override
        public void onAdFinished(boolean cancelled) {
            if (cancelled) {
                // Only a cancelled finish records FINISH_HIDE; a normal finish leaves the flags
                // unchanged.
                stateFlags.set(stateFlags.get() | State.FINISH_HIDE);
            }
        }

        @Override
        public int getBannerHeight() {
            // The banner takes half the screen height.
            return ScreenUtil.getScreenHeight() / 2;
        }

        @Override
        public boolean isIconHidden() {
            return false;
        }

        @Override
        public int getLayoutId() {
            return R.layout.layout97;
        }

        @Override
        public int getNativeLayoutId() {
            return R.layout.layout67;
        }

        @Override
        public void onAdShown(String type) {
            // Once set, playSlideAnimation does nothing on later ad states.
            slideShown = true;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        readIntentExtras(intent);

        if (ServerConfigManager.getInstance().hasFlag(512)) {
            AdManager.getInstance().loadAd(this, AdConfig.rewardPlacement, "", new AdManager.AdLoadListener() {
                @Override
                public void onLoaded() {
                }

                @Override
                public void onFailed() {
                    applySavedFontScale();
                }
            });


        }
        initPresenter();
    }

    private void readIntentExtras(Intent intent) {
        ip = intent.getStringExtra(EXTRA_IP);
        wifiName = intent.getStringExtra(EXTRA_WIFI_NAME);
        isSafe = intent.getBooleanExtra(EXTRA_IS_SAFE, false);
        parentType = intent.getStringExtra("parent_type");

        // Rendering happens here so a new intent repaints the title and result as well.
        populateResult();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void applySavedFontScale() {
        // Shows the ad only while resumed and only if the placement already has an ad ready. This
        // reads parent_type from the parentType field, set from the latest intent.
        if (resumed && AdManager.getInstance().isAdReady(AdConfig.rewardPlacement)) {
            AdManager.getInstance().showAd(AdConfig.rewardPlacement, parentType, null);
        }
    }

    private void initPresenter() {
        // The previous controller's view is cleared and destroyed before replacement, so repeated
        // new intents do not stack ad controllers.
        if (helper != null) {
            if (helper.getHost() != null) {
                ((NativeAdCard) helper.getHost()).clearView();
            }
            helper.destroy();
        }
        // The callback gets an empty next-page class, ScanKeys.serverUrl as data key, an empty
        // placement and no forced show. Auto refresh is off, so the ad loads once.
        helper = new AdController(new ScanResultCallback(getWindow().getDecorView(), "", ScanKeys.serverUrl, "", false));
        helper.setAutoRefresh(false);
        helper.loadAd(true);
    }

    private void populateResult() {
        findTypedView(TextView.class, R.id.tv_title).setText(wifiName);

        boolean isSafe = this.isSafe;
        findTypedView(ImageView.class, R.id.iv_scan_result).setImageResource(isSafe ? R.drawable.x64 : R.drawable.x20);
        findTypedView(TextView.class, R.id.tv_result_des1).setText(isSafe ? R.string.d47 : R.string.d48);
        // When safe, string d46 is formatted with the IP; otherwise the fixed string d49 is used.
        findTypedView(TextView.class, R.id.tv_result_des2).setText(isSafe ? String.format(ResourceHelper.getStringById(R.string.d46), ip) : ResourceHelper.getStringById(R.string.d49));
    }

    @Override
    protected void closeScreen(boolean back) {
        // Opening the back intent requires all three: not a back action, MainActivity.isActive
        // false, and isBackToMain true.
        if (!back && !MainActivity.isActive && isBackToMain()) {
            startActivity(InstallTimeTracker.createBackIntent(this));
        }

        this.finish();
        // Clearing resumed stops a late reward-load failure from showing the ad after finish.
        resumed = false;
    }

    private final static String EXTRA_IP = "extra_ip";
    private final static String EXTRA_WIFI_NAME = "extra_wifi_name";
    private final static String EXTRA_IS_SAFE = "extra_is_safe";

    @Override
    protected void onDestroy() {
        super.onDestroy();
        resumed = false;
        // Unlike initPresenter, destroy here is skipped when the controller has no host.
        if (helper != null && helper.getHost() != null) {
            ((NativeAdCard)helper.getHost()).clearView();
            helper.destroy();
        }
    }

    private void playSlideAnimation() {
        if (!slideShown) {
            findViewById(R.id.view_slide).setVisibility(View.VISIBLE);
            // The view slides up from its measured height to 0 while fading from 0 to 1. Both run
            // 1000 ms because the duration is set on the AnimatorSet.
            ObjectAnimator someAnimator = ObjectAnimator.ofFloat(findViewById(R.id.view_slide), "translationY", findViewById(R.id.view_slide).getMeasuredHeight(),
                    0);
            ValueAnimator fadeAnimator = ObjectAnimator.ofFloat(findViewById(R.id.view_slide), "alpha",
                    0f, 1f);

            AnimatorSet animSet = new AnimatorSet();
            animSet.setDuration(1000);
            animSet.play(fadeAnimator).with(someAnimator);
            animSet.start();
            // The listener is attached after start but before the run ends, so it still fires on
            // completion. It then swaps the back arrow to bx and calls applySystemLanguage.
            fadeAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    findTypedView(ImageView.class, R.id.iv_back_arrow).setImageResource(R.drawable.bx);
                    applySystemLanguage();
                }
            });

        }
    }
}
