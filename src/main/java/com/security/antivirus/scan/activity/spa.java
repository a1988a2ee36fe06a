/*
 * Runs the launch screen that sits between app start and MainActivity or a forwarded target
 * screen. onCreate counts launches in prefs, starts a 10-second progress animation and loads a
 * native ad card through AdController; on a first launch without valid server config that load
 * waits 2 seconds. When the card renders, setAdState sets adReady, which stops the animation and
 * reveals the close button, and a successful onAdFinished chains to loadAd, whose onAdReady calls
 * showAdIfReady. The flags adReady, adPending, adShown and adFailed are shared by animator
 * callbacks, ad callbacks, clicks and onResume to choose between showing the interstitial, showing
 * the permission panel (first launch with permissions missing) or calling goToNextScreen.
 */
package com.security.antivirus.scan.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.sdk.base.manager.AnalyticsManager;
import com.security.antivirus.scan.R;
import com.security.antivirus.scan.ads.AdController;
import com.security.antivirus.scan.ads.NativeAdCard;
import com.security.antivirus.scan.ads.SequenceAdListener;
import com.security.antivirus.scan.ads.SequenceInterstitialAdLoader;
import com.security.antivirus.scan.analytics.AdConfig;
import com.security.antivirus.scan.analytics.ScanKeys;
import com.security.antivirus.scan.analytics.FlurryTracker;
import com.security.antivirus.scan.animation.AnimUtil;
import com.security.antivirus.scan.app.ApplicationEx;
import com.security.antivirus.scan.concurrent.AsyncExecutor;
import com.security.antivirus.scan.cache.AppInfoCache;
import com.security.antivirus.scan.event.FlagBuilder;
import com.security.antivirus.scan.manager.PrefsManager;
import com.security.antivirus.scan.manager.ServerConfigManager;
import com.security.antivirus.scan.util.IntentHelper;
import com.security.antivirus.scan.util.PermissionHelper;
import com.security.antivirus.scan.util.ScreenUtil;
import com.security.antivirus.scan.util.SplashIntentUtil;
import com.security.antivirus.scan.view.DotProgressView;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Splash screen. It shows a loading animation while a native ad card loads, then shows an
 * interstitial, shows the permission panel on first launch, or moves on to MainActivity.
 */
public class spa extends BaseActivity implements View.OnClickListener, PermissionHelper.PermissionListener {

    /**
     * Stays -1 except on a first launch, where it is 1 when server config was valid and 2 when
     * not; 2 delays the card load by 2 seconds and the value is logged in onDestroy.
     */
    private int

            splashType = -1;
    /**
     * Static flag, true from onCreate until onDestroy or a pause that is finishing; a plain pause
     * to an ad or settings screen keeps it true.
     */
    public static boolean isRunning = false;
    /**
     * Interstitial request handed over by onAdReady; null until loadAd has delivered one, and
     * showAdIfReady acts only once it is set.
     */
    private SequenceInterstitialAdLoader.SequenceAdRequest

            nativeAd;

    /**
     * Drives the dot progress view; it ends either after 10 seconds or early when the update
     * listener cancels it.
     */
    private ValueAnimator

            progressAnimator;
    /**
     * adReady means the native card has rendered, adPending means an interstitial show was
     * requested (never reset), adShown lets the close button act.
     */
    private AtomicBoolean
            adShown = new AtomicBoolean(), adReady = new AtomicBoolean(), adPending = new AtomicBoolean(false);
    /**
     * Id returned by startRequest and cancelled in onDestroy; it stays 0 when loadAd never ran.
     */
    private int adRequestId;
    /**
     * Set in onCreate only on the normal path; read by the dot animation and by the 2-second
     * minimum in onEventMainThread.
     */
    private long startTime;
    /**
     * statsReported2 limits reportLaunchFinished to one prefetch per instance. adFailed is set
     * when the interstitial is clicked or the card is shown, so the next onResume leaves the screen.
     */
    private boolean
            resumed,

            statsReported2, adFailed;
    /**
     * Launch count as read before incrementing, so 0 marks the first launch.
     */
    private int splashCount;
    /**
     * Set only when splashCount is 0; it picks the card layout and decides whether the permission
     * panel may replace leaving.
     */
    private boolean firstLaunch;
    /**
     * Overlay-permission poller created lazily by scheduleLaunchRetry; set back to null only when
     * cancelling it succeeds, so the next call builds a new one.
     */
    private Runnable
            launchTask;
    private AdController adView;
    /**
     * True when the device model contains "pixel"; on these devices the interstitial is handed to
     * the application instead of being shown here.
     */
    private boolean isPixel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reports the launch before any layout work, so it also counts launches that leave at
        // once.
        AnalyticsManager.onAppLaunch();

