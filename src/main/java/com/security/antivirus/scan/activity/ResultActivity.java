/*
 * Shows a scan result page that plays an intro circle animation and then reveals a native ad card
 * sliding up from the bottom. onCreate reads a ResultPageData from the launching intent, fills the
 * texts, starts an AdController load and, 100 ms later, starts the circle animation. The ad
 * callbacks and the end of the animation race, and the stateFlags bit set decides which of them
 * reveals the slide ad. Back presses are ignored during the animation and for 2 seconds after
 * resuming from a shown ad. Leaving goes through closeScreen, which may open a follow-up screen,
 * and finishSafely, which clears the static isResultShowing flag.
 */
package com.security.antivirus.scan.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.security.antivirus.scan.R;
import com.security.antivirus.scan.ads.AdController;
import com.security.antivirus.scan.ads.NativeAdCard;
import com.security.antivirus.scan.ads.SequenceInterstitialAdLoader;
import com.security.antivirus.scan.animation.AnimUtil;
import com.security.antivirus.scan.animation.ScaleAnimator;
import com.security.antivirus.scan.concurrent.AsyncExecutor;
import com.security.antivirus.scan.manager.InstallTimeTracker;
import com.security.antivirus.scan.manager.ServerConfigManager;
import com.security.antivirus.scan.model.entity.ResultPageData;
import com.security.antivirus.scan.event.ToolbarClickEvent;
import com.security.antivirus.scan.util.BitUtils;
import com.security.antivirus.scan.util.IntentHelper;
import com.security.antivirus.scan.util.ResourceHelper;
import com.security.antivirus.scan.util.ScreenLayout;
import com.security.antivirus.scan.util.ScreenUtil;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ResultActivity extends BackArrowActivity {

    /**
     * Bit set of the INIT_AD_STATE_* flags, starting with INIT only; for example it becomes 0x03
     * once the ad loads and 0x0B once the exit animation has also ended.
     */
    private AtomicInteger stateFlags = new AtomicInteger(INIT_AD_STATE_INIT);
    private ScaleAnimator animHelper = new ScaleAnimator();
    /**
     * Public static flag: set true in onCreate and set false only in finishSafely.
     */
    public static boolean isResultShowing = false;
    /**
     * Cleared for 2000 ms by onResume after an ad was shown; onBackPressed does nothing while it
     * is false.
     */
    private AtomicBoolean backEnabled = new AtomicBoolean(true);
    /**
     * True from the start of the enter animation until the exit animation ends; back presses are
     * ignored meanwhile.
     */
    private AtomicBoolean animating = new AtomicBoolean(false);
    /**
     * Default instance kept when the intent carries no data, so the text and ad setup always have
     * an object to read.
     */
    private ResultPageData resultData = new ResultPageData();
    /**
     * Set once the ad reports it was shown; after that showSlideAd does nothing.
     */
    private boolean slideShown;
    /**
     * Set by onAdShown and consumed by the next onResume to start the temporary back lock.
     */
    private boolean pendingResumeLock;
    private AtomicBoolean animationDone = new AtomicBoolean(false);

    // 广告状态常量
    private static final int INIT_AD_STATE_INIT = 0x01;
    /**
     * Set by every setAdState callback from the ad holder.
     */
    private static final int INIT_AD_STATE_LOADED = 0x01 << 1;
    private static final int INIT_AD_STATE_SHOWN = 0x01 << 2;
    /**
     * Set at the end of the exit animation; lets an ad that loads later reveal the slide view
     * itself from setAdState.
     */
    private static final int INIT_AD_STATE_ANIM_DONE = 0x01 << 3;
    private static final int INIT_AD_STATE_INSERTED = 0x01 << 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout2);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        isResultShowing = true;

        // Intent data must be read before initTexts and initAdView, since both read resultData.
        readIntentData();
        initTexts();
        initAdView();

        // Starts the animation chain: 100 ms here, 1000 ms scale-in, 1200 ms pause and 1000 ms
        // exit, so layout_top appears about 3.3 s after creation.
        AsyncExecutor.postDelayed(100, new Runnable() {
            @Override
            public void run() {
                playCircleEnter();
            }
        });
    }

    @Subscribe
    public void onEventMainThread(ToolbarClickEvent event) {
        finishSafely();
    }

    /**
     * Scales the white circle background from 0 to full size over 1000 ms, making it visible as
     * the scale starts, and schedules playCircleExit 1200 ms after it ends.
     */
    private void playCircleEnter() {
        animating.set(true);
        animHelper.animateScale(findViewById(R.id.iv_circle_white_bg), 0, 1f,
                1000, new AnimUtil.AnimationCallback() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        findViewById(R.id.iv_circle_white_bg).setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        AsyncExecutor.postDelayed(1200, new Runnable() {
                            @Override
                            public void run() {
                                playCircleExit();
                            }
                        });
                    }
                }).start();
    }

    /**
     * Over 1000 ms moves the circle container up to y = -50 dp, fades it out and grows it to 1.4
     * times its size, then swaps it for the top result layout.
     */
    private void playCircleExit() {
        ObjectAnimator moveAnim = ObjectAnimator.ofFloat(findViewById(R.id.layout_circle_container),
                "y", findViewById(R.id.layout_circle_container).getY(), -ScreenUtil.dpToPx(50));
        ValueAnimator alphaAnim = ObjectAnimator.ofFloat(findViewById(R.id.layout_circle_container),
                "alpha", 1f, 0);
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(findViewById(R.id.layout_circle_container),
                "scaleY", 1, 1 + 0.4f);
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(findViewById(R.id.layout_circle_container),
                "scaleX", 1, 1 + 0.4f);
        AnimatorSet set = new AnimatorSet();
        set.setDuration(1000);
        set.play(alphaAnim).with(scaleXAnim).with(scaleYAnim).with(moveAnim);
        set.start();
        // The listener sits on the alpha animator only; all four animators start together with the
        // set's 1000 ms duration, so its end marks the end of the whole exit.
        alphaAnim.addListener(new AnimUtil.AnimationCallback() {
            @Override
            public void onAnimationEnd(Animator animation) {
                findViewById(R.id.layout_circle_container).setVisibility(View.GONE);
                findViewById(R.id.layout_top).setVisibility(View.VISIBLE);
                animating.set(false);
                // If the ad loaded during the animation it is revealed now; otherwise setAdState
                // reveals it on load, because ANIM_DONE is set below.
                if (BitUtils.hasFlag(stateFlags.get(), INIT_AD_STATE_LOADED)) {
                    showSlideAd();
                } else if (BitUtils.hasFlag(stateFlags.get(), INIT_AD_STATE_SHOWN)) {
                }
                stateFlags.set(stateFlags.get() | INIT_AD_STATE_ANIM_DONE);
                applySystemLanguage();
                dismissNotification();
            }
        });
    }

    /**
     * Slides view_slide up from its own measured height to its laid-out position while fading it
     * in over 1000 ms; reached from both playCircleExit and setAdState, and skipped once
     * slideShown is set.
     */
    private void showSlideAd() {
        if (!slideShown) {
            findViewById(R.id.view_slide).setVisibility(View.VISIBLE);
            ObjectAnimator moveAnim = ObjectAnimator.ofFloat(findViewById(R.id.view_slide),
                    "translationY", findViewById(R.id.view_slide).getMeasuredHeight(), 0);
            ValueAnimator alphaAnim = ObjectAnimator.ofFloat(findViewById(R.id.view_slide),
                    "alpha", 0, 1f);
            AnimatorSet set = new AnimatorSet();
            set.setDuration(1000);
            set.play(alphaAnim).with(moveAnim);
            set.start();
            alphaAnim.addListener(new AnimUtil.AnimationCallback() {
                @Override
                public void onAnimationEnd(Animator animation) {
                }
            });
        }
    }

    // 广告初始化
    private void initAdView() {
        // Builds the ad card on the window's decor view from fields of resultData and an empty
        // description; auto refresh is turned off before the load starts.
        helper = new AdController(new
                ResultAdHolder(getWindow().getDecorView(),
                resultData.a, resultData.b, "", resultData.j));
        helper.setAutoRefresh(false);
        helper.loadAd(true);
    }

    private void initTexts() {
        // The description is parsed as HTML, and the back root is made transparent so the layout
        // behind shows through.
        setTitleText(R.string.a58);
        findTypedView(TextView.class, R.id.tv_result_title).setText(resultData.k);
        findTypedView(TextView.class, R.id.tv_result_des).setText(Html.fromHtml(resultData.l));
        findViewById(R.id.layout_back_root).setBackgroundColor(ResourceHelper.getColorById(R.color.color_transparent));
    }

    /**
     * Replaces the default resultData only when the intent has a ResultPageData under intent_data;
     * a missing extra keeps the default.
     */
    private void readIntentData() {
        ResultPageData data = (ResultPageData) this.getIntent().
                getSerializableExtra("intent_data");
        if (data != null) {
            resultData = data;
        }
    }

    @Override
    public void onBackPressed() {
        if (animating.get()) {
            return;
        }
        if (backEnabled.get()) {
            closeScreen(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregisters so a later ToolbarClickEvent does not reach a destroyed activity.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Clears the ad card's view before destroying the controller; skipped when there is no
        // controller or no host.
        if (helper != null && helper.getHost() != null) {
            ((NativeAdCard) helper.getHost()).clearView();
            helper.destroy();
        }
    }

    /**
     * Prevents finishing twice and clears isResultShowing together with the finish.
     */
    private void finishSafely() {
        if (!this.isFinishing()) {
            isResultShowing = false;
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs once per shown ad: the flag from onAdShown is consumed here, and back presses stay
        // blocked for 2000 ms after the screen returns from the ad.
        if (pendingResumeLock) {
            pendingResumeLock = false;
            backEnabled.set(false);
            AsyncExecutor.schedule(2000, new Runnable() {
                @Override
                public void run() {
                    backEnabled.set(true);
                }
            });
        }
    }

    @Override
    protected void closeScreen(boolean fromClick) {
        // A back press (fromClick false) while MainActivity is not active and isBackToMain() holds
        // opens the intent from InstallTimeTracker.createBackIntent; otherwise a class passed
        // under back_activity_class is opened, if any. Either way this screen then finishes.
        if (!fromClick && !MainActivity.isActive && isBackToMain()) {
            startActivity(InstallTimeTracker.createBackIntent(this));
        } else if ((Class) this.getIntent().getSerializableExtra("back_activity_class") != null) {
            startActivity(IntentHelper.createIntent(this, (Class) this.getIntent().getSerializableExtra("back_activity_class")));
        }
        finishSafely();
    }

    /**
     * Takes the ready sequence interstitial request matching resultData.i and, if one exists,
     * turns off its showing; runs after the exit animation.
     */
    private void dismissNotification() {
        if (resultData != null) {
            SequenceInterstitialAdLoader.SequenceAdRequest request =
                    SequenceInterstitialAdLoader.getInstance().takeReady(SequenceInterstitialAdLoader.getInstance().findReadyId(resultData.i));
            if (request != null) {
                request.setShowEnabled(false);
            }
        }
    }

    /**
     * Ad card bound to this activity: supplies layout ids and sizes to ClickableItem and feeds ad
     * events back into stateFlags, slideShown and pendingResumeLock.
     */
    private class ResultAdHolder extends ClickableItem {

        public ResultAdHolder(View rootView, String bannerUrl, String iconUrl,
                              String description, boolean hasDefaultIcon) {
            super(rootView, bannerUrl, iconUrl, description,
                    hasDefaultIcon, resultData.g);
            setAdTitle(resultData.c);
        }

        @Override
        public int getLayoutId() {
            // Picks between two card layouts by a boolean server config value.
            boolean right = ServerConfigManager.getValue("", Boolean.class);
            return right ? R.layout.layout93 : R.layout.layout_139;
        }

        @Override
        public int getNativeLayoutId() {
            return R.layout.layout67;
        }

        @Override
        public int getPadding() {
            return ScreenUtil.dpToPx(8);
        }

        @Override
        public int getBannerHeight() {
            return ScreenUtil.dpToPx(250);
        }

        @Override
        public boolean isIconHidden() {
            return false;
        }

        @Override
        public void attachBanner(FrameLayout layout) {

            try {
                // Height budget = screen width - 56 dp - top layout height - status bar height;
                // e.g. 1080 px wide, 56 dp = 168 px at density 3, a 300 px top layout and a 72 px
                // status bar give 540 px. A non-positive result from adjustLayoutHeights leaves
                // the text's minimum height unset, and any exception while measuring is swallowed.
                int dynamicHeight = ScreenUtil.getScreenWidth() - ScreenUtil.dpToPx(56)
                        - findViewById(R.id.layout_top).getMeasuredHeight()
                        - ScreenLayout.statusBarHeight;
                int adHeight =
                        ScreenLayout.adjustLayoutHeights(dynamicHeight, findViewById(R.id.view_ad).findViewById(R.id.iv_content),
                                findViewById(R.id.view_ad).findViewById(R.id.btn_callToAction));
                TextView bannerText = (TextView) layout.findViewById(R.id.tv_content);
                if (bannerText != null && adHeight > 0) {
                    bannerText.setMinHeight(adHeight);
                }
            } catch (Exception exceptionIgnore) {

            }
        }

        @Override
        public void setAdState(String adId, boolean isShow) {
            super.setAdState(adId, isShow);
            // Every ad state report marks the ad loaded; if the exit animation has already
            // finished and INSERTED is not set, the slide view is revealed here instead of in
            // playCircleExit.
            stateFlags.set(stateFlags.get() | INIT_AD_STATE_LOADED);
            if (!BitUtils.hasFlag(stateFlags.get(), INIT_AD_STATE_INSERTED)
                    && BitUtils.hasFlag(stateFlags.get(), INIT_AD_STATE_ANIM_DONE)) {
                showSlideAd();
            }
        }

        @Override
        public void onAdShown(String adId) {
            // Stops further showSlideAd calls and arms the back lock for the next onResume.
            slideShown = true;
            pendingResumeLock = true;
        }

        @Override
        public void onAdFinished(boolean hasContent) {
            // Only a completion with content sets the SHOWN flag.
            if (hasContent) {
                stateFlags.set(stateFlags.get() | INIT_AD_STATE_SHOWN);
            }
        }
    }
}