        setContentView(R.layout.layout38);
        isRunning = true;
        // When MainActivity is already active, the splash leaves at once. This skips the ad, the
        // animation and the EventBus registration.
        if (MainActivity.isActive) {
            goToNextScreen();
        } else {
            // initSplashAd runs first because it sets firstLaunch and splashType, which the card
            // layout, the ad delay and the animation end branch read.
            initSplashAd();
            setClickListeners();
            startProgressAnimation();
            // Registration is guarded so a repeated onCreate does not register twice; onDestroy
            // undoes it.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }

            startTime = System.currentTimeMillis();
            // The model is lowercased so names such as "Pixel 3" also match.
            if (Build.MODEL.toLowerCase().contains("pixel")) {
                isPixel = true;
            }
        }
    }

    /**
     * Reveals the permission request panel in place of leaving; it is reached only when
     * firstLaunch is set and needsPermissions is true, and its buttons are handled in onClick.
     */
    private void applySystemLanguage() {
        findViewById(R.id.layout_permission_request).setVisibility(View.VISIBLE);
        setTitleText(R.string.d103);
        findTypedView(ImageView.class, R.id.iv_back_arrow).setImageResource(R.drawable.x23);
    }

    /**
     * Requests READ_PHONE_STATE and CALL_PHONE under request code 6 when either is missing; the
     * answer arrives in onAllGranted or onDenied, both of which leave, while with both already
     * granted nothing happens and the screen stays.
     */
    private void applySavedFontScale() {
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this,
                Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            PermissionHelper.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE}, this, 6);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // adFailed is set when the interstitial opens or the card is shown, and adPending when a
        // show was requested, so coming back here means the ad was dismissed and the splash should
        // move on.
        if (adFailed || adPending.get()) {
            if (firstLaunch && needsPermissions()) {
                applySystemLanguage();
            } else {
                goToNextScreen();
            }

        }
        // Cleared on every resume so one ad event triggers at most one exit; adPending is never
        // cleared, so it keeps triggering on later resumes.
        adFailed = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        // Only a finishing pause clears isRunning; pausing for an ad or the settings screen keeps
        // it true.
        if (isFinishing()) {
            isRunning = false;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Marking resumed here as well lets showAdIfReady act from onStart, before onResume runs.
        resumed = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        resumed = false;
        isRunning = false;
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (adView != null) {
            adView.destroy();
        }

        // Writes the last splash time and logs splashType off the main thread; nothing is logged
        // when splashType is still -1.
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                PrefsManager.put("last_time_show_splash", Long.valueOf(System.currentTimeMillis()));
                if (splashType != -1) {
                    FlurryTracker.logEventWithValue("s_p_l_i", 1 == splashType ? "Y" : "N");
                }
            }
        });

        // Makes sure the installed-app prefetch happens even when the card never rendered;
        // statsReported2 keeps it to one call.
        reportLaunchFinished();
        // Stops any interstitial request still running so its callbacks do not reach a destroyed
        // screen.
        SequenceInterstitialAdLoader.getInstance().cancel(adRequestId);
    }

    @Override
    protected void closeScreen(boolean isClick) {

    }

    private void startProgressAnimation() {
        // Counts 0 to 100 linearly over 10 seconds; each value becomes the dot progress position.
        progressAnimator = ValueAnimator.ofInt(0, 100);
        progressAnimator.setDuration(10 * 1000L);
        progressAnimator.setInterpolator(new LinearInterpolator());
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                if (!adReady.get() && !adPending.get()) {
                    int value = (int) valueAnimator.getAnimatedValue();
                    // Cycles one to three dots every 450 ms from startTime; for example 1,350 ms
                    // gives 1350/450 = 3, and 3 % 3 = 0, so one dot.
                    int dotCount = (int) ((System.currentTimeMillis() - startTime) / 450) % 3;
                    findTypedView(TextView.class, R.id.tvLoading).setText(getString(R.string.d24, dotCount == 0 ? ".  " : dotCount == 1 ? ".. " : "..."));
                    findTypedView(DotProgressView.class, R.id.dotPLoading).setmCurrProgress(value);
                    findTypedView(DotProgressView.class, R.id.dotPLoading).invalidate();
                } else {
                    // Jumping to the end values and cancelling fires onAnimationEnd at once, so a
                    // ready card or a pending show skips the rest of the 10 seconds.
                    progressAnimator.setupEndValues();
                    progressAnimator.cancel();
                }
            }
        });
        progressAnimator.addListener(new AnimUtil.AnimationCallback() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Card rendered: the close button appears 500 ms later and adShown lets it act.
                if (adReady.get()) {
                    AsyncExecutor.postDelayed(500, new Runnable() {
                        @Override
                        public void run() {
                            adShown.set(true);
                            findTypedView(ImageView.class, R.id.iv_close).setVisibility(View.VISIBLE);
                        }
                    });
                } else if (!adPending.get() && !isFinishing()) {
                    if (adReady.get()) {
                        adShown.set(true);
                        findTypedView(ImageView.class, R.id.iv_close).setVisibility(View.VISIBLE);
                    } else if (resumed && nativeAd != null && !isPixel) {
                        if (!adPending.get()) {
                            showAdIfReady();
                        }
                    } else {
                        if (firstLaunch && needsPermissions()) {
                            applySystemLanguage();
                        } else {
                            goToNextScreen();
                            // The prefetch is triggered on this timeout path because setAdState
                            // never ran.
                            reportLaunchFinished();
                        }
                    }
                }
            }
        });
        progressAnimator.start();
    }

    private void setClickListeners() {
        // Routes the close button, the panel's open button and the panel's back button to onClick.
        bindClicks(new int[]{R.id.iv_close, R.id.layout_open, R.id.ll_back}, this);
    }


    /**
     * True when overlay permission is still needed or READ_PHONE_STATE is missing; CALL_PHONE is
     * not checked here although applySavedFontScale requests it.
     */
    private boolean needsPermissions() {
        return PermissionHelper.needsOverlayPermission() || ActivityCompat.checkSelfPermission(this,
                Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED;
    }

    private void initSplashAd() {
        // Reads the count and writes count + 1 before deciding, so only the very first launch sees
        // 0.
        splashCount = PrefsManager.getInt("splash_count", 0);
        PrefsManager.put("splash_count", splashCount + 1);
        if (splashCount == 0) {
            // Server config validity at first launch picks splashType 1 or 2.
            splashType = ServerConfigManager.getInstance().hasValidConfigData() ? 1 : 2;
            firstLaunch = true;
        }

        if (adView == null) {
            // The primaryKey id is passed only on a first launch; later launches pass an empty id.
            final String admobId = firstLaunch ? ScanKeys.primaryKey : "";
            // Delays the card load by 2,000 ms when splashType is 2, otherwise posts it with no
            // delay.
            AsyncExecutor.postDelayed(2 == splashType ? 2000 : 0, new Runnable() {
                @Override
                public void run() {
                    // Builds the card on the window decor view, so SplashAdView finds its views in
                    // this activity's layout.
                    adView = new AdController(new SplashAdView(getWindow().getDecorView(), "YOUR_FACEBOOK_PLACEMENT_ID", admobId, "", false));
                    // One load only; the card is not refreshed while the splash is up.
                    adView.setAutoRefresh(false);
                    adView.loadAd(true);

                    // Logs whether server config had become valid by the time the card load
                    // started.
                    FlurryTracker.logEventWithValue("s_p_ll_dd", ServerConfigManager.getInstance().hasValidConfigData() ? "Y" : "N");
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                // The close button acts only after adShown is set, that is after the card rendered
                // or 500 ms after the animation ended with a card.
                if (adShown.get()) {
                    if (firstLaunch && needsPermissions()) {
                        applySystemLanguage();
                    } else {
                        goToNextScreen();
                    }
                }
                break;
            case R.id.layout_open:
                FlurryTracker.logEventWithParams(FlurryTracker.eventName33, new HashMap<String, String>() {{
                    put("click", "点击授权");
                }});
                // The monitor flag is stored on every click, before any permission check.
                PrefsManager.put("security_monitor_enable", true);
                // When nothing is missing this click does nothing further and the panel stays.
                if (needsPermissions()) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + ApplicationEx.getInstance().getPackageName()));
                    // Without a screen for the overlay settings action, the flow falls back to the
                    // phone permission request.
                    if (intent.resolveActivity(getPackageManager()) == null) {
                        applySavedFontScale();
                    } else {
                        // Request code 301 is matched in onActivityResult; polling starts
                        // alongside so the app returns as soon as overlay permission is granted.
                        startActivityForResult(intent, 301);
                        scheduleLaunchRetry();
                    }
                }
                break;
            case R.id.ll_back:
                FlurryTracker.logEventWithParams(FlurryTracker.eventName33, new HashMap<String, String>() {{
                    put("click", "跳过");
                }});
                // Skipping leaves without asking for any permission.
                goToNextScreen();
                break;
            default:
                break;
        }
    }

    private void scheduleLaunchRetry() {
        if (launchTask == null) {
            // Double-checked creation under the class lock keeps a single poller even if called
            // repeatedly.
            synchronized (spa.class) {
                if (launchTask == null) {
                    launchTask = new Runnable() {
                        @Override
                        public void run() {
                            // Every second, once overlay permission is granted, this starts this
                            // activity again to bring the app back from settings, then stops
                            // itself.
                            if (PermissionHelper.hasOverlayPermission()) {
                                Intent mIntent = new Intent(spa.this, spa.class);
                                startActivity(mIntent);
                                if (AsyncExecutor.cancel(launchTask)) {
                                    launchTask = null;
                                }
                            }
                        }
                    };
                }
            }
        }

        // Schedules the poller with a 1,000 ms initial delay and a 1,000 ms period.
        AsyncExecutor.scheduleAtFixedRate(1000, 1000, launchTask);
    }

    private void goToNextScreen() {
        // Returns without doing anything once finishing, so the many callers (animation, clicks,
        // resume, permissions, events) start at most one next screen.
        if (!isFinishing()) {
            // A launch carrying a wrapped target intent is forwarded only if it resolves to an
            // activity of this package, with all URI grant flags cleared so forwarding passes on
            // no URI permission.
            if (SplashIntentUtil.isTargetActivityIntent(getIntent())) {
                Intent targetIntent = getIntent().getParcelableExtra("target_intent_extra");
                if (isOwnActivityIntent(targetIntent)) {
                    targetIntent.setFlags(targetIntent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                            | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                            | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
                    startActivity(targetIntent);
                }
            } else if (!MainActivity.isActive) {
                startActivity(IntentHelper.createIntent(spa.this, MainActivity.class));
            }
            finish();
        }
    }

    /**
     * Returns false for null or unresolvable intents, and for any intent whose resolved activity
     * belongs to another package.
     */
    private boolean isOwnActivityIntent(Intent intent) {
        if (intent == null) {
            return false;
        }
        ComponentName component = intent.resolveActivity(getPackageManager());
        return component != null && getPackageName().equals(component.getPackageName());
    }

    /**
     * Runs the installed-app prefetch on the first call only; it is reached from card render, the
     * timeout exit and onDestroy.
     */
    private void reportLaunchFinished() {
        if (!statsReported2) {
            statsReported2 = true;
            AppInfoCache.getInstance().prefetchInstalled();
        }
    }

    @Override
    public void onAllGranted(int requestCode) {
        // Code 6 is the phone permission request from applySavedFontScale; on success the grant is
        // logged and the screen leaves.
        if (requestCode == 6) {
            FlurryTracker.logEventWithParams(FlurryTracker.eventName35, new HashMap<String, String>() {{
                put("启动页", "成功");
            }});
            goToNextScreen();
        }
    }

    @Override
    public void onDenied(int requestCode) {
        // A denial is logged but does not block; the screen still leaves.
        if (requestCode == 6) {
            FlurryTracker.logEventWithParams(FlurryTracker.eventName35, new HashMap<String, String>() {{
                put("启动页", "失败");
            }});
            goToNextScreen();
        }
    }

    @Override
    public void showRationale(int requestCode, PermissionHelper.OpenSettingsCallback callback) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode,  permissions, grantResults);
        // Hands the result to PermissionHelper, which calls onAllGranted or onDenied on this
        // listener.
        PermissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 301) {
            FlurryTracker.logEventWithParams(FlurryTracker.eventName34, new HashMap<String, String>() {{
                // Logs success or failure from whether overlay permission is still needed after
                // returning from settings.
                put("启动页", PermissionHelper.needsOverlayPermission() ? "失败" : "成功");
            }});

            // After the overlay step the phone permissions are requested, and the poller is
            // stopped since the user is back.
            applySavedFontScale();
            if (AsyncExecutor.cancel(launchTask)) {
                launchTask = null;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back navigation is ignored on this screen.
    }

    private void loadAd() {
        // Starts a sequenced interstitial request; its id is kept for cancellation in onDestroy.
        adRequestId = SequenceInterstitialAdLoader.getInstance().startRequest("duyQzoNjrAQj7P0sv5jct2McP8bvZa2t3y06WxUz5Lw=", new SequenceAdListener() {
            @Override
            public void onAdReady(SequenceInterstitialAdLoader.SequenceAdRequest request) {

                nativeAd = request;
                // The request is stored first so showAdIfReady, or a later animation end, can use
                // it.
                showAdIfReady();
            }

            @Override
            public void onSequenceFailed() {

            }

            @Override
            public void onAdOpened() {
                // Marks that the interstitial opened, so the resume after it closes leaves the
                // splash.
                adFailed = true;
            }

            @Override
            public void onAdClicked() {

            }
        });
    }

    /**
     * Acts only while resumed and not finishing. On the non-Pixel path, adPending is set before
     * show; this stops the progress updates and makes the next onResume leave.
     */
    private void showAdIfReady() {
        if (!isFinishing() && resumed && nativeAd != null) {
            // Pixel path: stops the animation, hands the request to the application and leaves
            // without showing the interstitial here.
            if (isPixel) {
                if (progressAnimator != null) {
                    progressAnimator.setupEndValues();
                    progressAnimator.cancel();
                }
                ApplicationEx.getInstance().setPendingCallback(nativeAd);
                if (firstLaunch && needsPermissions()) {
                    applySystemLanguage();
                } else {
                    goToNextScreen();
                }
            } else {
                adPending.set(true);
                nativeAd.show(false);
            }
        }
    }

    /**
     * Native card for the start placement whose layout and close button placement depend on
     * firstLaunch and the rendered state.
     */
    private class SplashAdView extends NativeAdCard {
        public SplashAdView(View ad, String facebookId, String admobId, String mopubId, boolean usePlainData) {
            super(ad, facebookId, admobId, mopubId, usePlainData, AdConfig.startPlacement);
        }

        @Override
        public int getLayoutId() {
            return R.layout.layout96;
        }

        @Override
        public int getNativeLayoutId() {
            // The first launch uses its own native layout; later launches use the other one.
            return firstLaunch ? R.layout.layout_spa2 : R.layout.layout_spa1;
        }

        @Override
        public int getPadding() {
            // Converting 0 dp yields 0 px, so the card has no padding.
            return ScreenUtil.dpToPx(0);
        }

        @Override
        public int getAdFlags() {
            // Reads the card's flags from server config under groupKey, defaulting to 0x10 when no
            // value is stored.
            return ServerConfigManager.getIntValue(groupKey, 0x10);
        }

        @Override
        public void setAdState(String state, boolean enabled) {
            super.setAdState(state, enabled);
            // Setting adReady makes the next animation frame cancel the animation, which then
            // shows the close button.
            adReady.set(true);
            reportLaunchFinished();

            // Default arrangement shows the top area and hides the bottom one; the native state on
            // a first launch swaps them.
            findViewById(R.id.layout_top).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_bottom).setVisibility(View.GONE);
            if (state.equals(AdConfig.nativeKey) && firstLaunch) {

                findViewById(R.id.layout_top).setVisibility(View.GONE);
                findViewById(R.id.layout_bottom).setVisibility(View.VISIBLE);

                // In that case the close button moves to the left edge and shrinks to 16 dp
                // square.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) findTypedView(ImageView.class, R.id.iv_close).getLayoutParams();
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                layoutParams.width = ScreenUtil.dpToPx(16);
                layoutParams.height = ScreenUtil.dpToPx(16);
                findViewById(R.id.iv_close).setLayoutParams(layoutParams);
            }
            findViewById(R.id.layout_ad_mid_container).setVisibility(View.VISIBLE);

            // The close button is usable at once after render, without the 500 ms wait of the
            // animation end path.
            adShown.set(true);
            findTypedView(ImageView.class, R.id.iv_close).setVisibility(View.VISIBLE);

            // The home state aligns the close button to the right edge.
            if (state.equals(AdConfig.homeKey)) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) findTypedView(ImageView.class, R.id.iv_close).getLayoutParams();
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                findTypedView(ImageView.class, R.id.iv_close).setLayoutParams(layoutParams);
            }
        }

        @Override
        public void onAdShown(String state) {
            // Marks the card as shown so the next onResume leaves the splash.
            adFailed = true;
        }

        @Override
        public void onAdFinished(boolean success) {
            super.onAdFinished(success);

            // Only a successful card that is still on screen leads on to the interstitial request.
            if (success && !isFinishing()) {
                loadAd();
            }

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FlagBuilder e) {
        // Only a disabled flag matters; the check runs 1 second later and leaves only if at least
        // 2 seconds passed since startTime, so an event at 500 ms is checked at 1,500 ms and
        // ignored, while one at 1,200 ms is checked at 2,200 ms and leaves.
        if (!e.enabled) {
            AsyncExecutor.postDelayed(1000, new Runnable() {
                @Override
                public void run() {
                    if (System.currentTimeMillis() - startTime >= 2000) {
                        goToNextScreen();
                        // Stops the overlay poller too, since the splash is leaving.
                        if (launchTask != null && AsyncExecutor.cancel(launchTask)) {
                            launchTask = null;
                        }
                    }
                }
            });
        }
    }
}
